/*
 * A single start-up step: it loads the font information through FontInfo.loadFontInfo with the
 * given context.
 */
package utils;

import android.content.Context;

/**
 * Start-up work that App runs on its worker thread: loads the font list shown by the font screens.
 */
public class AppInitializer {

    public static void init(Context context) {
        FontInfo.loadFontInfo(context);
    }
}
