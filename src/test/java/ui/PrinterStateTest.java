/*
 * Checks that StateActivity, opened from the editor's state view, reports not connected before
 * PrintTest.connect; afterwards a freshly opened StateActivity shows the connected state, the
 * printer's name followed by its address in parentheses, and the command-type label.
 */
package ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterStateTest {

    @Test
    public void theStateScreenNamesTheConnectedPrinterAndItsCommands() {
        MainActivity editor = PrintTest.startWithPairedPrinter();
        editor.findViewById(R.id.state).performClick();
        StateActivity state = PrintTest.follow(StateActivity.class).get();
        assertEquals(editor.getString(R.string.state_not_connected), text(state, R.id.state_connection));

        // A new StateActivity is followed after connecting, and its texts, not the first screen's,
        // are the ones checked.
        PrintTest.connect(editor);
        editor.findViewById(R.id.state).performClick();
        state = PrintTest.follow(StateActivity.class).get();
        assertEquals(editor.getString(R.string.state_connected), text(state, R.id.state_connection));
        assertEquals("GP-2120TU (00:11:22:33:44:55)", text(state, R.id.state_printer));
        assertEquals(editor.getString(R.string.state_type_label), text(state, R.id.state_command_type));
    }

    /**
     * Reads a view's shown text as a String; the id must name a TextView or the cast fails.
     */
    static String text(StateActivity state, int id) {
        return ((TextView) state.findViewById(id)).getText().toString();
    }
}
