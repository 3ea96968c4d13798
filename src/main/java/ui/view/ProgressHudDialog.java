/*
 * Builds and shows a centred, lightly dimmed progress dialog with an optional message, and starts
 * its spinner animation when the window's focus changes. show() is the only entry point. It
 * inflates the layout, hides the message view when there is no text, wires the cancel settings,
 * applies the window attributes and then displays the dialog.
 */
package ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

public class ProgressHudDialog extends Dialog {

    private static Boolean progress_enable = true;

    public ProgressHudDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressHudDialog show(Context context, CharSequence message, boolean indeterminate,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHudDialog dialog = new ProgressHudDialog(
                context,
                R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dialog_progress_hud);
        // A null or empty message removes the text view from the layout (GONE), so the spinner
        // sits alone instead of above a blank line.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Gravity is written straight into the window's attribute object. The same object is
        // fetched again below, so the single setAttributes call applies both the gravity and the
        // dim amount.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs on every focus change, gained or lost, and restarts the animation each time.
        // The spinner image's background must be an AnimationDrawable, or the cast throws.
        ImageView imageView = findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView
                .getBackground();
        spinner.start();
    }
}
