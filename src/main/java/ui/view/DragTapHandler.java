/*
 * A shared touch state machine for canvas items. The owning view passes down, move, up and cancel
 * events to it in that order. The handler keeps the raw screen position of the down and of the
 * last move. Moves compare against the down point to decide, once per gesture, whether the touch
 * is a drag, and then move the view by the step since the last event. up turns a touch that never
 * became a drag into a click, or into a double tap when the previous click was recent enough;
 * lastClickTime carries that across gestures.
 */
package ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import utils.ViewHelper;

/**
 * The touch handling the canvas items share: a touch selects the item, a move past the touch slop
 * drags it unless it is locked, a tap clicks it and a second tap within DOUBLE_CLICK_TIME_SPACE is
 * a double tap.
 */
final class DragTapHandler {

    /**
     * Milliseconds allowed between two tap ups for the second one to count as a double tap.
     */
    private static final long DOUBLE_CLICK_TIME_SPACE = 300;

    private final View view;
    private final int touchSlop;
    private long lastClickTime;
    /**
     * Raw coordinates are relative to the screen, so they stay steady while the view moves under
     * the finger; view-local coordinates would shift with each moveBy.
     */
    private float downRawX, downRawY, lastRawX, lastRawY;
    /**
     * Package-visible so that ScalableImageView can mark a two-finger gesture as a drag, which
     * keeps the following up from clicking.
     */
    boolean dragging;

    DragTapHandler(View view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    void down(MotionEvent event, boolean select) {
        // The scroll views around the canvas must not take the drag.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (select) {
            ViewHelper.selectOnly(view);
        }
        downRawX = lastRawX = event.getRawX();
        downRawY = lastRawY = event.getRawY();
        dragging = false;
    }

    void move(MotionEvent event, boolean locked) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Once past the slop, dragging stays true until up or cancel. With a slop of 8, for
        // example, a 5-pixel wobble still ends as a tap.
        if (!dragging && (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop)) {
            dragging = true;
        }
        // A locked item still counts as dragged, so it neither moves nor clicks.
        if (dragging && !locked) {
            ViewHelper.moveBy(view, rawX - lastRawX, rawY - lastRawY);
        }
        // These are updated even while under the slop or locked. The first drag step is then only
        // the distance since the previous event, not the whole distance from the down.
        lastRawX = rawX;
        lastRawY = rawY;
    }

    /**
     * Ends the touch. A tap clicks the view; true for a double tap, which only counts when the
     * item has a double-click listener.
     */
    boolean up(boolean listening) {
        view.getParent().requestDisallowInterceptTouchEvent(false);
        boolean doubleTap = false;
        if (!dragging) {
            long now = System.currentTimeMillis();
            // Example: a tap at 1000 ms clicks and stores 1000. A tap at 1200 is under 300, so it
            // returns true and resets the time to 0, which makes a third tap start a new pair.
            // Without a listener, every tap clicks.
            if (listening && now - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
                lastClickTime = 0;
                doubleTap = true;
            } else {
                lastClickTime = now;
                view.performClick();
            }
        }
        dragging = false;
        return doubleTap;
    }

    void cancel() {
        view.getParent().requestDisallowInterceptTouchEvent(false);
        dragging = false;
    }
}
