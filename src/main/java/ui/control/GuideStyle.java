/*
 * Snapshots the hint settings from GuideState in its constructor and builds the hint's view from
 * them on demand. getView stacks the arrow, the text and the optional layout vertically and
 * centered, with the arrow before or after the text depending on arrowUp. The getters hand the
 * placement values (anchor side, fit and offsets) to whatever positions the hint beside its
 * target.
 */
package ui.control;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The hint of one guide step: arrow, text and an optional layout, placed beside the target as
 * GuideState said when the style was created (the next step may change GuideState meanwhile).
 */
public class GuideStyle {

    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_RIGHT = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;

    public static final int FIT_START = 16;
    public static final int FIT_CENTER = 32;
    public static final int FIT_END = 48;

    private final String text;
    private final int arrowRes;
    private final int layoutRes;
    private final boolean arrowUp;
    private final int anchor;
    private final int fitPosition;
    private final int xOffset;
    private final int yOffset;

    public GuideStyle() {
        text = GuideState.guideText;
        arrowRes = GuideState.arrowRes;
        layoutRes = GuideState.layoutRes;
        arrowUp = GuideState.arrowUp;
        anchor = GuideState.anchor;
        fitPosition = GuideState.fitPosition;
        xOffset = GuideState.xOffset;
        yOffset = GuideState.yOffset;
    }

    /**
     * Builds the hint view.
     */
    public View getView(Context context) {
        LinearLayout hint = new LinearLayout(context);
        hint.setOrientation(LinearLayout.VERTICAL);
        hint.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView arrow = null;
        // A 0 resource means no arrow. When there is one, it is added only once, either above or
        // below the text.
        if (arrowRes != 0) {
            arrow = new ImageView(context);
            arrow.setImageResource(arrowRes);
        }
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (arrow != null && arrowUp) {
            hint.addView(arrow, wrap);
        }
        // A null text leaves out the text view, so a hint can be just an arrow and a layout.
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            // The size is given in sp, so the text follows the user's font scale setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hint.addView(textView, wrap);
        }
        if (arrow != null && !arrowUp) {
            hint.addView(arrow, wrap);
        }
        if (layoutRes != 0) {
            // Inflating with the hint as parent, without attaching, keeps the layout's own params.
            // The layout always comes last, below the text and any down arrow.
            hint.addView(LayoutInflater.from(context).inflate(layoutRes, hint, false));
        }
        return hint;
    }

    public int getAnchor() {
        return anchor;
    }

    public int getFitPosition() {
        return fitPosition;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }
}
