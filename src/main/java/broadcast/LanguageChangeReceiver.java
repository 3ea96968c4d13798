/*
 * Turns the system's locale-change broadcast into an empty message with what 107 on the given
 * Handler, so the screen that owns that handler reacts on the handler's own thread.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Tells the screen's handler (what = 107) that the system language changed.
 */
public class LanguageChangeReceiver extends BroadcastReceiver {
    private Handler handler;

    public LanguageChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so registering this receiver for more actions sends nothing
        // extra.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            handler.sendEmptyMessage(107);
        }
    }
}
