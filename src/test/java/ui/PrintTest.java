/*
 * Drives printing end to end in the editor. A Bluetooth printer is paired and connected, label
 * settings and controls are added through the real screens, and the copies dialog starts a print
 * whose bytes land in GpPrintService.outputFile. Tests read that file as TSPL text and compare its
 * lines and BITMAP data with what buildLabelCommand and createCanvasBitmap give, both called by
 * reflection. Helpers run in order: startWithPairedPrinter, connect, settings and controls, then
 * print; other tests in the package reuse them.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gprinter.command.LabelCommand;
import com.gprinter.service.GpPrintService;
import com.handset.GPLabelPro.R;

import org.apache.commons.lang.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import db.SettingsDatabaseHelper;
import ui.view.DragTextView;
import utils.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {

    @Test
    public void printsTextAndBarcodeWithTheLabelSettingsAtTwoCopies() throws Exception {
        MainActivity editor = startWithPairedPrinter();
        connect(editor);
        setLabel(editor, "40", "30", "3", "9");
        addText(editor, "Hello", null);
        addBarcode(editor, "ABC123");

        // Two copies of a 40 by 30 mm label at 8 dots per mm. The bitmap is 320 dots wide, which
        // is 40 bytes per row, and 240 rows high, hence BITMAP 0,0,40,240.
        String tspl = print(editor, "2", 1);
        // head is the text up to just past the first BITMAP header. It is used only as the failure
        // message, so the raw bitmap bytes do not fill the report.
        String head = tspl.substring(0, tspl.indexOf("BITMAP") + 20);
        assertTrue(head, tspl.contains("SIZE 40 mm,30 mm\r\n"));
        assertTrue(head, tspl.contains("GAP 3 mm,0 mm\r\n"));
        assertTrue(head, tspl.contains("DENSITY 9\r\n"));
        assertTrue(head, tspl.contains("BITMAP 0,0,40,240,0,"));
        assertTrue("the BITMAP is the label on the canvas", tspl.contains("BITMAP " + bitmapLine(editor) + "\r\n"));
        // PRINT 1,2 prints one set of two copies, and it must be the file's last line.
        assertTrue(head, tspl.endsWith("PRINT 1,2\r\n"));
    }

    @Test
    public void serialTextPrintsThreeLabelsNumberedOneTwoThree() throws Exception {
        MainActivity editor = startWithPairedPrinter();
        connect(editor);
        // Serial text starts at 1 with step 1, so three labels print 1, 2 and 3, and the canvas
        // afterwards shows 4.
        addText(editor, "1", "1");

        String tspl = print(editor, "3", 3);
        // Splitting on BITMAP gives the header before the first bitmap plus one piece per label,
        // so three labels make four pieces.
        String[] jobs = tspl.split("BITMAP ");
        assertEquals(4, jobs.length);
        DragTextView text = (DragTextView) ((ViewGroup) editor.findViewById(R.id.layout)).getChildAt(0);
        assertEquals("4", text.getText().toString());
        assertEquals("the unit holds what the label shows", "4", MainActivity.printerParameter.getUnit().get(0).getContent());
        String previous = null;
        for (int n = 1; n <= 3; n++) {
            int end = jobs[n].indexOf("\r\nPRINT 1,1\r\n");
            assertTrue("label " + n + " printed once", end > 0);
            // For each label the canvas text is set back to n and its bitmap rebuilt, and that
            // must equal the printed one. Each label must also differ from the one before, which
            // proves the number changed between jobs.
            text.setText(String.valueOf(n));
            idle();
            String label = jobs[n].substring(0, end);
            assertTrue("label " + n + " shows " + n, bitmapLine(editor).equals(label));
            assertFalse("label " + n + " differs from the one before", label.equals(previous));
            previous = label;
        }
    }

    @Test
    public void anOffsetBeyondMinusFiveIsRefusedInTheCopiesDialog() {
        MainActivity editor = startWithPairedPrinter();
        connect(editor);
        editor.findViewById(R.id.main_tab).performClick();
        idle();
        EditText offset = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.left_right_values);
        // An offset of -12 is refused as soon as it is typed: a toast shows and the field is reset
        // to 0.
        offset.setText("-12");
        assertEquals(editor.getString(R.string.str_offset), ShadowToast.getTextOfLatestToast());
        assertEquals("0", offset.getText().toString());
    }

    @Test
    public void responseModePrintsEachCopyOnceThePrinterAnswers() throws Exception {
        MainActivity editor = startWithPairedPrinter();
        connect(editor);
        editor.findViewById(R.id.custom).performClick();
        ActivityController<CustomActivity> custom = follow(CustomActivity.class);
        // Item 0 of the response-mode dialog is chosen. Leaving the screen hands the editor a new
        // intent, which the test delivers and then idles for.
        custom.get().findViewById(R.id.ll_open_response_mode).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        custom.get().onBackPressed();
        custom.pause().stop().destroy();
        editor.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        addText(editor, "Hello", null);

        // In response mode each copy is a job of its own, so splitting on CLS then BITMAP gives
        // one leading piece plus one per copy: four for three copies.
        String[] jobs = print(editor, "3", 3).split("\r\nCLS\r\nBITMAP ");
        assertEquals(4, jobs.length);
        for (int n = 1; n <= 3; n++) {
            assertTrue("copy " + n + " is a job of its own", jobs[n].contains("\r\nPRINT 1,1\r\n"));
        }
    }

    @Test
    public void receiptPrinterTakesTheEscPathAndAsksForTheRightModel() throws Exception {
        // This address is marked as a receipt printer before pairing, so the editor treats it as
        // an ESC printer.
        GpPrintService.setCommandType("00:11:22:33:44:66", GpPrintService.COMMAND_RECEIPT);
        MainActivity editor = startWithPairedPrinter("00:11:22:33:44:66");
        connect(editor);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        addText(editor, "Receipt", null);

        // The output file is deleted first, so its absence at the end proves nothing was sent once
        // the select-model toast refused the print.
        File out = GpPrintService.outputFile(editor);
        out.delete();
        editor.findViewById(R.id.main_tab).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> editor.getString(R.string.str_select_correct_print_model).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(editor.getString(R.string.str_select_correct_print_model), ShadowToast.getTextOfLatestToast());
        assertFalse(out.exists());
    }

    @Test
    public void printingWithNoPrinterAsksToConnect() throws Exception {
        MainActivity editor = startWithPairedPrinter("00:11:22:33:44:55");
        addText(editor, "Hello", null);

        editor.findViewById(R.id.main_tab).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.str_please_conn_printer), ShadowToast.getTextOfLatestToast());
        // With no printer connected, the print asks to connect and linkState stays 0.
        assertEquals(0, ((App) editor.getApplication()).linkState);
    }

    @Test
    public void labelCommandFollowsTheStoredSettings() throws Exception {
        MainActivity editor = startWithPairedPrinter();
        // Settings are written straight to the tscsetting table and to the preferences. A
        // from_setting intent then makes the editor reload them before the command is built.
        ContentValues values = new ContentValues();
        values.put("tear", 2);
        values.put("cutter", 1);
        values.put("cash", 1);
        values.put("beep", 1);
        values.put("gap", 5);
        values.put("density", 12);
        SQLiteDatabase db = new SettingsDatabaseHelper(editor).getWritableDatabase();
        db.update("tscsetting", values, null, null);
        db.close();
        editor.getSharedPreferences("gprinter_sharedprf", 0).edit().putString("b_line", "4")
                .putString("b_line_other", "2").putInt("left_right_values", 3).putInt("up_down_values", -2)
                .putInt("print_direction", 1).commit();
        editor.onNewIntent(new Intent().putExtra("from_setting", true));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);

        // Offsets are sent in dots at 8 per mm, so 3 becomes 24 and -2 becomes -16. b_line 4 with
        // b_line_other 2 gives BLINE 4 mm,2 mm.
        assertEquals("SET TEAR ON\r\nSET TEAR OFF\r\nSET CUTTER 1\r\nCASHDRAWER 0,255,255\r\nSOUND 1,500\r\n"
                + "SIZE 30 mm,40 mm\r\nSET RESPONSE ON\r\nREFERENCE 24,-16\r\nDIRECTION 0,0\r\n"
                + "BLINE 4 mm,2 mm\r\nDENSITY 12\r\nCLS\r\n", labelCommand(editor));

        // With b_line at 0 the command uses GAP instead, with the stored gap of 5.
        editor.getSharedPreferences("gprinter_sharedprf", 0).edit().putString("b_line", "0").commit();
        assertTrue(labelCommand(editor).contains("\r\nGAP 5 mm,0 mm\r\nDENSITY 12\r\n"));
    }

    static String labelCommand(MainActivity editor) throws Exception {
        // buildLabelCommand is private, so it is reached by reflection. Its command holds only
        // text lines, so US_ASCII decodes it.
        Method build = MainActivity.class.getDeclaredMethod("buildLabelCommand");
        build.setAccessible(true);
        LabelCommand command = (LabelCommand) build.invoke(editor);
        return new String(ArrayUtils.toPrimitive(command.getCommand().toArray(new Byte[0])), StandardCharsets.US_ASCII);
    }

    /**
     * Polls the condition every 50 ms while idling the main looper, for at most 20 seconds. On
     * timeout it returns quietly, and the caller's assertion reports the failure.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The BITMAP line the editor's canvas gives now, as printLabel builds it. */
    static String bitmapLine(MainActivity editor) throws Exception {
        // createCanvasBitmap is private and is called by reflection with true and a null bitmap.
        // The result is added at width 320 dots, the width of the 40 mm label.
        Method capture = MainActivity.class.getDeclaredMethod("createCanvasBitmap", boolean.class, Bitmap.class);
        capture.setAccessible(true);
        LabelCommand command = new LabelCommand();
        command.addBitmap(0, 0, 320, (Bitmap) capture.invoke(editor, true, null));
        byte[] bytes = ArrayUtils.toPrimitive(command.getCommand().toArray(new Byte[0]));
        // ISO_8859_1 maps each byte to one char, so the row data matches the printer file read the
        // same way. The leading BITMAP and the trailing CRLF are cut off.
        String line = new String(bytes, StandardCharsets.ISO_8859_1);
        return line.substring("BITMAP ".length(), line.length() - 2);
    }

    static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static MainActivity startWithPairedPrinter() {
        return startWithPairedPrinter("00:11:22:33:44:55");
    }

    /** The app started with a printer paired over Bluetooth, the guide declined. */
    static MainActivity startWithPairedPrinter(String address) {
        pair(address);
        MainActivity editor = AppRun.editor();
        idle();
        // The first dialog after start is declined with its negative button, and a further idle
        // lets it close before the caller goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return editor;
    }

    /** Bluetooth on, with the printer GP-2120TU at address paired. */
    static void pair(String address) {
        // BLUETOOTH_CONNECT is granted so the bonded devices can be read, and the printer is set
        // as the only bonded device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(address);
        shadowOf(printer).setName("GP-2120TU");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    static <T extends Activity> ActivityController<T> follow(Class<T> cls) {
        // Takes the activity the last click started, checks its class, and runs setup with that
        // same intent so its extras arrive.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** link_state, then the paired printer in PrinterConActivity's list. */
    static void connect(MainActivity editor) {
        editor.findViewById(R.id.link_state).performClick();
        ActivityController<PrinterConActivity> con = follow(PrinterConActivity.class);
        ListView list = con.get().findViewById(R.id.printer_list);
        // Row 0 is the single paired printer. Destroying PrinterConActivity afterwards returns
        // control to the editor.
        list.performItemClick(null, 0, 0);
        idle();
        con.pause().stop().destroy();
        idle();
    }

    /** custom: label size, gap and density in TscSettingFragment, saved as the screen closes. */
    static void setLabel(MainActivity editor, String width, String height, String gap, String density) {
        editor.findViewById(R.id.custom).performClick();
        ActivityController<CustomActivity> custom = follow(CustomActivity.class);
        ((EditText) custom.get().findViewById(R.id.et_label_width)).setText(width);
        ((EditText) custom.get().findViewById(R.id.et_label_height)).setText(height);
        ((EditText) custom.get().findViewById(R.id.label_gap_str)).setText(gap);
        ((EditText) custom.get().findViewById(R.id.concentration_str)).setText(density);
        // Back saves the values. The editor's restart intent is taken from the application and
        // delivered by hand, then 700 ms of idling lets the canvas take the new size.
        custom.get().onBackPressed();
        custom.pause().stop().destroy();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        editor.onNewIntent(back);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    static void addText(MainActivity editor, String text, String serialStep) {
        editor.findViewById(R.id.main_option_text_button).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        // A non-null serialStep turns on serial numbering with that step.
        if (serialStep != null) {
            edit.findViewById(R.id.text_recursion).performClick();
            ((EditText) edit.findViewById(R.id.recur_num)).setText(serialStep);
        }
        edit.findViewById(R.id.sure).performClick();
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
    }

    static void addBarcode(MainActivity editor, String code) {
        editor.findViewById(R.id.main_option_code_button).performClick();
        editor.findViewById(R.id.bar_code).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditBarCodeActivity edit = Robolectric.buildActivity(EditBarCodeActivity.class, intent).setup().get();
        ((Spinner) edit.findViewById(R.id.sp_type)).setSelection(5);
        idle();
        ((EditText) edit.findViewById(R.id.edit)).setText(code);
        edit.findViewById(R.id.sure).performClick();
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
    }

    /**
     * main_tab, the copies dialog; waits until the printer file holds {@code jobs} PRINT lines
     * and the print thread has ended.
     */
    static String print(MainActivity editor, String copies, int jobs) throws Exception {
        File out = GpPrintService.outputFile(editor);
        out.delete();
        editor.findViewById(R.id.main_tab).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_copies)).setText(copies);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Splitting on CRLF then PRINT with limit -1 gives one more piece than there are PRINT
        // lines. So more than jobs pieces means every job has been written.
        waitFor(() -> printed(out).split("\r\nPRINT ", -1).length > jobs && !AppRun.running(MainActivity.class));
        idle();
        return printed(out);
    }

    private static String printed(File out) {
        try {
            // A missing file reads as empty, so waitFor keeps polling. ISO_8859_1 keeps each
            // bitmap byte as one char.
            return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
