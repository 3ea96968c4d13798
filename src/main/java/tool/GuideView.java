/*
 * Adds itself as a full-size child of the Activity's decor view, draws a translucent layer with a
 * rounded hole at the target's window position, and places its hint next to that hole where
 * GuideStyle's anchor and fit say. Settings are copied from the builder at construction. show,
 * dismiss and release add and remove the view, and the showing flag keeps each of them from
 * running twice. Touches are split three ways: on the hint's views; on the target, where they are
 * forwarded or given to a click listener; or elsewhere, where they pass through or are swallowed.
 */
package tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.handset.GPLabelPro.R;

import ui.control.GuideState;
import ui.control.GuideStyle;
import utils.PrefsUtils;

/**
 * One step of the first-run guide, shown over an Activity: the screen dimmed around the target
 * view, the target left clear, and the hint of its GuideStyle beside it. A tap dismisses it
 * (unless setDismissOnTouch(false)), and a tap on the target also reaches the target; the back
 * key dismisses it while it is cancelable. When the hint's
 * "don't show again" box (R.id.guide_dont_show_again) is ticked, dismissing ends the guide for
 * good (first-run mode off).
 */
public class GuideView extends FrameLayout {

    private final View target;
    private final GuideStyle style;
    private final int alpha;
    private final int padding;
    private final int radius;
    private final boolean outsideTouchable;
    private final boolean showBorder;
    private final boolean showBackground;
    private final boolean overlayTarget;
    private GuideBuilder.GuideListener guideListener;
    private View.OnClickListener clickListener;
    private boolean dismissOnTouch;
    private boolean cancelable;
    private boolean touchEnabled = true;
    /**
     * When set, show waits one trip through the target's message queue. It is cleared before the
     * retry, so show waits at most once.
     */
    private boolean shouldCheckLocation;
    private boolean showing;
    /**
     * Per-gesture state: downInTarget and forwarding are set on DOWN and read on the later events
     * of that gesture.
     */
    private boolean downInTarget;
    private boolean forwarding;
    private boolean downOnHint;
    private View hintView;
    /**
     * The decor view the guide was added to. It is null until the first show, so forward does
     * nothing before then.
     */
    private ViewGroup host;
    private final RectF targetRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    GuideView(Context context, GuideBuilder builder) {
        super(context);
        target = builder.targetView;
        style = builder.style != null ? builder.style : new GuideStyle();
        alpha = builder.alpha;
        padding = builder.padding;
        radius = builder.radius;
        outsideTouchable = builder.outsideTouchable;
        showBorder = builder.showBorder;
        showBackground = builder.showBackground;
        overlayTarget = builder.overlayTarget;
        guideListener = builder.listener;
        dismissOnTouch = builder.dismissOnTouch;
        cancelable = builder.cancelable;
        // FrameLayout skips onDraw unless told otherwise, and the dim layer is drawn there.
        setWillNotDraw(false);
        // Lets requestFocus in show succeed, so back-key events reach dispatchKeyEvent.
        setFocusableInTouchMode(true);
    }

