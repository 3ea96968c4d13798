/*
 * Static helpers that hand a tag and message to android.util.Log at verbose, debug, info or error
 * level. Each wraps the message in String.valueOf, so a null message is logged as the text "null".
 */
package tool;

import android.util.Log;

/**
 * The app's log calls, passed on to android.util.Log under the caller's tag.
 */
public class LogUtils {

    /**
     * log, d and debug all log at debug level.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
