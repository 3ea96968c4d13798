/*
 * Covers the first-run guide shown over the editor. A fresh start offers the guide in an
 * AlertDialog, and accepting it adds a GuideView to the window's decor view, whose first hint
 * points at the connect button. Checking don't-show-again and tapping that button removes the
 * overlay and clears first-run mode in PrefsUtils, so the next editor offers nothing. A second
 * test connects a paired printer through PrinterConActivity and hands its return intent to the
 * editor as a new intent, which moves the guide to its next hint. guideOf finds the overlay and
 * hintText finds its first plain text.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tool.GuideView;
import utils.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

    @Test
    public void firstHintOverConnectButtonDismissedForGood() throws Exception {
        MainActivity editor = AppRun.editor();
        // On a fresh install the newest alert dialog is the guide offer shown at start; its
        // positive button accepts it.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a fresh install offers the guide", offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GuideView guide = guideOf(editor);
        assertNotNull("the first hint shows", guide);
        assertEquals(editor.getString(R.string.please_click), hintText(guide));
        AppRun.screenshot(editor, "guide");
        View connect = editor.findViewById(R.id.link_state);
        int[] button = new int[2];
        connect.getLocationInWindow(button);
        int[] hint = new int[2];
        guide.getChildAt(0).getLocationInWindow(hint);
        // The button's horizontal centre in window coordinates. The hint's top must lie at or
        // below the button's bottom, and its span must cover that centre.
        int middle = button[0] + connect.getWidth() / 2;
        assertTrue("the hint stands under the connect button", hint[1] >= button[1] + connect.getHeight()
                && hint[0] <= middle && middle <= hint[0] + guide.getChildAt(0).getWidth());

        ((CheckBox) guide.findViewById(R.id.guide_dont_show_again)).setChecked(true);
        connect.performClick();
        assertNull("tapping the connect button dismisses the hint", guideOf(editor));
        // First-run mode is now off in the stored preferences.
        assertFalse(PrefsUtils.isFirstMode(editor));

        shadowOf(editor).getNextStartedActivity();   // the connect screen, left unopened
        MainActivity next = AppRun.editor();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest alert dialog is still the first offer, so the second editor showed none.
        assertSame("no guide offered on the next start", offer, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(guideOf(next));
    }

    @Test
    public void guideGoesOnAfterConnectingAPrinter() {
        // A paired printer is registered first, so the connect screen's list has an entry at
        // position 0.
        PrintTest.pair("00:11:22:33:44:55");
        MainActivity editor = AppRun.editor();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.link_state).performClick();

        PrinterConActivity connect = Robolectric.buildActivity(PrinterConActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView printers = connect.findViewById(R.id.printer_list);
        shadowOf(printers).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the printer finishes the connect screen and starts MainActivity again.
        assertTrue(connect.isFinishing());
        Intent back = shadowOf(connect).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // Robolectric does not route that intent, so it is handed to the running editor as a new
        // intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(editor, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.it_turn_green), hintText(guideOf(editor)));
    }

    /**
     * Scans only the decor view's direct children and returns the first GuideView, or null when
     * the guide is not shown.
     */
    private static GuideView guideOf(MainActivity editor) {
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView that is not a CheckBox. CheckBox is itself a
     * TextView, so the don't-show-again box must be skipped explicitly. Returns null when nothing
     * matches.
     */
    private static String hintText(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && !(child instanceof CheckBox)) {
                return ((TextView) child).getText().toString();
            }
            if (child instanceof ViewGroup) {
                String text = hintText((ViewGroup) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
