/*
 * A layout that claims every touch while its flag is off. Intercepting takes the events away from
 * the children, and onTouchEvent consumes them, so nothing inside reacts.
 */
package ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The editor's main layout. While it has no focus (setFocus(false), e.g. during a print job) it
 * keeps every touch from the views inside it; setFocus(true) lets them have touches again.
 */
public class MLinearLayout extends LinearLayout {

    private boolean focus = true;

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends the rest of the gesture to this layout's onTouchEvent, which
        // also returns true while the flag is off.
        return !focus || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !focus || super.onTouchEvent(event);
    }
}
