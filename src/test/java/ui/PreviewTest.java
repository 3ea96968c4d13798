/*
 * Builds a label with a 120 by 60 rectangle and a 60 by 60 circle moved to (140, 20), then opens
 * the preview. It checks that the preview shows the whole canvas as one bitmap of the same size,
 * with both shapes drawn black. It then checks that a volume key is not consumed and that the back
 * button restores the canvas with both views.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    @Test
    public void previewShowsTheLabelAsOneImageAndBackReturnsToEditing() throws Exception {
        MainActivity editor = AppRun.editor();
        CanvasEditTest.addRectangle(editor, "120", "60");
        editor.findViewById(R.id.circular).performClick();
        ShapesTest.idle();
        ShapesTest.answer(R.id.width, "60", R.id.height, "60", R.id.thickness, "4");
        ViewGroup canvas = editor.findViewById(R.id.layout);
        canvas.getChildAt(1).setX(140);
        canvas.getChildAt(1).setY(20);

        editor.findViewById(R.id.preview).performClick();
        View preview = editor.findViewById(R.id.activity_preview);
        // The preview can take a while to appear, so the loop idles in 100 ms steps for up to 10
        // seconds until it is visible.
        long end = System.currentTimeMillis() + 10000;
        while (preview.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.INVISIBLE, canvas.getVisibility());
        Bitmap image = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.pre_image)).getDrawable()).getBitmap();
        assertNotNull(image);
        assertEquals(canvas.getWidth(), image.getWidth());
        assertEquals(canvas.getHeight(), image.getHeight());
        // the rectangle's left edge and the circle's top are in the one image, both black
        assertEquals(0xFF000000, image.getPixel(1, 30));
        // The circle's left is at 140, so x 170 is its centre for a 60-wide shape, and y 21 lies
        // inside its 4-wide top stroke starting at 20. Point (1, 30) is on the rectangle's left
        // stroke, halfway down its height of 60.
        assertEquals(0xFF000000, image.getPixel(170, 21));
        AppRun.screenshot(editor, "preview");
        // a volume key leaves the preview to the volume
        assertFalse(editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(View.VISIBLE, preview.getVisibility());

        editor.findViewById(R.id.preview_back).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(2, canvas.getChildCount());
    }
}
