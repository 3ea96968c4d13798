/*
 * Drives the label editor through its code panel in Robolectric and checks each barcode, QR code
 * and PDF417 code twice. It checks the bitmap the editor draws, read back with zxing, and the
 * UnitEntity appended to the static MainActivity.printerParameter. Robolectric records started
 * activities instead of launching them, so openCodeScreen builds the EditBarCodeActivity from the
 * captured intent, fill or typeKeys enter the code, and receiveResult hands the screen's result
 * back to the editor. Each step ends with idle, because spinner callbacks, dialogs and redraws are
 * posted to the paused main looper. The same flow covers the double-tap edit dialogs, the
 * BarTypeActivity type screen and templates saved and reopened.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.UnitEntity;
import ui.view.ScalableImageView;

/** Issue 7: barcodes, QR codes and PDF417 on the label, added, edited and refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeTest {

    /**
     * Positions in the type spinners of the code screen and the edit dialog, and in the type
     * screen's list. Position 5 is the "CODE-128" entry, as the edit-dialog test asserts, and
     * position 1 yields the code type "EAN13".
     */
    private static final int EAN_13 = 1;
    private static final int CODE_128 = 5;

    /**
     * Runs every task queued on the paused main looper, so posted UI work has happened before the
     * next assertion. Without it, selections, dialogs and redraws stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the code panel's button (bar_code, qr_code, pdf_417) and returns the code screen. */
    private static Activity openCodeScreen(MainActivity editor, int button) {
        // The panel's toggle is clicked only while the panel is hidden, so the helper can run
        // several times in one test and still reach the panel's buttons.
        if (editor.findViewById(R.id.code).getVisibility() != View.VISIBLE) {
            editor.findViewById(R.id.main_option_code_button).performClick();
        }
        editor.findViewById(button).performClick();
        idle();
        // Taking the next started-for-result intent also removes it from the shadow's queue, so
        // each call sees the screen its own click started. The class check fails at once if the
        // button opened anything else.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(EditBarCodeActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, so its views exist and
        // its listeners are bound before the helpers touch them.
        return Robolectric.buildActivity(EditBarCodeActivity.class, started).setup().get();
    }

    /** Picks the type (for barcodes), types the content and presses sure. */
    private static void fill(Activity screen, int type, String content) {
        // A negative type skips the spinner; the tests pass -1 for QR and PDF417, whose screens
        // are used without choosing a type.
        if (type >= 0) {
            ((Spinner) screen.findViewById(R.id.sp_type)).setSelection(type);
            // The spinner's selection callback is posted, so the looper is drained before the
            // content is set and the chosen type applies first.
            idle();
        }
        ((EditText) screen.findViewById(R.id.edit)).setText(content);
        // setText above bypasses the field's key handling. Sure then checks the content and, when
        // it is accepted, stores the screen's result intent.
        screen.findViewById(R.id.sure).performClick();
    }

    /** Adds a code through its screen and returns the view the editor drew. */
    private static ScalableImageView addCode(MainActivity editor, int button, int type, String content) {
        Activity screen = openCodeScreen(editor, button);
        fill(screen, type, content);
        // The request intent is the one the editor started, so the editor's result handler gets
        // the matching request. The result intent is whatever sure stored on the screen.
        shadowOf(editor).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        // The added view is taken as the canvas's last child, which holds only while the editor
        // appends each new view at the end.
        return (ScalableImageView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** Types text into the field on the keyboard, which applies the field's input type. */
    private static void typeKeys(EditText edit, String text) {
        edit.requestFocus();
        // The virtual keyboard map turns the text into down and up key events. Dispatched one by
        // one, they pass the field's key listener and input type, unlike setText; this is how the
        // EAN-13 test sees letters dropped.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            edit.dispatchKeyEvent(key);
        }
    }

    /** Adds a barcode whose type is picked on the type screen and whose code is typed on the keyboard. */
    private static UnitEntity addWithTypeScreen(MainActivity editor, int type, String keys) {
        Activity screen = openCodeScreen(editor, R.id.bar_code);
        // Unlike fill, the type is chosen on the separate type screen, whose list positions use
        // the same numbering as EAN_13 and CODE_128.
        screen.findViewById(R.id.type).performClick();
        Intent typeScreen = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity types = Robolectric.buildActivity(BarTypeActivity.class, typeScreen).setup().get();
        shadowOf((ListView) types.findViewById(R.id.list)).performItemClick(type);
        shadowOf(screen).receiveResult(typeScreen, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        ShadowDialog.getLatestDialog().dismiss();   // the preview dialog, left without a code
        idle();
        // Typing comes after the type is picked, so the keys meet that type's input rules, such as
        // digits only for EAN-13.
        typeKeys((EditText) screen.findViewById(R.id.edit), keys);
        screen.findViewById(R.id.sure).performClick();
        shadowOf(editor).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
        return lastUnit();
    }

    /**
     * Reads the tail of the editor's unit list, which grows by one entry per added code. On an
     * empty list get(-1) throws and the test fails.
     */
    private static UnitEntity lastUnit() {
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        return units.get(units.size() - 1);
    }

    /** What zxing reads from the bitmap the view shows. */
    private static String decode(ScalableImageView view, BarcodeFormat format) throws Exception {
        Bitmap bitmap = view.getImageBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // RGBLuminanceSource expects one ARGB int per pixel, row by row with stride w.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Allowing only the expected format means a successful read also proves which symbology
        // was drawn. When nothing is found, decode throws and the test fails.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(format));
        // HybridBinarizer splits black from white by local thresholds before the reader scans.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new MultiFormatReader().decode(binary, hints).getText();
    }

    /**
     * Sends two down-up pairs at point (5, 5) straight to the view, all stamped with the current
     * uptime, so the second tap falls inside the double-tap window. Each event is recycled once
     * dispatched.
     */
    static void doubleTap(View v) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // The view's response, such as showing the edit dialog, is posted, so the looper is
        // drained before the caller looks for the dialog.
        idle();
    }

    @Test
    public void addEan13Code128QrAndPdf417ThatDecodeToTheirContent() throws Exception {
        MainActivity editor = AppRun.editor();

        // Twelve digits are typed and EAN-13 appends a check digit. The odd-placed digits
        // 5+0+2+4+2+4 give 17, and the even-placed 9+1+3+1+3+5 give 22, times 3 is 66. The total
        // is 83, and 10 minus its last digit 3 gives 7.
        ScalableImageView ean = addCode(editor, R.id.bar_code, EAN_13, "590123412345");
        UnitEntity eanUnit = lastUnit();
        ScalableImageView code128 = addCode(editor, R.id.bar_code, CODE_128, "SHELF-B7/42");
        UnitEntity code128Unit = lastUnit();
        // QR and PDF417 take -1, so no type is selected on their screens.
        ScalableImageView qr = addCode(editor, R.id.qr_code, -1, "Apples 1kg, row 3");
        UnitEntity qrUnit = lastUnit();
        ScalableImageView pdf = addCode(editor, R.id.pdf_417, -1, "Batch 2026-12 lot 77");
        UnitEntity pdfUnit = lastUnit();
        AppRun.screenshot(editor, "codes");

        // EAN-13 gets its check digit.
        assertEquals("5901234123457", decode(ean, BarcodeFormat.EAN_13));
        assertEquals("SHELF-B7/42", decode(code128, BarcodeFormat.CODE_128));
        assertEquals("Apples 1kg, row 3", decode(qr, BarcodeFormat.QR_CODE));
        assertEquals("Batch 2026-12 lot 77", decode(pdf, BarcodeFormat.PDF_417));
        assertEquals("BARCODE", ean.getTag());
        assertEquals("BARCODE", code128.getTag());
        assertEquals("QRCODE", qr.getTag());
        // PDF417 carries the same "BARCODE" tag as the linear codes; only the QR view is tagged
        // "QRCODE".
        assertEquals("BARCODE", pdf.getTag());

        // One unit per added code, in the order the codes were added.
        assertEquals(4, MainActivity.printerParameter.getUnit().size());
        assertEquals("EAN13", eanUnit.getCodeType());
        assertEquals("5901234123457", eanUnit.getCode());
        assertEquals("CODE128", code128Unit.getCodeType());
        assertEquals("SHELF-B7/42", code128Unit.getCode());
        // The QR unit keeps its text in content, while the linear and PDF417 units keep theirs in
        // code.
        assertEquals("Apples 1kg, row 3", qrUnit.getContent());
        assertEquals("Batch 2026-12 lot 77", pdfUnit.getCode());
    }

    @Test
    public void doubleTapEditsBarcodeAndQrCode() throws Exception {
        MainActivity editor = AppRun.editor();
        ScalableImageView code128 = addCode(editor, R.id.bar_code, CODE_128, "OLD-1");
        UnitEntity code128Unit = lastUnit();
        ScalableImageView qr = addCode(editor, R.id.qr_code, -1, "old qr");
        UnitEntity qrUnit = lastUnit();

        // The units were captured before the edit, so the asserts below require each edit to
        // change that same object rather than replace it.
        doubleTap(code128);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etBarcode)).setText("NEW-456");
        dialog.findViewById(R.id.dialogBarSure).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("NEW-456", decode(code128, BarcodeFormat.CODE_128));
        assertEquals("NEW-456", code128Unit.getCode());

        // The QR view opens a different dialog with its own field and sure button.
        doubleTap(qr);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogQrEdit)).setText("new qr text");
        dialog.findViewById(R.id.dialogQrSure).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("new qr text", decode(qr, BarcodeFormat.QR_CODE));
        assertEquals("new qr text", qrUnit.getContent());
    }

    @Test
    public void theEditDialogRefusesASerialStepTooBigForANumber() {
        MainActivity editor = AppRun.editor();
        doubleTap(addCode(editor, R.id.bar_code, CODE_128, "BOX-1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etBarcode)).setText("BOX-1");
        ((CheckBox) dialog.findViewById(R.id.change_bar_recursion)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.change_bar_recursion_edit)).setText("99999999999");
        // Eleven nines exceed the largest int, 2,147,483,647, so the serial step cannot be read as
        // a number. The dialog stays open, a toast asks for a serial number and the unit's
        // recursion flag stays off.
        dialog.findViewById(R.id.dialogBarSure).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.str_please_enter_serial_number), ShadowToast.getTextOfLatestToast());
        assertFalse(lastUnit().isRecursion());
    }

    @Test
    public void codesOpenedFromATemplateKeepTheirTypeAndShape() throws Exception {
        // The controller is kept so the template helpers can reset and reopen this same editor
        // activity.
        ActivityController<MainActivity> controller = AppRun.editorController();
        MainActivity editor = controller.get();
        addCode(editor, R.id.bar_code, EAN_13, "590123412345");
        addCode(editor, R.id.pdf_417, -1, "Batch 2026-12 lot 77");
        addCode(editor, R.id.qr_code, -1, "Apples 1kg, row 3");   // the QR code is the last one made
        LocalTemplatesTest.save(editor, "codes");
        // Saves the three codes as the template "codes", then clears the editor and reopens the
        // template in it.
        LocalTemplatesTest.resetAndOpen(controller, "codes");

        ViewGroup canvas = editor.findViewById(R.id.layout);
        // After reopening, the canvas children follow the order the codes were added: EAN-13,
        // PDF417, QR.
        ScalableImageView ean = (ScalableImageView) canvas.getChildAt(0);
        assertEquals("5901234123457", decode(ean, BarcodeFormat.EAN_13));
        // A width more than twice the height shows the EAN-13 came back as a linear code, not in
        // the square shape of the QR code made last.
        assertTrue("a linear code is wider than high", ean.getImageBitmap().getWidth() > 2 * ean.getImageBitmap().getHeight());
        assertEquals("Batch 2026-12 lot 77", decode((ScalableImageView) canvas.getChildAt(1), BarcodeFormat.PDF_417));
        assertEquals("Apples 1kg, row 3", decode((ScalableImageView) canvas.getChildAt(2), BarcodeFormat.QR_CODE));
    }

    @Test
    public void aTypePickedOnTheTypeScreenSetsTheInputRules() {
        MainActivity editor = AppRun.editor();
        // The code contains letters, which the Code 128 type accepts as typed.
        UnitEntity code128 = addWithTypeScreen(editor, CODE_128, "BOX-77A");
        assertEquals("CODE128", code128.getCodeType());
        assertEquals("BOX-77A", code128.getCode());
        UnitEntity ean13 = addWithTypeScreen(editor, EAN_13, "590123412345");
        assertEquals("EAN13", ean13.getCodeType());
        // The twelve typed digits gain the same check digit 7 as in the first test.
        assertEquals("5901234123457", ean13.getCode());
    }

    @Test
    public void theEditDialogListsTheTypesAndRedrawsTheBarcodeInTheChosenOne() throws Exception {
        MainActivity editor = AppRun.editor();
        ScalableImageView code = addCode(editor, R.id.bar_code, EAN_13, "590123412345");
        doubleTap(code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner types = dialog.findViewById(R.id.dialogBarSpinner);
        // The spinner labels the type "CODE-128", while units store it as "CODE128".
        assertEquals("CODE-128", types.getItemAtPosition(CODE_128));
        types.setSelection(CODE_128);
        // The selection callback is posted; draining it first lets the dialog switch type before
        // the new content is set.
        idle();
        ((EditText) dialog.findViewById(R.id.etBarcode)).setText("BOX-77A");
        dialog.findViewById(R.id.dialogBarSure).performClick();
        idle();
        assertEquals("BOX-77A", decode(code, BarcodeFormat.CODE_128));
        // The view itself now reports Code 128, so the redraw also switched the view's barcode
        // type.
        assertEquals("CODE128", code.getBarcodeType());
    }

    /** Picks type on the code screen's type screen and returns the code dialog it opens. */
    private static AlertDialog pickOnTypeScreen(Activity screen, int type) {
        screen.findViewById(R.id.type).performClick();
        Intent typeScreen = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Built from the captured intent as in addWithTypeScreen. Here, though, the code dialog
        // that opens after the pick is returned still open instead of dismissed.
        Activity types = Robolectric.buildActivity(BarTypeActivity.class, typeScreen).setup().get();
        shadowOf((ListView) types.findViewById(R.id.list)).performItemClick(type);
        shadowOf(screen).receiveResult(typeScreen, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        idle();
        // The newest alert dialog is the code dialog the code screen showed after receiving the
        // picked type.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types content into the code dialog and presses its sure button. */
    private static void confirm(AlertDialog dialog, String content) {
        ((EditText) dialog.findViewById(R.id.etBarcode)).setText(content);
        // The code dialog's sure action sits on the negative button slot.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void theCodeScreenDialogRefusesAnEmptyCodeAndReopensWithTheLastCode() throws Exception {
        Activity screen = openCodeScreen(AppRun.editor(), R.id.bar_code);
        // The code screen has its own canvas, where an accepted code is drawn.
        ViewGroup canvas = screen.findViewById(R.id.layout);
        // An empty code is refused: nothing is drawn and the error toast shows.
        confirm(pickOnTypeScreen(screen, CODE_128), "");
        assertEquals(0, canvas.getChildCount());
        assertEquals(screen.getString(R.string.str_barcode_number_error), ShadowToast.getTextOfLatestToast());

        confirm(pickOnTypeScreen(screen, CODE_128), "SHELF-A1");
        // The accepted code is the first child of the screen's canvas; clicking it reopens the
        // code dialog.
        ScalableImageView code = (ScalableImageView) canvas.getChildAt(0);
        code.performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog(), "SHELF-B2");
        code.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The reopened dialog is prefilled with the code last accepted, not the first one.
        assertEquals("SHELF-B2", ((EditText) again.findViewById(R.id.etBarcode)).getText().toString());
        confirm(again, "");
        // Confirming an empty code on re-edit leaves the drawn code as it was.
        assertEquals("SHELF-B2", decode(code, BarcodeFormat.CODE_128));
    }

    @Test
    public void lettersOrWrongLengthInEan13AreRefusedAndNothingAdded() {
        MainActivity editor = AppRun.editor();
        Activity screen = openCodeScreen(editor, R.id.bar_code);
        ((Spinner) screen.findViewById(R.id.sp_type)).setSelection(EAN_13);
        idle();

        // Typed on the keyboard, the EAN-13 field takes the digits only: 7 of 12.
        EditText edit = screen.findViewById(R.id.edit);
        typeKeys(edit, "12345ABCDE12");
        assertEquals("1234512", edit.getText().toString());
        // Seven digits are too few for EAN-13's twelve, so sure keeps the screen open and shows
        // the error toast.
        screen.findViewById(R.id.sure).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.str_barcode_number_error), ShadowToast.getTextOfLatestToast());

        // Back leaves the screen. Its cancelled result is delivered by hand, so the editor sees
        // the screen closed with nothing to add.
        screen.findViewById(R.id.back).performClick();
        shadowOf(editor).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        // Neither a view nor a unit was added.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.layout)).getChildCount());
        assertEquals(0, MainActivity.printerParameter.getUnit().size());
    }
}
