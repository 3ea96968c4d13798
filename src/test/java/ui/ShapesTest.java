/*
 * Drives the editor's graphics panel to add a line, a rectangle and a circle through their size
 * dialogs, then checks each canvas view against the matching UnitEntity in
 * MainActivity.printerParameter. The shared helpers work as a pair. answer fills the most recent
 * AlertDialog from id and text pairs and confirms it. idle drains the main looper so posted work,
 * such as showing the next dialog, finishes before the test reads any state. A click that opens a
 * dialog needs an idle before answer, so that the dialog already exists.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import model.UnitEntity;
import ui.view.ScalableImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {

    @Test
    public void lineRectangleAndCircleStandOnTheCanvasWithTheirUnits() throws Exception {
        MainActivity editor = AppRun.editor();
        editor.findViewById(R.id.main_option_graphics_button).performClick();
        idle();
        editor.findViewById(R.id.line).performClick();
        idle();
        // The line dialog takes a length and a thickness, and its bitmap comes out length wide and
        // thickness high, as sizes[0] = {120, 4} checks below.
        answer(R.id.length, "120", R.id.thickness, "4");
        editor.findViewById(R.id.square).performClick();
        idle();
        answer(R.id.width, "80", R.id.height, "60", R.id.thickness, "3");
        editor.findViewById(R.id.circular).performClick();
        idle();
        answer(R.id.width, "70", R.id.height, "50", R.id.thickness, "2");

        ViewGroup canvas = editor.findViewById(R.id.layout);
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        // The canvas must hold exactly the three shapes added above, in the order they were added.
        assertEquals(3, canvas.getChildCount());
        CanvasEditTest.assertPaired(editor);
        // Row i holds the expected bitmap width and height of child i: the line is 120 by 4, the
        // rectangle 80 by 60 and the circle 70 by 50. The width also has to equal the unit's wide
        // field.
        int[][] sizes = {{120, 4}, {80, 60}, {70, 50}};
        // Each shape kind gets its own unit code, in the order line, rectangle, circle.
        String[] codes = {"100", "101", "102"};
        for (int i = 0; i < 3; i++) {
            ScalableImageView view = (ScalableImageView) canvas.getChildAt(i);
            assertEquals("GRAPH", view.getTag());
            Bitmap bitmap = view.getImageBitmap();
            assertEquals(sizes[i][0], bitmap.getWidth());
            assertEquals(sizes[i][1], bitmap.getHeight());
            assertEquals("GRAPH", units.get(i).getName());
            assertEquals(codes[i], units.get(i).getCode());
            assertEquals(sizes[i][0], units.get(i).getWide());
        }
        // Thickness lands in lineWidth for the line and the circle, while for the rectangle the
        // typed height of 60 is checked instead.
        assertEquals(4, units.get(0).getLineWidth());
        assertEquals(60, units.get(1).getHeight());
        assertEquals(2, units.get(2).getLineWidth());
        // the rectangle's outline is black at its edge and white inside
        Bitmap rectangle = ((ScalableImageView) canvas.getChildAt(1)).getImageBitmap();
        // Point x = 1 lies inside the 3-pixel border at mid-height y = 30, so it is opaque black,
        // while x = 40 is the middle of the 80-wide rectangle.
        assertEquals(0xFF000000, rectangle.getPixel(1, 30));
        assertNotEquals(0xFF000000, rectangle.getPixel(40, 30));
    }

    @Test
    public void aSizeTooBigForANumberIsRefusedAndNothingAdded() {
        MainActivity editor = AppRun.editor();
        editor.findViewById(R.id.main_option_graphics_button).performClick();
        editor.findViewById(R.id.line).performClick();
        idle();
        // 99999999999 is larger than any int value, and the test expects the dialog to refuse it
        // and add no view, both for the length here and for the rectangle's height below.
        answer(R.id.length, "99999999999", R.id.thickness, "4");
        editor.findViewById(R.id.square).performClick();
        idle();
        answer(R.id.width, "80", R.id.height, "99999999999", R.id.thickness, "3");
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.layout)).getChildCount());
        // Only the latest toast is read, so this check reflects the second refusal.
        assertEquals(editor.getString(R.string.str_please_input_content), ShadowToast.getTextOfLatestToast());
    }

    /** Fills the latest dialog's fields (id, text, id, text, ...) and presses its OK button. */
    static void answer(Object... fields) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Even indexes hold view ids and odd ones hold their text, so an odd-length array would
        // throw ArrayIndexOutOfBoundsException on its last pair.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The positive button submits the typed values, and idle then runs whatever the click
        // posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Runs every task queued on the paused main looper that is due now, without advancing the
     * clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
