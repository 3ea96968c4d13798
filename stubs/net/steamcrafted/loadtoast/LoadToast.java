// Stand-in for the LoadToast library's net.steamcrafted.loadtoast.LoadToast (not served by any
// registry): a small working replacement written from its callers (WelcomeActivity,
// MainActivity). A toast-like pill with a spinner and a text, laid over the top of the activity
// the context belongs to: setText, setTranslationY (down from the top, px), setBackgroundColor,
// show, hide.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Finds the activity by unwrapping the context, throwing when none lies beneath it, and builds the
 * pill once. show attaches the pill to the content frame at top centre; hide detaches it at once,
 * with no animation.
 */
public class LoadToast {

    private final Activity activity;
    private final LinearLayout pill;
    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();

    public LoadToast(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            throw new IllegalArgumentException("LoadToast needs an activity's context");
        }
        activity = (Activity) c;
        int padding = dp(10);
        pill = new LinearLayout(activity);
        pill.setOrientation(LinearLayout.HORIZONTAL);
        pill.setGravity(Gravity.CENTER_VERTICAL);
        pill.setPadding(padding, padding / 2, padding * 2, padding / 2);
        background.setCornerRadius(dp(24));
        background.setColor(Color.WHITE);
        pill.setBackground(background);
        ProgressBar spinner = new ProgressBar(activity);
        spinner.setIndeterminate(true);
        pill.addView(spinner, new LinearLayout.LayoutParams(dp(32), dp(32)));
        textView = new TextView(activity);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, 0, 0, 0);
        pill.addView(textView);
    }

    public LoadToast setText(String text) {
        textView.setText(text);
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        pill.setTranslationY(pixels);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public void show() {
        if (pill.getParent() == null) {
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(pill, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        pill.setVisibility(View.VISIBLE);
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) pill.getParent();
        if (parent != null) {
            parent.removeView(pill);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
