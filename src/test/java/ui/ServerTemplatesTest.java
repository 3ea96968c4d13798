package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handset.GPLabelPro.R;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.PrinterParameter;
import ui.codescan.activity.CaptureActivity;
import utils.FilePaths;
import utils.PrinterUtil;

/**
 * Templates on the server: an FTP server on loopback (the accounts of res/raw/ftp_settings.properties)
 * holding two categories with templates made here; browse, search, download, scan to download, upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTemplatesTest {

    /**
     * The two category folders on the server; the upload test expects exactly these two in its
     * folder dialog.
     */
    private static final String JEWELLERY = "珠宝专用模板";
    private static final String SHOP = "商超标签模板";
    /** A template that a QR code names (a fixed name, so the code drawn is always the same). */
    private static final String SCANNED = "SCshelf4711";

    /**
     * A fresh temporary FTP home per test, so files one test adds or deletes, such as pear@2 or
     * the SCANNED preview, never reach another.
     */
    private File root;
    private FtpServer ftp;

    @Before
    public void startServer() throws Exception {
        // Starting the app first gives template() the application context and dedicated folder
        // that its save goes through.
        AppRun.app();
        root = Files.createTempDirectory("ftp-root").toFile();
        template(new File(root, JEWELLERY), "ring@1", "ring");
        template(new File(root, JEWELLERY), "chain@2", "chain");
        template(new File(root, SHOP), SCANNED, "shelf");
        // A subfolder inside the shop category, which the cloud list shows as a row named "fruit
        // label" beside the templates.
        template(new File(root, SHOP + "/fruit label"), "apple@1", "apple");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port, account names and password must agree with the app's FTP settings, or every job
        // ends in the network message.
        listener.setPort(2121);
        factory.addListener("default", listener.createListener());
        for (String name : new String[]{"labels", "labelsen"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword("labels");
            user.setHomeDirectory(root.getPath());
            // Write permission lets the upload test store its plist and png.
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
        }
        ftp = factory.createServer();
        ftp.start();
    }

    @After
    public void stopServer() {
        // The null check covers a startServer that failed before the server was created.
        if (ftp != null) {
            ftp.stop();
        }
    }

    /** A TSC template holding one text, written by the app's own save, with its preview. */
    private static void template(File dir, String name, String text) throws Exception {
        // Builds a default TSC label holding one text unit and saves it through the app under a
        // fixed name, then moves the file into the server folder, so every server template has
        // exactly the app's own format; the png is three arbitrary bytes that only need to exist
        // to be downloaded.
        PrinterParameter label = PrinterUtil.createDefaultTscParameter(RuntimeEnvironment.getApplication());
        label.addUnit(PrinterUtil.createTextUnit(text, 24, 0, "TSS24.BF2", 8, 8, 1, 1, 3, false, 0));
        PrinterUtil.saveTscParameter(RuntimeEnvironment.getApplication(), label, "made-here.plist", true);
        dir.mkdirs();
        Files.move(new File(FilePaths.dedicatedDir, "made-here.plist").toPath(), new File(dir, name + ".plist").toPath());
        Files.write(new File(dir, name + ".png").toPath(), new byte[]{1, 2, 3});
    }

    private static void waitFor(BooleanSupplier done) {
        // Deadline of 20 s; the final assert turns a timeout into a failure rather than a silent
        // pass.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real sleep lets work outside the main looper progress, and idling then handles
            // whatever it posted back.
            AppRun.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> names(ListView list) {
        return names(list, R.id.file_name);
    }

    /** The names the list's rows show in their view textId. */
    private static List<String> names(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so the names
            // are read even for rows not laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static boolean refreshing(TemplateActivity templates) {
        return ((SwipeRefreshLayout) templates.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** Waits until the cloud list has been fetched and shows names. */
    private static void listed(TemplateActivity templates, String... names) {
        ListView files = templates.findViewById(R.id.add_list);
        // Both conditions together: the refresh spinner off and exactly these names in this order,
        // so a half-filled list does not pass.
        waitFor(() -> !refreshing(templates) && names(files).equals(Arrays.asList(names)));
    }

    private static TemplateActivity openTemplates(MainActivity editor) {
        editor.findViewById(R.id.template).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TemplateActivity.class, open).setup().get();
    }

    @Test
    public void browseSearchAndDownloadOpensTheTemplateInTheEditor() throws Exception {
        ActivityController<MainActivity> controller = AppRun.editorController();
        TemplateActivity templates = openTemplates(controller.get());
        templates.findViewById(R.id.add).performClick();
        ListView files = templates.findViewById(R.id.add_list);
        // Opening the cloud list shows the first category, JEWELLERY, whose templates are ring@1
        // and chain@2.
        listed(templates, "ring@1", "chain@2");

        EditText keyword = templates.findViewById(R.id.search_keyword);
        keyword.setText("chain");
        templates.findViewById(R.id.start_search).performClick();
        // The search keeps only matching rows; clearing the keyword brings both back without
        // pressing search again.
        assertEquals(Arrays.asList("chain@2"), names(files));
        keyword.setText("");
        assertEquals(2, files.getAdapter().getCount());

        ListView categories = templates.findViewById(R.id.temp_type);
        // Category 1 is the shop folder.
        shadowOf(categories).performItemClick(1);
        // While the category loads, the list view keeps hold of the rows its adapter gives.
        for (int i = 0; i < 40 && files.getCount() == files.getAdapter().getCount(); i++) {
            // Spends up to 40 x 25 ms = 1 s watching the list view's count against its adapter's
            // while the category loads; the loop leaves early only if they differ, and the assert
            // then fails.
            AppRun.sleep(25);
        }
        assertEquals(files.getCount(), files.getAdapter().getCount());
        // The shop folder lists SCANNED and the "fruit label" subfolder row; clicking that row
        // opens the subfolder.
        waitFor(() -> !refreshing(templates) && names(files).contains("fruit label"));
        shadowOf(files).performItemClick(names(files).indexOf("fruit label"));
        listed(templates, "apple@1");
        // A file added on the server after listing appears only after a pull-to-refresh; the
        // spinner is set by hand like the gesture, and listed waits for it to clear.
        new File(root, SHOP + "/fruit label/pear@2.plist").createNewFile();
        ((SwipeRefreshLayout) templates.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        templates.onRefresh();          // pulled down: the folder is listed again
        listed(templates, "apple@1", "pear@2");

        // Clicking a template downloads its plist into FilePaths.dedicatedDir and starts an
        // activity that carries its name in the NAME extra.
        shadowOf(files).performItemClick(0);
        ShadowActivity shadow = shadowOf(templates);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent load = shadow.getNextStartedActivity();
        assertEquals("apple@1", load.getStringExtra("NAME"));
        assertTrue(new File(FilePaths.dedicatedDir, "apple@1.plist").exists());
        // Handing that intent to the running editor through newIntent opens the downloaded
        // template; the 600 ms idle lets the canvas rebuild with its single text.
        controller.newIntent(load);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ViewGroup canvas = controller.get().findViewById(R.id.layout);
        assertEquals(1, canvas.getChildCount());
        assertEquals("apple", ((TextView) canvas.getChildAt(0)).getText().toString());
    }

    @Test
    public void aScannedQrCodeDownloadsTheTemplateFirstInTheLocalList() throws Exception {
        TemplateActivity templates = openTemplates(AppRun.editor());
        templates.findViewById(R.id.scan_search_template).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(templates).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // A registered camera gives CaptureActivity one to open, and the preview size is set to
        // 240 to match the 240x240 frame.
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        Camera camera = (Camera) org.robolectric.util.ReflectionHelpers.getField(capture.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame(SCANNED, 240));
        // Decoding the code finishes the scanner with RESULT_OK.
        assertTrue(capture.get().isFinishing());
        ShadowActivity captured = shadowOf(capture.get());
        assertEquals(Activity.RESULT_OK, captured.getResultCode());

        // Forwarding the result makes TemplateActivity download the named template; the toast
        // marks completion, and the template must head the local list.
        shadowOf(templates).receiveResult(scan.intent, Activity.RESULT_OK, captured.getResultIntent());
        waitFor(() -> templates.getString(R.string.str_is_download_to_local).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FilePaths.dedicatedDir, SCANNED + ".plist").exists());
        ListView local = templates.findViewById(R.id.loacl_list);
        assertEquals(SCANNED, ((model.Template) local.getAdapter().getItem(0)).getName());
    }

    /** A camera preview frame (NV21) showing a QR code of text. */
    private static byte[] frame(String text, int size) throws Exception {
        // Luma is 0 for dark modules and 255 for light, with chroma left at 128; for size 240 that
        // is 240 * 240 = 57600 luma bytes plus 28800 chroma bytes.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void uploadPutsPlistAndPngInTheChosenFolderAndPostsThePng() throws Exception {
        List<String> posted = new ArrayList<>();
        // A local HTTP server records request paths and answers 200 with no body (length -1), so
        // the test can see the preview post to /php/uploadImage.php.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
        http.createContext("/", exchange -> {
            posted.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            MainActivity editor = AppRun.editor();
            ShadowActivity shadow = shadowOf(editor);
            // Adds one text unit through the text option's result so there is a label to upload.
            editor.findViewById(R.id.main_option_text_button).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra("text", "upload me").putExtra("size", 24).putExtra("is_excel", false));
            editor.findViewById(R.id.main_option_save_read_button).performClick();
            AlertDialog saveRead = ShadowAlertDialog.getLatestAlertDialog();
            // Item 2 of the save/read dialog is the upload; a different latest dialog means the
            // folder list has arrived.
            shadowOf(saveRead).clickOnItem(2);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != saveRead);
            AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
            ListView folderList = (ListView) shadowOf(folders).getView();
            List<String> shown = names(folderList, R.id.UploadFileName);
            Collections.sort(shown);
            // Sorted so the check does not depend on the order in which the folders are listed.
            assertEquals(Arrays.asList(SHOP, JEWELLERY), shown);
            shadowOf(folderList).performItemClick(names(folderList, R.id.UploadFileName).indexOf(SHOP));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != folders);
            AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText name = ((android.support.design.widget.TextInputLayout) nameDialog
                    .findViewById(R.id.til_input_save_name)).getEditText();
            // The name field comes prefilled in the name@number form, and the test replaces it
            // with SCupload@3.
            assertTrue(name.getText().toString(), name.getText().toString().contains("商超标签@"));
            name.setText("SCupload@3");
            nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for both the png on the FTP server and the HTTP post; then the plist is
            // checked and the success toast awaited.
            waitFor(() -> new File(root, SHOP + "/SCupload@3.png").exists() && posted.contains("/php/uploadImage.php"));
            assertTrue(new File(root, SHOP + "/SCupload@3.plist").exists());
            waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopping in finally frees port 8082 even when an assert fails.
            http.stop(0);
        }
    }

    @Test
    public void closingTheScreenBeforeTheCloudListOrAScannedTemplateArrivesEndsQuietly() {
        MainActivity editor = AppRun.editor();
        // Two jobs on fresh screens: job 0 fetches the cloud list, job 1 hands back a scanned
        // template name as the scanner's result extra.
        for (int job = 0; job < 2; job++) {
            editor.findViewById(R.id.template).performClick();
            ActivityController<TemplateActivity> screen = Robolectric.buildActivity(TemplateActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            TemplateActivity templates = screen.get();
            if (job == 0) {
                templates.findViewById(R.id.add).performClick();
            } else {
                templates.findViewById(R.id.scan_search_template).performClick();
                shadowOf(templates).receiveResult(shadowOf(templates).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, new Intent().putExtra("result", SCANNED));
            }
            AppRun.sleep(1500);         // fetched, but not yet handed over when the screen closes
            templates.finish();
            // Finishing and destroying the screen while the fetch is in flight, then idling, must
            // not throw once the result arrives; the scanned download still completes, as the file
            // check after the loop shows.
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(new File(FilePaths.dedicatedDir, SCANNED + ".plist").exists());
    }

    @Test
    public void withTheServerDownEachJobEndsInTheNetworkMessage() throws Exception {
        // With the FTP server stopped, the cloud list must end in str_date_fail with an empty
        // list, and a scanned name in str_not_find_template.
        ftp.stop();
        TemplateActivity templates = openTemplates(AppRun.editor());
        templates.findViewById(R.id.add).performClick();
        waitFor(() -> templates.getString(R.string.str_date_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) templates.findViewById(R.id.add_list)).getAdapter().getCount());

        templates.findViewById(R.id.scan_search_template).performClick();
        shadowOf(templates).receiveResult(shadowOf(templates).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("result", "SCgone"));
        waitFor(() -> templates.getString(R.string.str_not_find_template).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTemplateWhosePreviewFailsToDownloadIsNotReportedDownloaded() throws Exception {
        // Deleting only the png leaves the plist on the server; the scan must still end in
        // str_not_find_template rather than a download.
        assertTrue(new File(root, SHOP + "/" + SCANNED + ".png").delete());
        TemplateActivity templates = openTemplates(AppRun.editor());
        templates.findViewById(R.id.scan_search_template).performClick();
        shadowOf(templates).receiveResult(shadowOf(templates).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("result", SCANNED));
        waitFor(() -> templates.getString(R.string.str_not_find_template).equals(ShadowToast.getTextOfLatestToast()));
    }
}
