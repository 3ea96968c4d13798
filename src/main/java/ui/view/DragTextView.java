/*
 * A text item on the label canvas that passes its touch events to a DragTapHandler and calls its
 * double-click listener when up reports a double tap. Font style and font name are stored values
 * that other code reads back; the view itself does not apply them to its text.
 */
package ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A text on the label canvas (tag "TEXT"). A touch selects it, a drag moves it unless it is
 * locked, a tap clicks it and two quick taps call the double-click listener (DragTapHandler). It
 * also keeps the font style and font name it was created with.
 */
public class DragTextView extends TextView {

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    private int fontStyle;
    private String fontType;
    private boolean locked;
    private OnDoubleClickListener doubleClickListener;
    private final DragTapHandler touch;

    public DragTextView(Context context) {
        super(context);
        touch = new DragTapHandler(this);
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
                // Always selects itself on down. ScalableImageView, by contrast, selects only when
                // it sits in its canvas layout.
                touch.down(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                touch.move(event, locked);
                break;
            case MotionEvent.ACTION_UP:
                // Whether a listener is set decides if a second quick tap can be a double tap;
                // without one, every tap is a click.
                if (touch.up(doubleClickListener != null)) {
                    doubleClickListener.onDoubleClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touch.cancel();
                break;
            default:
                break;
        }
        // Consuming every event, the down included, keeps the later move and up events coming to
        // this view.
        return true;
    }
}
