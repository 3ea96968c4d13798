/*
 * Exercises the welcome screen's update path end to end against a JDK HttpServer. serve()
 * publishes a version list and an apk that honours byte ranges, and updateDialog() launches the
 * app and waits for the new-version dialog. nextScreen() and downloadEnded() poll until the
 * welcome screen moves on or the download threads stop. Tests accept, refuse or cancel the update
 * and vary the server's answers; they check that every failure still ends in the editor and that a
 * good download matches the served bytes. Each test owns one server on port 8082, which stopServer
 * stops after any download has finished.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import utils.DownloadTask;

/**
 * The welcome screen's update check against a local server on 127.0.0.1:8082 (update.example is
 * mapped there by src/test/resources/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The address the JSON's orientation entry names for the apk; its path matches the context
     * that serve() registers.
     */
    private static final String APK_URL = "http://update.example:8082/LabelApp/GPLabelPro.apk";

    private HttpServer server;
    private ActivityController<WelcomeActivity> welcome;
    /**
     * Refilled by serve() with the same seeded bytes, so a finished download can be compared byte
     * for byte.
     */
    private final byte[] apk = new byte[100003];

    @After
    public void stopServer() {
        // Waiting first keeps a download thread from running on into the next test or against a
        // stopped server.
        downloadEnded();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newerVersionListsNotesAndDownloadsApkWhole() throws Exception {
        // Version 2 brings up the dialog; sameVersionOrCancelGoesOnToEditor shows that version 1
        // does not.
        serve(2, false);
        AlertDialog dialog = updateDialog();
        ListAdapter notes = ((ListView) dialog.findViewById(R.id.update_content)).getAdapter();
        assertEquals(2, notes.getCount());
        // The first note comes back prefixed with its number.
        assertEquals("1、Faster printing", ((TextView) notes.getView(0, null, null)
                .findViewById(R.id.content_update)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextScreen();
        assertEquals("the install step asks for the install permission",
                "android.settings.MANAGE_UNKNOWN_APP_SOURCES", next.getAction());
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void acceptedAgainAfterTheInstallPermissionIsRefusedGoesOnToInstall() throws Exception {
        serve(2, false);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent permission = nextScreen();
        // The first download must be over before the welcome screen goes round again.
        downloadEnded();
        // Clearing the shadow's latest dialog makes shownUpdateDialog wait for the dialog of the
        // second check instead of returning the first.
        ShadowAlertDialog.reset();
        // Paused and stopped before the result arrives, following the lifecycle of leaving for
        // another screen and coming back.
        welcome.pause().stop();
        shadowOf(welcome.get()).receiveResult(permission, Activity.RESULT_CANCELED, null);
        welcome.restart().resume();      // back on the welcome screen, which checks for the update again
        shownUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", nextScreen().getAction());
    }

    @Test
    public void brokenDownloadGoesOnToEditor() throws Exception {
        // Each ranged part arrives with half its bytes missing, under a full announced length.
        serve(2, true);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        downloadEnded();
        assertFalse("the broken apk is removed", downloaded().exists());
    }

    @Test
    public void aPartTheServerRefusesGoesOnToEditor() throws Exception {
        serve(2, false);
        server.removeContext("/LabelApp/GPLabelPro.apk");
        // Unranged GETs still get the whole apk with 200, but every ranged request gets 503.
        server.createContext("/LabelApp/GPLabelPro.apk", exchange -> send(exchange,
                exchange.getRequestHeaders().getFirst("Range") == null ? 200 : 503, apk, 0));
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void missingApkGoesOnToEditor() throws Exception {
        serve(2, false);
        // With no context for the path, HttpServer answers 404.
        server.removeContext("/LabelApp/GPLabelPro.apk");
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void sameVersionOrCancelGoesOnToEditor() throws Exception {
        serve(1, false);
        AppRun.app();
        // The welcome screen is not kept; nextScreen reads the started editor from the application
        // shadow.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertNull("no update offered", ShadowAlertDialog.getLatestAlertDialog());

        // For the second half, a fresh server on the same port now offers version 2.
        server.stop(0);
        server = null;
        serve(2, false);
        AlertDialog dialog = updateDialog();
        // The loop below watches for a second dialog for up to 2 seconds and stops early if one
        // appears.
        welcome.pause().resume();      // back from another app while the dialog shows: no second check
        long end = System.currentTimeMillis() + 2000;
        while (ShadowDialog.getShownDialogs().size() == 1 && System.currentTimeMillis() < end) {
            AppRun.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("one update dialog", 1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Half a second of looper time lets any late second start of the editor be queued before
        // the final check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull("the editor starts once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void brokenUpdateDataGoesOnToEditor() throws Exception {
        // An empty list, text that is not JSON, an entry with only a non-integer code, and an
        // entry at version 1.
        String[] answers = {"[]", "not json", "[{\"verCode\":\"2.1\"}]",
                "[{\"verCode\":\"1\",\"verName\":\"1.0\",\"apkname\":\"GPLabelPro.apk\"}]"};
        for (String json : answers) {
            // One server per answer on the same port, stopped at the end of each round so the next
            // bind succeeds.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
            server.createContext("/LabelApp/LabelAppVersion.json", exchange -> send(exchange, 200, json.getBytes("UTF-8"), 0));
            server.start();
            AppRun.app();
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The JSON is the assertion message, naming the answer that failed.
            assertEquals(json, MainActivity.class.getName(), nextScreen().getComponent().getClassName());
            server.stop(0);
            server = null;
        }
    }

    /** Serves version code versionCode with two change notes, and the apk (cut short when broken). */
    private void serve(int versionCode, final boolean broken) throws IOException {
        // Seed 7 gives the same bytes on every call.
        new Random(7).nextBytes(apk);
        // The apk is named with its folder on the server; the app keeps it in its download folder.
        final String json = "[{\"verCode\":\"" + versionCode + "\",\"verName\":\"" + versionCode + ".0\","
                + "\"apkname\":\"LabelApp/GPLabelPro.apk\",\"orientation\":{\"en\":\"" + APK_URL + "\"},"
                + "\"content\":[{\"data\":\"Faster printing\"},{\"data\":\"New templates\"}]}]";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
        server.createContext("/LabelApp/LabelAppVersion.json", exchange -> send(exchange, 200, json.getBytes("UTF-8"), 0));
        server.createContext("/LabelApp/GPLabelPro.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null) {
                send(exchange, 200, apk, 0);
                return;
            }
            // E.g. "bytes=99000-199999" gives start 99000 and end min(199999, 100002) = 100002.
            // That sends 1003 bytes with Content-Range "bytes 99000-100002/100003".
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Math.min(Integer.parseInt(bounds[1]), apk.length - 1);
            byte[] part = java.util.Arrays.copyOfRange(apk, start, end + 1);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + apk.length);
            // A broken part of 1003 bytes sends only 502, while the headers still promise 1003.
            send(exchange, 206, part, broken ? part.length / 2 : 0);
        });
        server.start();
    }

    /** Sends body with its full length announced, leaving off its last missing bytes. */
    private static void send(HttpExchange exchange, int code, byte[] body, int missing) throws IOException {
        // A nonzero length fixes Content-Length, so closing after fewer bytes leaves the client
        // short of what was announced.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body, 0, body.length - missing);
        out.flush();
        exchange.close();
    }

    /** Starts the app and waits for the update dialog of its welcome screen. */
    private AlertDialog updateDialog() {
        AppRun.app();
        // Creates the download folder in Robolectric's external storage, so the apk has somewhere
        // to go.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Kept in the field so tests can pause, stop and restart the same welcome screen.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        return shownUpdateDialog();
    }

    /** Waits for the welcome screen's update dialog. */
    private static AlertDialog shownUpdateDialog() {
        long end = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            AppRun.sleep(50);
            // Advancing the looper lets the update check's result reach the main thread and show
            // the dialog.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the update dialog shows", dialog);
        // The title tells the update dialog apart from any other alert.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_find_new_version),
                shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** The next screen the welcome screen starts (the editor, or the install-permission screen). */
    private static Intent nextScreen() {
        Intent next = AppRun.welcome(null);
        assertNotNull("a next screen starts", next);
        return next;
    }

    /** Waits until no part of the download runs any more. */
    private static void downloadEnded() {
        long end = System.currentTimeMillis() + 20000;
        // Looks for threads in DownloadTask or any of its nested classes, giving up after 20
        // seconds.
        while (AppRun.running(DownloadTask.class) && System.currentTimeMillis() < end) {
            AppRun.sleep(50);
        }
    }

    private static File downloaded() {
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                "GPLabelPro.apk");
    }
}
