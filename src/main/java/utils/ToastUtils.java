/*
 * Every show variant funnels into show. show posts to the main looper when called from another
 * thread, then calls showNow. showNow cancels the previous toast, held in a static field, before
 * showing the new one, so rapid messages replace each other instead of queuing.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gprinter.command.GpCom;

/**
 * Short messages for the user, shown on the main thread whichever thread asks.
 */
public class ToastUtils {

    /**
     * The printer's command language: TSC labels or ESC receipts. toString() gives "TSC"/"ESC".
     */
    public enum LabelType {
        TSC, ESC
    }

    /**
     * The type of the editor's toastListener field, which nothing sets or calls.
     */
    public interface Listener {
    }

    private static Toast toast;

    public static void show(final Context context, final String message) {
        // A null context drops the message silently.
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, message);
        } else {
            // A new main-thread Handler is created for each off-thread call; the message and
            // context are held until it runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(context, message);
                }
            });
        }
    }

    /**
     * The printer's answer to a failed port or send call, in its own words.
     */
    public static void showError(Context context, GpCom.ERROR_CODE code) {
        show(context, GpCom.getErrorText(code));
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    private static void showNow(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        // Using the application context keeps the static toast from holding on to an activity
        // after that activity closes.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
