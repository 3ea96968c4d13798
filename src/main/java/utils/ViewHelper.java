/*
 * Keeps selection and dragging on the label canvas consistent. selectOnly gives one child the
 * selection background and removes it from its siblings, hiding the scale button and clearing the
 * selection of any table among them instead. moveBy shifts a child while keeping it inside the
 * parent's bounds.
 */
package utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.handset.GPLabelPro.R;

import ui.view.ScaleTableView;

/**
 * Selection of the items on the label canvas. An item counts as selected while it has a
 * background (R.drawable.view_background); tables keep their own selection.
 */
public class ViewHelper {

    /**
     * Selects view and clears the selection of every other child of its parent, the way a tapped
     * table clears the others.
     */
    public static void selectOnly(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The chosen view is skipped here and gets its background after the loop, which
                // also covers a view that has no parent.
                if (child == view) {
                    continue;
                }
                if (child instanceof ScaleTableView) {
                    ((ScaleTableView) child).setShowScaleButton(false);
                    ((ScaleTableView) child).clearSelection();
                } else {
                    child.setBackgroundResource(0);
                }
            }
        }
        view.setBackgroundResource(R.drawable.view_background);
    }

    /**
     * Moves view by dx, dy, kept inside its parent once the parent has been laid out.
     */
    public static void moveBy(View view, float dx, float dy) {
        float x = view.getX() + dx;
        float y = view.getY() + dy;
        ViewParent parent = view.getParent();
        // Before layout the parent is 0 wide, and clamping then would pin every item to 0,0, so
        // the move is left unclamped.
        if (parent instanceof ViewGroup && ((ViewGroup) parent).getWidth() > 0) {
            ViewGroup group = (ViewGroup) parent;
            // E.g. parent 480 wide, view 100, x 450: min(450, 380) gives 380. A view wider than
            // its parent gets a negative bound, and max puts it at 0.
            x = Math.max(0, Math.min(x, group.getWidth() - view.getWidth()));
            y = Math.max(0, Math.min(y, group.getHeight() - view.getHeight()));
        }
        view.setX(x);
        view.setY(y);
    }
}
