/*
 * Exercises templates kept on the device. A label built through the editor's result handlers is
 * saved under a name as a plist, a PNG preview and a table file. The canvas is then cleared, and
 * the template is reopened from TemplateActivity's local list and compared item by item. Other
 * tests cover refused names, the overwrite prompt, share and delete from the long-press menu, and
 * copying the default template after the first print. They also cover a plist with an unknown unit
 * kind and a template background fetched from a local HTTP server. Editor state is static, so
 * helpers idle the main looper before the next step reads the canvas.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.graphics.drawable.BitmapDrawable;

import com.gprinter.service.GpPrintService;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import model.PrinterParameter;
import model.UnitEntity;
import ui.control.GuideState;
import ui.view.ScaleTableView;
import utils.FilePaths;
import utils.PrinterUtil;

/** Templates on this device: save a label, reset the canvas, open it again from the template list; delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalTemplatesTest {

    /**
     * Runs the main-looper tasks due within ms milliseconds, so posted work such as dialogs and
     * canvas reloads finishes before the test reads the result.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Adds a text, a barcode, a rectangle and a table as the editor's controls do, and places them. */
    private static void buildLabel(MainActivity editor) {
        // The editing activities are never started. Each result goes straight to the editor with
        // the extras those activities return, so only the editor's result handling runs.
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.main_option_text_button).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("text", "Apple 3.50").putExtra("size", 24).putExtra("style", 0).putExtra("is_excel", false));
        editor.findViewById(R.id.bar_code).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("qr_text", "6901234567892").putExtra("type", 0).putExtra("Recursion", false)
                .putExtra("recursion_num", -1).putExtra("is_excel", false));
        editor.findViewById(R.id.square).performClick();
        // The square button opens a size dialog; 120 by 60 are typed before its positive button
        // adds the rectangle.
        AlertDialog square = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) square.findViewById(R.id.width)).setText("120");
        ((EditText) square.findViewById(R.id.height)).setText("60");
        square.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        editor.findViewById(R.id.tableView).performClick();
        idle(100);
        ViewGroup canvas = editor.findViewById(R.id.layout);
        ((ScaleTableView) canvas.getChildAt(3)).setCellText(0, 0, "shelf A");
        // Item i goes to (20 + 40i, 10 + 60i): 20,10, then 60,70, 100,130 and 140,190, the places
        // the first test expects.
        for (int i = 0; i < canvas.getChildCount(); i++) {   // dragged to their places
            canvas.getChildAt(i).setX(20 + 40 * i);
            canvas.getChildAt(i).setY(10 + 60 * i);
        }
    }

    /** save/read → save → the name dialog, answered with name. */
    static void save(MainActivity editor, String name) {
        editor.findViewById(R.id.main_option_save_read_button).performClick();
        // Item 0 of the save/read menu is save; the name dialog then becomes the latest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) nameDialog.findViewById(R.id.til_input_save_name)).getEditText().setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Resets the editor to a blank label, then opens the template name from the local list. */
    static void resetAndOpen(ActivityController<MainActivity> controller, String name) {
        MainActivity editor = controller.get();
        // The recovery button clears the canvas. The 600 ms idle lets the reset finish, and the
        // empty canvas is asserted so the later comparison cannot pass on leftover views.
        editor.findViewById(R.id.main_option_recovery_button).performClick();
        idle(600);
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.layout)).getChildCount());

        editor.findViewById(R.id.template).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class, open).setup().get();
        ListView list = templates.findViewById(R.id.loacl_list);
        // populateItems creates the row views so the shadow can click one by position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row(list, name));
        // The list answers a click by starting MainActivity with the template's intent. The intent
        // goes through the controller's newIntent so the same editor instance loads it.
        Intent load = shadowOf(templates).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), load.getComponent().getClassName());
        controller.newIntent(load);
        idle(600);
    }

    /** Each item on the canvas: kind, content and place. */
    private static List<String> describe(ViewGroup canvas) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            View v = canvas.getChildAt(i);
            // Content is read by view type: the text, the first table cell, or an image view's
            // barcode number; any other view gives an empty string. A null content prints as
            // "null", as the rectangle's does.
            String content = v instanceof TextView ? ((TextView) v).getText().toString()
                    : v instanceof ScaleTableView ? ((ScaleTableView) v).getTableList().get(0).content
                    : v instanceof ui.view.ScalableImageView ? ((ui.view.ScalableImageView) v).getBarcodeNumber() : "";
            // Each line joins tag, content and rounded position, so a reopened label matches only
            // if kind, content and place all survive.
            items.add(v.getTag() + " " + content + " @" + Math.round(v.getX()) + "," + Math.round(v.getY()));
        }
        return items;
    }

    /** The row of the local list that shows the template name. */
    private static int row(ListView list, String name) {
        // Rows are matched by template name rather than position, because earlier saves can also
        // be listed. A missing name fails the test at once.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((model.Template) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void labelSavedUnderANameWithAnAtSignOpensFromTheTemplateListWithTheSameItems() throws Exception {
        // The controller is kept so the reload can reach the same editor through newIntent.
        ActivityController<MainActivity> controller = AppRun.editorController();
        MainActivity editor = controller.get();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        buildLabel(editor);
        List<String> before = describe(canvas);
        assertEquals(Arrays.asList("TEXT Apple 3.50 @20,10", "BARCODE 6901234567892 @60,70", "GRAPH null @100,130",
                "TABLE shelf A @140,190"), before);

        // An at-sign in the name must survive into both file names.
        save(editor, "K@1");
        File plist = new File(FilePaths.dedicatedDir, "K@1.plist");
        assertTrue(plist.exists());
        assertTrue(new File(FilePaths.dedicatedDir, "K@1.png").exists());
        // The plist is read back with the app's loader. Units keep the order they were added in,
        // and the fourth, the table, names its own file in tableDir.
        PrinterParameter saved = PrinterUtil.loadTscParameter(editor, plist.getPath());
        List<String> names = new ArrayList<>();
        for (UnitEntity unit : saved.getUnit()) {
            names.add(unit.getName());
        }
        assertEquals("[TEXT, BARCODE, GRAPH, TABLE]", names.toString());
        String xml = new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("Apple 3.50") && xml.contains("6901234567892"));
        File tableFile = new File(FilePaths.tableDir, saved.getUnit().get(3).getTableFileName());
        assertTrue(tableFile.exists());

        resetAndOpen(controller, "K@1");
        // The same four lines as before saving: kind, content and place all come back.
        assertEquals(before, describe(canvas));
        AppRun.screenshot(editor, "template-shelf-1");
    }

    @Test
    public void anEmptyNameIsRefusedAndDeleteRemovesPlistPngAndTableFiles() throws Exception {
        MainActivity editor = AppRun.editor();
        buildLabel(editor);
        // An empty name is refused with a toast and no file named only by the extension is
        // written. The name with a slash must not create a directory.
        save(editor, "");
        assertEquals(editor.getString(R.string.str_save_file_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FilePaths.dedicatedDir, ".plist").exists());
        save(editor, "a/b");
        assertFalse(new File(FilePaths.dedicatedDir, "a").exists());

        // pear-0 is saved first. Deleting pear-0.5kg, whose name starts with pear-0, must then
        // leave pear-0's preview in place.
        save(editor, "pear-0");
        save(editor, "pear-0.5kg");
        File plist = new File(FilePaths.dedicatedDir, "pear-0.5kg.plist");
        save(editor, "pear-0.5kg");         // the name exists: the code asks before overwriting
        assertEquals(editor.getString(R.string.str_file_cover),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The overwrite prompt is left unanswered. The table file name is read from the plist now,
        // because deletion removes both.
        String table = PrinterUtil.readTableFileNames(editor, plist.getPath()).get(0);
        // A receipt (ESC) template is saved next to the label ones so the loop below can check the
        // list leaves it out.
        PrinterUtil.saveEscParameter(editor, PrinterUtil.createDefaultEscParameter(editor), "receipt-1.plist", true);
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class,
                new Intent().putExtra("tag", 100)).setup().get();
        ListView list = templates.findViewById(R.id.loacl_list);
        shadowOf(list).populateItems();
        int row = row(list, "pear-0.5kg");
        for (int i = 0; i < list.getCount(); i++) {   // a template of the other printer type is not offered
            assertFalse("receipt-1".equals(((model.Template) list.getItemAtPosition(i)).getName()));
        }
        // The long-press listener is called directly with row as both position and id. Menu item 1
        // shares the template as ACTION_SEND with a stream extra.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Item 0 of the same menu deletes after a confirm. Afterwards the plist, the preview and
        // the table file named in the plist must all be gone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(plist.exists());
        assertFalse(new File(FilePaths.dedicatedDir, "pear-0.5kg.png").exists());
        assertTrue("another template's preview stays", new File(FilePaths.dedicatedDir, "pear-0.png").exists());
        assertFalse(new File(FilePaths.tableDir, table).exists());
    }

    @Test
    public void theFirstSuccessfulPrintCopiesTheDefaultTemplates() throws Exception {
        MainActivity editor = AppRun.editor();
        // Port 1 is opened to the loopback address so a printer connection exists when the print
        // response arrives.
        MainActivity.printerService.openPort(1, GpPrintService.PORT_ETHERNET, "127.0.0.1", 9100);  // a label printer
        idle(100);
        GuideState.loadChecks();   // a new user whose guide has reached the first print
        // These step keys are all marked shown before the guide hint is drawn on the canvas.
        for (String step : new String[]{"first_in", "first_click_bluetooth", "first_con_bluetooth",
                "first_bluetooth_connected", "first_connected_back", "first_setting", "first_setting_printType",
                "first_setting_receipt_width", "first_setting_label_size", "first_setting_label_width",
                "first_setting_back", "first_click_text", "first_text", "first_click_code", "first_click_barcode",
                "first_barcode"}) {
            GuideState.markShown(step);
        }
        editor.showGuideStep(editor.findViewById(R.id.layout));   // the guide's hint at the print step
        // LABEL_RESPONSE is the printer's answer to a print. With the guide at the print step, it
        // brings up the congratulations dialog.
        editor.sendBroadcast(new Intent(GpPrintService.LABEL_RESPONSE));
        idle(100);
        AlertDialog congratulations = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.Congratulations), shadowOf(congratulations).getTitle().toString());
        congratulations.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming writes the default template into dedicatedDir under a fixed name, with TSC as
        // its printer type and a PNG preview.
        File plist = new File(FilePaths.dedicatedDir, "20mmx10mm Default Label @1.plist");
        assertEquals("TSC", PrinterUtil.readPrinterType(plist.getPath()));
        assertTrue(new File(FilePaths.dedicatedDir, "20mmx10mm Default Label @1.png").exists());
        // Guide state and port 1 are static, so they are reset here for the tests that follow.
        GuideState.reset();
        MainActivity.printerService.closePort(1);
    }

    @Test
    public void aTemplateTheLoaderCannotReadOpensAsABlankLabel() throws Exception {
        ActivityController<MainActivity> controller = AppRun.editorController();
        MainActivity editor = controller.get();
        PrinterParameter label = PrinterUtil.createDefaultTscParameter(editor);
        label.addUnit(PrinterUtil.createGraphUnit(100, 120, 0, 4, 0, 0));
        PrinterUtil.saveTscParameter(editor, label, "odd.plist", true);
        File plist = new File(FilePaths.dedicatedDir, "odd.plist");
        String xml = new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
        // a unit of a kind this version does not know
        Files.write(plist.toPath(), xml.replace("<string>GRAPH</string>", "<string>ARROW</string>").getBytes(StandardCharsets.UTF_8));
        // The load intent carries what the editor reads to open a template: from_model, type TSC,
        // the name and the plist path.
        controller.newIntent(new Intent(editor, MainActivity.class).putExtra("from_model", true).putExtra("type", "TSC")
                .putExtra("NAME", "odd").putExtra("fileName", plist.getPath()));
        idle(600);
        // The loader drops the whole template, not only the unknown unit: the canvas and the
        // static parameter both end with no units.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.layout)).getChildCount());
        assertEquals(0, MainActivity.printerParameter.getUnit().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)   // NATIVE's BitmapFactory.decodeFile needs java.io opened to Robolectric
    public void aTemplatesBackgroundIsFetchedOnceThenReadLocallyAndAServerDownEndsInTheMessage() throws Exception {
        ActivityController<MainActivity> controller = AppRun.editorController();
        MainActivity editor = controller.get();
        PrinterParameter label = PrinterUtil.createDefaultTscParameter(editor);
        // The background is named by file only. The editor looks for it in cropDir and otherwise
        // downloads it from the server path checked below.
        label.setBackground("shelf-bg.png");
        PrinterUtil.saveTscParameter(editor, label, "with-bg.plist", true);
        Intent open = new Intent(editor, MainActivity.class).putExtra("from_model", true).putExtra("type", "TSC")
                .putExtra("NAME", "with-bg").putExtra("fileName", FilePaths.dedicatedDir + "/with-bg.plist");
        View canvas = editor.findViewById(R.id.layout);

        controller.newIntent(open);      // no server: tried 3 times, then the code's message
        String notThere = editor.getString(R.string.str_image_not_exist);
        // waitFor polls for up to 20 seconds of real time while idling, since the repeated
        // attempts do not finish within one idle.
        PrintTest.waitFor(() -> notThere.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notThere, ShadowToast.getTextOfLatestToast());

        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
        server.createContext("/template/background/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            controller.newIntent(open);
            File local = new File(FilePaths.cropDir, label.getBackground());
            // The download is done once the file appears in cropDir. Exactly one request, for this
            // background's name, must have been made.
            PrintTest.waitFor(local::exists);
            assertEquals(Arrays.asList("/template/background/" + label.getBackground()), asked);
            assertTrue(local.exists());
            assertTrue(canvas.getBackground() instanceof BitmapDrawable);

            // With the file now local, reopening makes no request, and the canvas background is
            // the 8-pixel-wide image read from disk.
            controller.newIntent(open);  // now read from the local file
            idle(600);
            assertEquals(1, asked.size());
            assertEquals(8, ((BitmapDrawable) canvas.getBackground()).getBitmap().getWidth());
        } finally {
            // The server is stopped even when an assertion fails, so port 8082 is free for later
            // runs.
            server.stop(0);
        }
    }
}