    /**
     * Shows the guide over activity. With setShouldCheckLocation(true) it waits until the target
     * has been laid out.
     */
    public void show(final Activity activity) {
        // A second show while visible, or a show on a null or finishing Activity, does nothing.
        if (showing || activity == null || activity.isFinishing()) {
            return;
        }
        // Both sides being zero is taken as not yet laid out. The retry runs later from the
        // target's message queue, with the wait flag cleared.
        if (shouldCheckLocation && target.getWidth() == 0 && target.getHeight() == 0) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    shouldCheckLocation = false;
                    show(activity);
                }
            });
            return;
        }
        host = (ViewGroup) activity.getWindow().getDecorView();
        // A new hint view is built on every show, so a guide shown again after dismiss does not
        // keep the old check box state.
        removeAllViews();
        hintView = style.getView(getContext());
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Added last, so it draws above the content and the decor view offers it touches first.
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (guideListener != null) {
            guideListener.onShown();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        // Removal comes first; the check box is then read from the detached hint, which still
        // holds its state.
        host.removeView(this);
        View box = hintView != null ? hintView.findViewById(R.id.guide_dont_show_again) : null;
        // Only a ticked CheckBox with that id counts; a hint without one never turns first-run
        // mode off.
        if (box instanceof CheckBox && ((CheckBox) box).isChecked()) {
            PrefsUtils.setFirstMode(getContext(), false);
            GuideState.reset();
        }
        if (guideListener != null) {
            guideListener.onDismiss();
        }
    }

    /**
     * Dismisses the guide without telling its listeners (their screen is going away).
     */
    public void release() {
        // Both are cleared first, because dismiss would otherwise still call onDismiss.
        guideListener = null;
        clickListener = null;
        dismiss();
    }

    /**
     * True: the back key dismisses the guide; false: only a tap (or the code) does.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    /**
     * False: the guide takes no touches (except on its hint's own views); they go to the screen
     * under it, and the code dismisses the guide.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * True: show waits until the target has a place on the screen.
     */
    public void setShouldCheckLocation(boolean shouldCheckLocation) {
        this.shouldCheckLocation = shouldCheckLocation;
    }

    /**
     * A tap on the target is passed to listener as a click on the target (instead of reaching
     * the target itself).
     */
    public void setListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Converts the target's window position into this view's coordinates and grows it by padding
     * on every side. For example, a target at (50, 200) sized 100x40, with the guide at (0, 0) and
     * padding 8, gives (42, 192, 158, 248).
     */
    private void updateTargetRect() {
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        targetRect.set(left - padding, top - padding, left + target.getWidth() + padding,
                top + target.getHeight() + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (hintView == null) {
            return;
        }
        updateTargetRect();
        int width = hintView.getMeasuredWidth();
        int height = hintView.getMeasuredHeight();
        float density = getResources().getDisplayMetrics().density;
        float x;
        float y;
        // Example with the bottom anchor and centred fit: a rect with left 100, right 300 and
        // bottom 400, and a hint 120 wide, give x = 200 - 60 = 140 and y = 400, just below the
        // target.
        switch (style.getAnchor()) {
            case GuideStyle.ANCHOR_LEFT:
                x = targetRect.left - width;
                y = alongSide(targetRect.top, targetRect.bottom, height);
                break;
            case GuideStyle.ANCHOR_RIGHT:
                x = targetRect.right;
                y = alongSide(targetRect.top, targetRect.bottom, height);
                break;
            case GuideStyle.ANCHOR_TOP:
                x = alongSide(targetRect.left, targetRect.right, width);
                y = targetRect.top - height;
                break;
            case GuideStyle.ANCHOR_OVER:
                x = targetRect.centerX() - width / 2f;
                y = targetRect.centerY() - height / 2f;
                break;
            case GuideStyle.ANCHOR_BOTTOM:
            default:
                x = alongSide(targetRect.left, targetRect.right, width);
                y = targetRect.bottom;
                break;
        }
        // Style offsets are in dp, so at density 2 an x offset of 10 moves the hint 20 px.
        x += style.getXOffset() * density;
        y += style.getYOffset() * density;
        // The hint stays on the screen.
        x = Math.max(0, Math.min(x, (right - left) - width));
        // Same clamp as for x. For example, on a view 1080 wide, a hint 120 wide can start no
        // further right than 960, and a hint larger than the view is pinned at 0.
        y = Math.max(0, Math.min(y, (bottom - top) - height));
        hintView.layout((int) x, (int) y, (int) x + width, (int) y + height);
    }

    /**
     * Places a hint of the given size along the target's span from start to end. With start 100,
     * end 300 and size 120, FIT_START gives 100, FIT_END gives 180 and centred gives 140. Unknown
     * values fall back to centred.
     */
    private float alongSide(float start, float end, int size) {
        switch (style.getFitPosition()) {
            case GuideStyle.FIT_START:
                return start;
            case GuideStyle.FIT_END:
                return end - size;
            case GuideStyle.FIT_CENTER:
            default:
                return (start + end) / 2f - size / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed here, so the hole uses the target's position at the time of drawing.
        updateTargetRect();
        if (showBackground) {
            path.reset();
            // EVEN_ODD leaves the area covered by both the full rectangle and the round rectangle
            // unfilled, which cuts the clear hole. With overlayTarget no hole is added, and
            // everything is dimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!overlayTarget) {
                path.addRoundRect(targetRect, radius, radius, Path.Direction.CW);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawPath(path, paint);
        }
        if (showBorder && !overlayTarget) {
            paint.setStyle(Paint.Style.STROKE);
            // The border is 2 dp wide, for example 6 px at density 3. It is skipped when the
            // target is dimmed, since there is then no hole to frame.
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(targetRect, radius, radius, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Hit-tested once on DOWN in this view's coordinates, and kept for the whole
                // gesture, so MOVE and UP follow the choice made on DOWN.
                downOnHint = hintView != null && ev.getX() >= hintView.getLeft() && ev.getX() < hintView.getRight()
                        && ev.getY() >= hintView.getTop() && ev.getY() < hintView.getBottom();
            }
            // Only the hint's own views (e.g. the don't-show-again box) take touches.
            return downOnHint && super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Reached with touches disabled only when a touch on the hint was not taken by its
            // views; returning false leaves that touch unhandled.
            return false;
        }
        // With overlayTarget the target counts as outside, so taps on it are neither forwarded nor
        // given to a click listener.
        boolean inTarget = !overlayTarget && targetRect.contains(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Outside the target the touch may go through to the screen under the guide.
                if (!inTarget && outsideTouchable) {
                    // Refusing the DOWN makes the decor view offer this gesture to the views
                    // below, and none of its later events come here.
                    return false;
                }
                downInTarget = inTarget;
                // A touch on the clear target reaches the target (its handler may move the
                // guide on), unless a click listener takes it.
                forwarding = inTarget && clickListener == null;
                if (forwarding) {
                    forward(event);
                }
                // Every other DOWN is consumed, so the rest of the gesture arrives here even when
                // it is not forwarded.
                return true;
            case MotionEvent.ACTION_UP:
                // The target's UP is forwarded before any dismiss, so the target's click handler
                // runs while the guide is still shown and before onDismiss.
                if (forwarding) {
                    forward(event);
                    forwarding = false;
                } else if (downInTarget && inTarget && clickListener != null) {
                    clickListener.onClick(target);
                }
                if (dismissOnTouch) {
                    dismiss();
                }
                return true;
            default:
                // Other actions, such as MOVE, are forwarded only during a forwarded gesture; a
                // CANCEL ends forwarding. All of them are consumed either way.
                if (forwarding) {
                    forward(event);
                    if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        forwarding = false;
                    }
                }
                return true;
        }
    }

    /**
     * Hands event to the screen under the guide.
     */
    private void forward(MotionEvent event) {
        if (host == null) {
            return;
        }
        // Walks the decor view's children from just below this one downward, and gives the event
        // to the first visible one only.
        for (int i = host.indexOfChild(this) - 1; i >= 0; i--) {
            View below = host.getChildAt(i);
            if (below.getVisibility() == VISIBLE) {
                // The copy is shifted from this view's frame into the sibling's, so a sibling
                // whose top is 63 sees y reduced by 63. The copy is recycled afterwards, leaving
                // the original event as it was.
                MotionEvent copy = MotionEvent.obtain(event);
                copy.offsetLocation(getLeft() - below.getLeft(), getTop() - below.getTop());
                below.dispatchTouchEvent(copy);
                copy.recycle();
                return;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both DOWN and UP of the back key are consumed whether or not the guide is cancelable, so
        // back never reaches the Activity while the guide has focus. Only UP dismisses the guide.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && cancelable) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
