/*
 * An image item on the label canvas. One-finger gestures go through a shared DragTapHandler; a
 * second finger switches the gesture to pinch scaling through scaleX and scaleY. setImageBitmap
 * resizes the view's AbsoluteLayout params to the bitmap while keeping the x and y already set.
 * Rotation takes two calls in order: prepareRotation records the current centre, then
 * setRotatedBitmap installs the turned bitmap and moves the view so that centre stays where it
 * was. Barcode fields, the show-content flag and the entity are plain stored values.
 */
package ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import model.UnitEntity;

/**
 * An image on the label canvas: a code (type 1 linear barcode, 2 QR code, 3 PDF417), a shape or
 * a picture (type 0). A touch selects it, one finger drags it, two fingers scale it (not while
 * it is locked), a tap clicks it and two quick taps call the double-click listener
 * (DragTapHandler). The view takes the size of the bitmap it shows.
 */
public class ScalableImageView extends ImageView {

    /**
     * Clamp range for the pinch scale, as multiples of the view's size.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    /**
     * Fixed at construction; the two-argument constructor gives 0.
     */
    private final int type;
    /**
     * A touch selects this view only when the view's parent is this layout.
     */
    private final AbsoluteLayout parentLayout;
    private final DragTapHandler touch;
    private Bitmap imageBitmap;
    private float degree;
    private String barcodeType;
    private String barcodeNumber;
    private boolean showContent;
    private UnitEntity entity;
    private boolean locked;
    private OnDoubleClickListener doubleClickListener;
    private boolean scaling;
    private float startDistance, startScaleX, startScaleY;
    /**
     * NaN means no rotation has been prepared. setRotatedBitmap skips repositioning in that case,
     * and resets both values to NaN after use.
     */
    private float rotationCenterX = Float.NaN, rotationCenterY = Float.NaN;

    public ScalableImageView(Context context, AbsoluteLayout parentLayout) {
        this(context, 0, null, parentLayout);
    }

    public ScalableImageView(Context context, int type, AttributeSet attrs, AbsoluteLayout parentLayout) {
        super(context, attrs);
        this.type = type;
        this.parentLayout = parentLayout;
        touch = new DragTapHandler(this);
        // FIT_XY stretches the bitmap over the view, which setImageBitmap sizes to match it.
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Shows bm and sizes the view to it, keeping its place on the canvas.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        imageBitmap = bm;
        if (bm != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            int x = 0;
            int y = 0;
            // The position is read only from AbsoluteLayout params; any other params, or none,
            // start the view at 0,0.
            if (params instanceof AbsoluteLayout.LayoutParams) {
                x = ((AbsoluteLayout.LayoutParams) params).x;
                y = ((AbsoluteLayout.LayoutParams) params).y;
            }
            // New params are created every time, so a width and height set elsewhere are replaced
            // by the bitmap's.
            setLayoutParams(new AbsoluteLayout.LayoutParams(bm.getWidth(), bm.getHeight(), x, y));
        }
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Selected items carry the selection background.
     */
    public boolean getIsSetBackgroundresource() {
        return getBackground() != null;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * Remembers the centre of the view, so that the rotated bitmap given to setRotatedBitmap
     * turns about it.
     */
    public void prepareRotation() {
        // Before the first layout pass the width is 0, so the bitmap's size is used instead. With
        // neither available, the centre is simply the view's position.
        float width = getWidth() > 0 ? getWidth() : (imageBitmap != null ? imageBitmap.getWidth() : 0);
        float height = getHeight() > 0 ? getHeight() : (imageBitmap != null ? imageBitmap.getHeight() : 0);
        // getX includes the translation, so the centre is where the view is drawn, not only its
        // layout position.
        rotationCenterX = getX() + width / 2;
        rotationCenterY = getY() + height / 2;
    }

    /**
     * Shows bitmap, the old one turned a quarter, and advances the degree from oldDegree by 90.
     */
    public void setRotatedBitmap(Bitmap bitmap, int oldDegree) {
        // Example: oldDegree 270 gives 0. For a non-negative oldDegree the result is always below
        // 360.
        degree = (oldDegree + 90) % 360;
        setImageBitmap(bitmap);
        if (!Float.isNaN(rotationCenterX)) {
            // Example: a 100x40 bitmap turned to 40x100, with a recorded centre of (150, 80), is
            // placed at x 130, y 30, so its centre does not move.
            setX(rotationCenterX - bitmap.getWidth() / 2f);
            setY(rotationCenterY - bitmap.getHeight() / 2f);
            // Cleared so that a later call without prepareRotation leaves the view where
            // setImageBitmap puts it.
            rotationCenterX = Float.NaN;
            rotationCenterY = Float.NaN;
        }
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    /**
     * 1 linear barcode, 2 QR code, 3 PDF417, 0 anything else.
     */
    public int getType() {
        return type;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeNumber() {
        return barcodeNumber;
    }

    public void setBarcodeNumber(String barcodeNumber) {
        this.barcodeNumber = barcodeNumber;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    public UnitEntity getEntity() {
        return entity;
    }

    public void setEntity(UnitEntity entity) {
        this.entity = entity;
    }

    public void setDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Selects only when attached to the layout given at construction; otherwise, for
                // example with a null layout, the touch only tracks position.
                touch.down(event, parentLayout != null && getParent() == parentLayout);
                // Each gesture starts as a possible drag or tap; scaling begins only with a second
                // pointer.
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts scaling; a third finger leaves the start values
                // unchanged.
                if (event.getPointerCount() == 2) {
                    scaling = true;
                    // Marking the handler as dragging stops the up at the end of a pinch from
                    // clicking or counting toward a double tap.
                    touch.dragging = true;
                    startDistance = distance(event);
                    // The scale is relative to its value when the pinch began, so repeated pinches
                    // compound: a start of 2.0 with the fingers moving twice as far apart gives
                    // 4.0.
                    startScaleX = getScaleX();
                    startScaleY = getScaleY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    // A startDistance of 0 (both fingers on one point) would divide by zero, so
                    // such a pinch does nothing. A locked view keeps its scale.
                    if (!locked && event.getPointerCount() >= 2 && startDistance > 0) {
                        float factor = distance(event) / startDistance;
                        // Both axes get the same factor, clamped to 0.2..10. For example, fingers
                        // moving from 100 to 250 apart on a view at scale 1 give 2.5.
                        setScaleX(Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScaleX * factor)));
                        setScaleY(Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScaleY * factor)));
                    }
                    // While scaling, moves never reach the handler, so lifting one finger does not
                    // turn the rest of the gesture into a drag.
                    break;
                }
                touch.move(event, locked);
                break;
            case MotionEvent.ACTION_UP:
                if (touch.up(doubleClickListener != null)) {
                    doubleClickListener.onDoubleClick(this);
                }
                scaling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touch.cancel();
                scaling = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        // The Euclidean distance between the first two pointers, in the event's coordinates.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
