/*
 * Collects the guide's options in package-private fields, which GuideView's constructor copies
 * once, so changing the builder after build does not affect a view already made. Each setter
 * returns the builder for chaining. build needs only a target; every other option keeps its
 * default.
 */
package tool;

import android.view.View;

import ui.control.GuideStyle;

/**
 * Builds a GuideView: the overlay that dims the screen around a target view, keeps the target
 * clear and shows a hint (GuideStyle) beside it.
 */
public class GuideBuilder {

    /**
     * Told when the guide shows and when it goes away.
     */
    public interface GuideListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    /**
     * Default dim opacity: with a black fill, 180 of 255 covers about 71 percent of the screen's
     * brightness.
     */
    int alpha = 180;
    int padding;
    int radius;
    boolean outsideTouchable;
    /**
     * dismissOnTouch, cancelable and showBackground start true, and every other flag starts false.
     * padding and radius start at 0, which gives a square-cornered clear area exactly the target's
     * size.
     */
    boolean dismissOnTouch = true;
    boolean cancelable = true;
    boolean showBorder;
    boolean showBackground = true;
    boolean overlayTarget;
    GuideListener listener;
    /**
     * May stay null, in which case GuideView uses a new GuideStyle.
     */
    GuideStyle style;

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * Opacity of the dimmed background, 0-255.
     */
    public GuideBuilder setAlpha(int alpha) {
        // Clamped, so for example 300 is stored as 255 and -5 as 0, keeping the value within what
        // Color.argb takes.
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /**
     * Space in px between the target and the edge of its clear area.
     */
    public GuideBuilder setPadding(int padding) {
        // Not checked: a negative value shrinks the clear area to inside the target's bounds.
        this.padding = padding;
        return this;
    }

    /**
     * Corner radius in px of the clear area.
     */
    public GuideBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * True: a touch outside the target goes through to the screen under the guide.
     */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * True: a tap on the guide dismisses it.
     */
    public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    /**
     * True: the back key dismisses the guide.
     */
    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * True: a white frame is drawn around the clear area.
     */
    public GuideBuilder setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    /**
     * False: the screen around the target is not dimmed.
     */
    public GuideBuilder setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
        return this;
    }

    /**
     * True: the target is dimmed too (no clear area).
     */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder setStyle(GuideStyle style) {
        this.style = style;
        return this;
    }

    public GuideView build() {
        if (targetView == null) {
            // Checked here because GuideView takes its Context from the target and measures its
            // clear area from it.
            throw new IllegalStateException("setTargetView must be called before build");
        }
        return new GuideView(targetView.getContext(), this);
    }
}
