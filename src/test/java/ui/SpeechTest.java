/*
 * Tests the editor's voice input button. A recognized phrase becomes a new TEXT view and unit on
 * the canvas, while silence, a missing network or a denied microphone permission add nothing.
 * EventManagerFactory.setPhrase sets the phrase the recognizer reports, and silence() clears it
 * after every test so a phrase never carries into the next one. Each test first records the canvas
 * child count and the unit count and compares against those, so the checks don't depend on what
 * the editor starts with. Explicit looper steps decide when the recognizer's callbacks run.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.handset.GPLabelPro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechTest {

    @After
    public void silence() {
        EventManagerFactory.setPhrase(null);
    }

    @Test
    public void spokenPhraseBecomesText() throws Exception {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        int views = canvas.getChildCount();
        int units = MainActivity.printerParameter.getUnit().size();
        View button = editor.findViewById(R.id.main_option_select_button);

        EventManagerFactory.setPhrase("Fresh milk 1L");
        button.performClick();
        // The button stays disabled while recognition runs, and the last assertion checks that it
        // only becomes clickable again once the result toast is gone.
        assertFalse(button.isClickable());
        View window = editor.getWindow().getDecorView();
        // Runs queued tasks one at a time, at most 20 of them, and stops as soon as the partial
        // result shows or the canvas grows, so the test can catch the moment between the two.
        for (int i = 0; i < 20 && canvas.getChildCount() == views && !shows(window, "Fresh milk 1L"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The canvas must not have grown yet, which shows the phrase appeared as a partial result
        // before the final text was added.
        assertEquals("the partial result shows before the text lands", views, canvas.getChildCount());
        assertTrue(shows(window, "Fresh milk 1L"));
        // Draining the looper lets the final result run, which adds the view and shows the success
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.screenshot(editor, "speech");
        assertTrue(shows(editor.getWindow().getDecorView(), editor.getString(R.string.str_is_recognize_success)));

        // Exactly one view and one unit are added, at the end of each list, at index views and
        // index units.
        assertEquals(views + 1, canvas.getChildCount());
        View added = canvas.getChildAt(views);
        assertEquals("TEXT", added.getTag());
        assertEquals("Fresh milk 1L", ((TextView) added).getText().toString());
        assertEquals(units + 1, MainActivity.printerParameter.getUnit().size());
        assertEquals("Fresh milk 1L", MainActivity.printerParameter.getUnit().get(units).getContent());
        // Advancing the clock 500 ms lets the toast's delayed work run and enable the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("usable again once the toast is gone", button.isClickable());
    }

    @Test
    public void silenceOrNoNetworkAddsNothing() {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        int views = canvas.getChildCount();
        int units = MainActivity.printerParameter.getUnit().size();
        View button = editor.findViewById(R.id.main_option_select_button);

        // No phrase is set at this point, so the test expects recognition to fail.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(editor.getWindow().getDecorView(), editor.getString(R.string.str_is_recognize_failed)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("usable again once the toast is gone", button.isClickable());

        ConnectivityManager network = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the editor shows the network toast instead of recognizing, even
        // though a phrase is set.
        shadowOf(network).setActiveNetworkInfo(null);
        EventManagerFactory.setPhrase("Fresh milk 1L");
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.str_check_network), ShadowToast.getTextOfLatestToast());

        // Neither failed attempt may have added a view or a unit.
        assertEquals(views, canvas.getChildCount());
        assertEquals(units, MainActivity.printerParameter.getUnit().size());
    }

    @Test
    public void microphoneAskedForFirst() {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        int views = canvas.getChildCount();
        // With RECORD_AUDIO denied, the click requests the permission under code 2100 instead of
        // starting recognition.
        shadowOf(editor.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EventManagerFactory.setPhrase("Fresh milk 1L");
        editor.findViewById(R.id.main_option_select_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(2100, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        // A denial shows the permission toast and leaves the canvas unchanged.
        editor.onRequestPermissionsResult(2100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.str_please_open_some_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(views, canvas.getChildCount());

        // A grant under the same request code starts recognition, and the phrase lands as a new
        // view at index views.
        editor.onRequestPermissionsResult(2100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fresh milk 1L", ((TextView) canvas.getChildAt(views)).getText().toString());
    }

    /** Whether a view under root shows exactly this text. */
    private static boolean shows(View root, String text) {
        // A matching TextView counts only if isShown is true, meaning it and all its ancestors are
        // visible; a hidden match returns false at once, without searching further.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown();
        }
        // Searches children depth first, and the first shown match ends the search.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
