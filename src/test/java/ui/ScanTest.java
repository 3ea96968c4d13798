/*
 * Exercises the editor's scan option end to end under Robolectric. chooseScan clicks through the
 * scan dialog and returns the Intent of the activity the editor started for result. takePicture
 * and scanCode then run that activity, either the OCR camera screen or CaptureActivity, and hand
 * its result code and data back to the editor. The tests compare the canvas's child views and the
 * printer parameter's units before and after. OCR.setWords decides which lines recognition
 * reports, and feed draws a real barcode into a camera preview frame so the scanner decodes actual
 * pixels.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.handset.GPLabelPro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import model.UnitEntity;
import ui.codescan.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @After
    public void noWords() {
        // Empties the recognised words after every test so none leak into the next;
        // nothingRecognisedAddsNothing depends on that empty list.
        OCR.setWords();
    }

    @Test
    public void recognisedLinesBecomeTexts() throws Exception {
        OCR.setWords("Apples 2kg", "Best before 12/27");
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        // Counts are taken before the scan so the asserts look only at what the scan added.
        int views = canvas.getChildCount();
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        int unitCount = units.size();

        takePicture(editor, chooseScan(editor, R.id.text_recognize));
        AppRun.screenshot(editor, "scan-text");

        assertEquals(views + 2, canvas.getChildCount());
        assertEquals("Apples 2kg", ((TextView) canvas.getChildAt(views)).getText().toString());
        assertEquals("Best before 12/27", ((TextView) canvas.getChildAt(views + 1)).getText().toString());
        // Each recognised line adds one TEXT unit in order, so the second line's unit sits at
        // unitCount + 1.
        assertEquals("TEXT", units.get(unitCount + 1).getName());
        assertEquals("Best before 12/27", units.get(unitCount + 1).getContent());
    }

    @Test
    public void scannedQrBecomesQrCodeAndEan13Barcode() throws Exception {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();

        scanCode(editor, BarcodeFormat.QR_CODE, "Lot 2026/42");
        scanCode(editor, BarcodeFormat.EAN_13, "4006381333931");
        AppRun.screenshot(editor, "scan-qr");

        // Absolute counts: this test relies on AppRun.editor starting with an empty canvas and no
        // units, so each scanned code is one view and one unit.
        assertEquals(2, canvas.getChildCount());
        assertEquals("QRCODE", canvas.getChildAt(0).getTag());
        assertEquals("QRCODE", units.get(0).getName());
        assertEquals("Lot 2026/42", units.get(0).getContent());
        assertEquals("BARCODE", units.get(1).getName());
        // The EAN-13 scan becomes a BARCODE unit with code type EAN13 and the 13 digits as its
        // code.
        assertEquals("EAN13", units.get(1).getCodeType());
        assertEquals("4006381333931", units.get(1).getCode());
    }

    @Test
    public void nothingRecognisedAddsNothing() throws Exception {
        MainActivity editor = AppRun.editor();
        ViewGroup canvas = editor.findViewById(R.id.layout);
        int views = canvas.getChildCount();
        int units = MainActivity.printerParameter.getUnit().size();

        takePicture(editor, chooseScan(editor, R.id.text_recognize));
        // With no words set, recognition reports nothing and the editor shows a toast instead of
        // adding views.
        assertEquals(editor.getString(R.string.str_is_can_not_recognize_text), ShadowToast.getTextOfLatestToast());

        Intent open = chooseScan(editor, R.id.code_recognize);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        // UPC_E is a format the editor does not draw, so the scanner stays open instead of
        // returning it.
        feed(capture, BarcodeFormat.UPC_E, "01234565");
        assertFalse("a code the editor cannot draw is not taken", capture.isFinishing());
        // Backing out of the scanner produces the result handed to the editor, and that result
        // must add nothing either.
        capture.findViewById(R.id.capture_back).performClick();
        shadowOf(editor).receiveResult(open, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(views, canvas.getChildCount());
        assertEquals(units, MainActivity.printerParameter.getUnit().size());
    }

    @Test
    public void cameraAskedForFirst() {
        MainActivity editor = AppRun.editor();
        // Denying CAMERA makes the click request it rather than open the dialog; 101 is the
        // request code that the later onRequestPermissionsResult calls must repeat.
        shadowOf(editor.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.main_option_scan_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);

        // A denied result shows a dialog whose message is str_permission_settings formatted with
        // the camera label.
        editor.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.str_permission_settings, editor.getString(R.string.str_camera)),
                shadowOf(refused).getMessage().toString());

        // A later grant opens the scan choice dialog straight away, seen by its text_recognize
        // choice being shown.
        editor.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_recognize).isShown());
    }

    /** Clicks the scan option and, in the dialog it shows, the given choice; returns the screen started. */
    private static Intent chooseScan(MainActivity editor, int choice) {
        editor.findViewById(R.id.main_option_scan_button).performClick();
        // The first idle lets the dialog appear before it is read; the second lets the choice's
        // click start the activity.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult consumes the recorded start, so each call of chooseScan
        // sees only its own.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** Takes the picture on the OCR camera screen and hands its result back to the editor. */
    private static void takePicture(MainActivity editor, Intent open) {
        Activity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        // The shutter is found by its "shutter" tag in the decor view; clicking it sets the result
        // that is forwarded next.
        camera.getWindow().getDecorView().findViewWithTag("shutter").performClick();
        // receiveResult delivers onActivityResult to the editor with the camera's code and data,
        // and idling lets the editor add the views.
        shadowOf(editor).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the code scanner from the editor, shows it the code and hands its result back. */
    private static void scanCode(MainActivity editor, BarcodeFormat format, String content) throws Exception {
        Intent open = chooseScan(editor, R.id.code_recognize);
        // Ensures the code choice really opened CaptureActivity before its camera is driven.
        assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        feed(capture, format, content);
        shadowOf(editor).receiveResult(open, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the scanner's camera one 640x480 grey-scale frame (NV21) showing the code on white. */
    private static void feed(CaptureActivity capture, BarcodeFormat format, String content) throws Exception {
        int w = 640;
        // NV21 holds a full luma plane of 640 * 480 = 307200 bytes plus half that again for
        // chroma, 460800 bytes in all; filling with 255 makes the luma white.
        byte[] frame = new byte[w * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Only luma bytes are drawn into: a dark module at (x, y) goes to row y + 90 and column x
        // + 170, which for a 300x300 matrix places it in the middle of the frame, since (640 -
        // 300) / 2 = 170 and (480 - 300) / 2 = 90.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, 300, 300);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(y + 90) * w + x + 170] = 0;
                }
            }
        }
        // CaptureActivity's private camera field is read by reflection so the shadow camera can
        // call the preview callback with the frame as if the camera had delivered it.
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(capture)).invokePreviewCallback(frame);
    }
}
