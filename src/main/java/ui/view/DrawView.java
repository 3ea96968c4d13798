/*
 * A black shape view that sizes itself exactly to the shape's pixel size. The constructor clamps
 * width, height and thickness to at least one pixel. onDraw then either fills a line as a solid
 * rectangle, or strokes a rectangle or an oval inset by half the stroke width, so the outline
 * stays within the bounds.
 */
package ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws one shape in black at the size it is given (pixels): a line (LINE) of a length and a
 * thickness, or a rectangle (RECTANGLE) or circle/ellipse (CIRCLE) of a height and width with
 * an outline of a thickness. The view measures to the shape, so it can be drawn to a bitmap
 * without a parent.
 */
public class DrawView extends View {

    /**
     * Shape codes for the five-argument constructor; any value other than LINE or CIRCLE draws a
     * rectangle.
     */
    public static final int LINE = 100;
    public static final int RECTANGLE = 101;
    public static final int CIRCLE = 102;

    private final int shape;
    private final int shapeWidth;
    private final int shapeHeight;
    private final int thickness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A horizontal line length pixels long and thickness pixels thick.
     */
    public DrawView(Context context, int length, int thickness) {
        // A line is drawn as a filled rectangle whose height is the thickness, so the thickness is
        // passed both as the height and as the thickness.
        this(context, LINE, thickness, length, thickness);
    }

    /**
     * A RECTANGLE or CIRCLE of width x height pixels with an outline thickness pixels wide.
     */
    public DrawView(Context context, int shape, int height, int width, int thickness) {
        super(context);
        this.shape = shape;
        this.shapeWidth = Math.max(1, width);
        this.shapeHeight = Math.max(1, height);
        this.thickness = Math.max(1, thickness);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so a parent can neither shrink nor stretch the shape.
        setMeasuredDimension(shapeWidth, shapeHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shape == LINE) {
            // The paint is shared with the outline branch, so its style has to be set on every
            // draw.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, shapeWidth, shapeHeight, paint);
            return;
        }
        // The outline lies inside the given size; a thickness of half the size or more fills it.
        float stroke = Math.min(thickness, Math.min(shapeWidth, shapeHeight) / 2f);
        // A stroke is centred on its path, so insetting by half the stroke keeps it inside.
        // Example: a 40x20 oval with thickness 15 gets a stroke of min(15, 10) = 10 and an inset
        // of 5, drawn from (5,5) to (35,15).
        float half = stroke / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        if (shape == CIRCLE) {
            canvas.drawOval(half, half, shapeWidth - half, shapeHeight - half, paint);
        } else {
            canvas.drawRect(half, half, shapeWidth - half, shapeHeight - half, paint);
        }
    }
}
