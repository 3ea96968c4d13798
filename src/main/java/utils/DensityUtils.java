/*
 * Static conversions that read the context's display metrics on every call, so results follow the
 * current screen density.
 */
package utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between the label's units (dp, one per printer dot on the canvas), screen pixels and sp.
 */
public class DensityUtils {

    /**
     * dp (label units) to screen pixels, rounded.
     */
    public static int toPixel(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values; for example, 10 dp at density 2.75
        // is 27.5 + 0.5, giving 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen pixels to dp (label units).
     */
    public static float pxToUnit(Context context, float pxValue) {
        // Not rounded, so a round trip through toPixel can differ by a fraction of a unit.
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen pixels to a font size in sp, rounded.
     */
    public static int pxToFontSize(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so the same pixels give a smaller sp when
        // larger text is set.
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int screenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
