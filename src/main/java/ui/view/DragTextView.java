package ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import utils.ViewHelper;

/**
 * A text on the label canvas (tag "TEXT"). A touch selects it, a drag moves it unless it is
 * locked, a tap clicks it and two taps within DOUBLE_CLICK_TIME_SPACE call the double-click
 * listener. It also keeps the font style and font name it was created with.
 */
public class DragTextView extends TextView {

    private static final long DOUBLE_CLICK_TIME_SPACE = 300;

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    private int fontStyle;
    private String fontType;
    private boolean locked;
    private OnDoubleClickListener doubleClickListener;
    private long lastClickTime;
    private float downRawX, downRawY, lastRawX, lastRawY;
    private boolean dragging;
    private final int touchSlop;

    public DragTextView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public void setDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * Selected items carry the selection background.
     */
    public boolean isHighlighted() {
        return getBackground() != null;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The scroll views around the canvas must not take the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                ViewHelper.selectOnly(this);
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                if (!dragging && (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging && !locked) {
                    ViewHelper.moveBy(this, rawX - lastRawX, rawY - lastRawY);
                }
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!dragging) {
                    long now = System.currentTimeMillis();
                    if (doubleClickListener != null && now - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
                        lastClickTime = 0;
                        doubleClickListener.onDoubleClick(this);
                    } else {
                        lastClickTime = now;
                        performClick();
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
