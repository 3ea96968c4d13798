/*
 * Drives whole-app start-up through AppRun. The welcome screen hands over to the editor, and the
 * default printer settings are written only once. A label left in the editor when it is closed is
 * saved to a temporary file and comes back on the next start. A cancelled storage permission
 * request ends in the no-permission toast. The helpers count rows of a settings table and read the
 * text items on the canvas.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import db.PrinterSettings;
import ui.view.DragTextView;
import utils.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsWelcomeThenEditorWithDefaults() throws Exception {
        App app = AppRun.app();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Captured before AppRun.welcome pumps the looper, so the image shows the welcome screen
        // itself.
        AppRun.screenshot(welcome.get(), "welcome");
        Intent next = AppRun.welcome(welcome);
        assertNotNull("the welcome screen goes on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.screenshot(editor, "editor");
        ViewGroup canvas = editor.findViewById(R.id.layout);
        assertNotNull(canvas);
        // Default TSC settings written by the start-up worker, with a gap of 2.
        Map<String, String> tsc = PrinterSettings.loadTscSettings(app);
        assertEquals("2", tsc.get("gap"));
        assertEquals("127.0.0.1", App.FTP_SERVICE_IP);

        // A second start of the app finds the rows and writes no more.
        App.FTP_SERVICE_IP = null;
        // Calling onCreate again acts as a second launch over the same database.
        app.onCreate();
        PrintTest.waitFor(() -> App.FTP_SERVICE_IP != null);   // its worker is past the tables
        // Waits until no thread runs App code, so the worker's writes, if any, are done before the
        // rows are counted.
        AppRun.app();
        assertEquals("127.0.0.1", App.FTP_SERVICE_IP);
        assertEquals(1, rows(app, "escsetting"));
        assertEquals(1, rows(app, "tscsetting"));
    }

    @Test
    public void labelLeftInEditorComesBackOnNextStart() {
        MainActivity editor = AppRun.editor();
        editor.findViewById(R.id.main_option_text_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditTextActivity.class.getName(), request.intent.getComponent().getClassName());
        // Result extras the editor reads for a new text item: text, size, style and type.
        Intent typed = new Intent().putExtra("text", "Shelf 7").putExtra("size", 30).putExtra("style", 1)
                .putExtra("type", "Default");
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, typed);
        // Runs whatever the result queued on the main looper before the canvas is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shelf 7", textOnCanvas(editor));

        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("one back press only warns", editor.isFinishing());
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        // Closing the editor saved the label to this file in app storage.
        assertTrue(new File(editor.getFilesDir(), "TemporaryFile/Temporary.plist").exists());

        MainActivity next = AppRun.editor();
        // Gives the restoring editor a second of main-looper time before its canvas is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Shelf 7", textOnCanvas(next));
        assertEquals("Shelf 7", MainActivity.printerParameter.getUnit().get(0).getContent());
    }

    @Test
    public void aCancelledStoragePermissionRequestEndsInTheNoPermissionMessage() {
        MainActivity editor = AppRun.editor();
        editor.onRequestPermissionsResult(100, new String[0], new int[0]);   // as Android answers a cancelled request
        assertEquals(editor.getString(R.string.str_no_storage_write_permission), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts rows through the app's own query, then closes the cursor and the PrinterSettings
     * connection so no handle stays open between checks.
     */
    private static int rows(App app, String table) {
        Cursor cursor = PrinterSettings.query(app, table, null);
        int count = cursor.getCount();
        cursor.close();
        PrinterSettings.close();
        return count;
    }

    /**
     * Joins the texts of the DragTextView children in canvas order, e.g. items "A" and "B" give
     * "AB". Other items are skipped, so a canvas without text gives an empty string.
     */
    private static String textOnCanvas(MainActivity editor) {
        ViewGroup canvas = editor.findViewById(R.id.layout);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof DragTextView) {
                texts.append(((TextView) canvas.getChildAt(i)).getText());
            }
        }
        return texts.toString();
    }
}
