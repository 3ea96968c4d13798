// Stand-in for the umeng analytics call com.umeng.analytics.b_2 (the analytics agent under its
// minified name; not served by any registry). Written from its caller (utils.App): it keeps the
// scenario type it is given and reports nothing (no network).
package com.umeng.analytics;

import android.content.Context;

/**
 * Ignores the context and keeps only the latest scenario type.
 */
public class b_2 {
    private static volatile a_2 scenarioType;

    /** The scenario type of the analytics. */
    public enum a_2 {
        E_UM_NORMAL
    }

    public static void a(Context context, a_2 type) {
        scenarioType = type;
    }
}
