/*
 * Resolves font names to Typefaces for font lists and TextViews. getTypeface handles the default
 * font, the three system families and downloaded files. A downloaded file is checked by
 * isFileFontAvailable, which loads FontInfo's list when first needed and compares the file's
 * length with the listed size. applyFont uses the same checks to decide which name to report, then
 * sets the resolved face with a bold or normal style.
 */
package ui.control;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;

import model.TmpData;

import utils.FilePaths;
import utils.FontInfo;

/**
 * Turns a font name of R.array.array_font_name into a Typeface. "Default" is the bundled kt.ttf
 * asset, SANS_SERIF / SERIF / MONOSPACE are the system families, and any other name is a file in
 * FilePaths.fontDir, available only when FontInfo lists it with the file's size. A font that is not
 * available falls back to the default.
 */
public class FontTypefaceUtil {
    private static final String DEFAULT_FONT = "Default";
    /**
     * Created once from the asset and cached in a static field for the life of the process; the
     * first call needs a Context to reach the assets.
     */
    private static Typeface defaultTypeface;

    private static Typeface getDefaultTypeface(Context context) {
        if (defaultTypeface == null) {
            defaultTypeface = Typeface.createFromAsset(context.getAssets(), "kt.ttf");
        }
        return defaultTypeface;
    }

    private static boolean isSystemFont(String fontName) {
        return "SANS_SERIF".equals(fontName) || "SERIF".equals(fontName) || "MONOSPACE".equals(fontName);
    }

    /**
     * A downloaded font counts only when its file is complete, i.e. its length equals the size
     * that FontInfo gives for that name.
     */
    private static boolean isFileFontAvailable(Context context, String fontName) {
        File file = new File(FilePaths.fontDir, fontName);
        if (!file.isFile()) {
            return false;
        }
        // An empty FontInfo list triggers a load here, so callers need not load it first. If the
        // list is still empty after loading, the font counts as unavailable.
        if (FontInfo.getFontInfos().isEmpty()) {
            FontInfo.loadFontInfo(context);
        }
        for (TmpData info : FontInfo.getFontInfos()) {
            if (fontName.equals(info.fontName)) {
                // Only the first entry with this name decides. A partly downloaded file is shorter
                // than fontSize and so falls back to the default.
                return info.fontSize == file.length();
            }
        }
        return false;
    }

    public static Typeface getTypeface(Context context, String fontName) {
        if (fontName == null || DEFAULT_FONT.equals(fontName)) {
            return getDefaultTypeface(context);
        }
        switch (fontName) {
            case "SANS_SERIF":
                return Typeface.SANS_SERIF;
            case "SERIF":
                return Typeface.SERIF;
            case "MONOSPACE":
                return Typeface.MONOSPACE;
            default:
                if (isFileFontAvailable(context, fontName)) {
                    return Typeface.createFromFile(new File(FilePaths.fontDir, fontName));
                }
                return getDefaultTypeface(context);
        }
    }

    /**
     * Sets the font (bold or normal) on target and returns the name of the font actually used:
     * fontName when it is available, else "Default".
     */
    public static String applyFont(Context context, String fontName, boolean bold, TextView target) {
        String used = DEFAULT_FONT;
        // System family names are accepted as they are. A null name or a missing file reports
        // "Default", which getTypeface maps to the bundled asset.
        if (fontName != null && (isSystemFont(fontName) || isFileFontAvailable(context, fontName))) {
            used = fontName;
        }
        target.setTypeface(getTypeface(context, used), bold ? Typeface.BOLD : Typeface.NORMAL);
        return used;
    }
}
