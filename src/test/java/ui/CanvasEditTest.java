/*
 * Edits a rectangle on the editor's canvas through the option buttons and touch events. After each
 * step it checks that the canvas children and the label's units stay paired one to one. The
 * helpers add a rectangle through the shapes dialog, press an option and run the looper, and build
 * taps and drags. ShapesTest supplies the idling and the dialog answers.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import model.UnitEntity;
import ui.view.ScalableImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasEditTest {

    @Test
    public void rotateLockCopyDeleteDeselectAndReset() throws Exception {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        // A rectangle 80 wide and 60 high, with a line thickness of 2.
        addRectangle(editor, "80", "60");
        ScalableImageView rect = (ScalableImageView) canvas.getChildAt(0);
        // A non-null background is how selection shows.
        assertNotNull("a new item is selected", rect.getBackground());
        canvas.performClick();
        assertNull("a tap on the empty canvas deselects", rect.getBackground());

        // A tap selects it again so the options act on it.
        touch(rect, 0, 0);
        option(editor, R.id.main_option_rotation_button);
        // Rotating by 90 degrees swaps the bitmap's sides, so 80 by 60 becomes 60 by 80.
        assertEquals(60, rect.getImageBitmap().getWidth());
        assertEquals(80, rect.getImageBitmap().getHeight());
        assertEquals(90f, units.get(0).getDegree(), 0f);

        option(editor, R.id.main_option_scale_button);
        // scale_plus locks the selected item and scale_de unlocks it, as the two drags below show.
        editor.findViewById(R.id.scale_plus).performClick();
        float x = rect.getX();
        touch(rect, 40, 30);
        assertEquals("a locked item does not move", x, rect.getX(), 0f);
        editor.findViewById(R.id.scale_de).performClick();
        touch(rect, 40, 30);
        // Unlocked, the 40-pixel drag moves it by 40, within 1 pixel.
        assertEquals(x + 40, rect.getX(), 1f);

        option(editor, R.id.main_option_copy_button);
        assertEquals(2, canvas.getChildCount());
        assertPaired(editor);
        // The copy keeps the rotation, so its bitmap is 60 wide too.
        ScalableImageView copy = (ScalableImageView) canvas.getChildAt(1);
        assertEquals(60, copy.getImageBitmap().getWidth());
        assertEquals(units.get(0).getDegree(), units.get(1).getDegree(), 0f);
        assertTrue("the copy is offset", units.get(1).getX() > units.get(0).getX());
        // The layout params carry the copy's offset position on the canvas.
        assertTrue(((AbsoluteLayout.LayoutParams) copy.getLayoutParams()).x > rect.getX());

        touch(canvas.getChildAt(1), 0, 0);
        option(editor, R.id.main_option_delete_button);
        assertEquals(1, canvas.getChildCount());
        assertPaired(editor);
        // Deleting the selected copy leaves the original as the only child.
        assertEquals(rect, canvas.getChildAt(0));

        option(editor, R.id.main_option_recovery_button);
        // Extra idling lets the reset finish before the canvas and the label are both found empty.
        ShapesTest.idle();
        assertEquals(0, canvas.getChildCount());
        assertEquals(0, MainActivity.printerParameter.getUnit().size());
    }

    /**
     * With nothing selected, rotate, copy, delete and the scale lock only toast the select tip and
     * leave the rectangle as it was.
     */
    @Test
    public void withNothingSelectedTheEditsOnlyShowTheTip() throws Exception {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        addRectangle(editor, "80", "60");
        canvas.performClick();
        String tip = editor.getString(R.string.str_select_operation);
        int[] options = {R.id.main_option_rotation_button, R.id.main_option_copy_button,
                R.id.main_option_delete_button};
        for (int option : options) {
            ShadowToast.reset();
            option(editor, option);
            assertEquals(tip, ShadowToast.getTextOfLatestToast());
        }
        option(editor, R.id.main_option_scale_button);
        ShadowToast.reset();
        editor.findViewById(R.id.scale_plus).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertEquals(1, canvas.getChildCount());
        assertEquals(1, MainActivity.printerParameter.getUnit().size());
        assertEquals(80, ((ScalableImageView) canvas.getChildAt(0)).getImageBitmap().getWidth());
    }

    /** Child i of the canvas shows unit i of the label. */
    static void assertPaired(MainActivity editor) {
        ViewGroup canvas = editor.findViewById(R.id.layout);
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        assertEquals(canvas.getChildCount(), units.size());
        for (int i = 0; i < units.size(); i++) {
            // Each view's tag holds the name of its unit, so order and count must both match.
            assertEquals(units.get(i).getName(), canvas.getChildAt(i).getTag());
        }
    }

    static void addRectangle(MainActivity editor, String width, String height) {
        option(editor, R.id.main_option_graphics_button);
        editor.findViewById(R.id.square).performClick();
        ShapesTest.idle();
        // Answers the width, height and thickness fields of the shape dialog.
        ShapesTest.answer(R.id.width, width, R.id.height, height, R.id.thickness, "2");
    }

    static void option(MainActivity editor, int id) {
        editor.findViewById(id).performClick();
        ShapesTest.idle();
    }

    /** A finger put on view, moved by dx, dy (none: a tap) and lifted. */
    static void touch(View view, float dx, float dy) {
        // All events share down time t, and the finger starts at 5,5 inside the view. touch(rect,
        // 40, 30) therefore sends DOWN 5,5, MOVE 45,35 and UP 45,35, while a zero move sends only
        // DOWN and UP.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        ShapesTest.idle();
    }
}
