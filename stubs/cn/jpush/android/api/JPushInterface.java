// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service with sign-in; not
// served by any registry). Written from its caller (utils.App): it keeps what it is told and
// registers with no push server.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static volatile boolean debugMode;
    private static volatile Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
