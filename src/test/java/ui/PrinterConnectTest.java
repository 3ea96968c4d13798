/*
 * Drives the printer connection flow through the editor under Robolectric. Clicking the link-state
 * view opens PrinterConActivity, whose list holds the paired printer and a USB row; after each
 * connect or disconnect the test checks the shared App.linkState and the icon behind the
 * link-state view. PrintTest and AppRun supply the started editor and the helpers that follow
 * started activities and wait. service binds GpPrintService on its own, so a test can close port 1
 * outside the UI and watch the app react. The last tests make the print service connection drop
 * and check that late Bluetooth or USB events neither finish the editor nor connect anyway.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import utils.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterConnectTest {

    @Test
    public void pickingThePairedPrinterConnectsAndTheIconFollows() throws Exception {
        // startWithPairedPrinter gives an editor with nothing connected yet, so the icon starts as
        // the disconnected mipmap.
        MainActivity editor = PrintTest.startWithPairedPrinter();
        App app = (App) editor.getApplication();
        assertEquals(R.mipmap.disconn, iconOf(editor));

        editor.findViewById(R.id.link_state).performClick();
        ActivityController<PrinterConActivity> con = PrintTest.follow(PrinterConActivity.class);
        ListView list = con.get().findViewById(R.id.printer_list);
        // Two rows: the paired printer at position 0 and, as the USB tests below use it, the USB
        // row at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("GP-2120TU", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
        // Clicking row 0 connects; idling lets the connection callbacks and the chooser's finish
        // run before the asserts.
        list.performItemClick(null, 0, 0);
        PrintTest.idle();

        assertTrue(con.get().isFinishing());
        assertEquals(App.LINKED, app.linkState);
        assertEquals(R.mipmap.conn, iconOf(editor));
        // The snackbar text view comes from the support design library's ids, and its text must
        // quote the printer name.
        TextView announced = editor.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(announced.getText().toString(), announced.getText().toString().contains("'GP-2120TU'"));
        // A successful connect stores the Bluetooth address in gprinter_sharedprf, the same keys
        // the next test seeds by hand to get a reconnect on start.
        assertEquals("00:11:22:33:44:55", editor.getSharedPreferences("gprinter_sharedprf", 0)
                .getString("twoInch_blu_address", ""));

        // Port 1 is closed through a second binding, not through the UI, and the state must still
        // drop to DISLINK with the icon back to disconnected.
        service(app).closePort(1);
        PrintTest.idle();
        assertEquals(App.DISLINK, app.linkState);
        assertEquals(R.mipmap.disconn, iconOf(editor));
    }

    @Test
    public void theSavedPrinterIsReconnectedOnStartAndBeforeAPrint() throws Exception {
        // The saved name and address are written before the editor starts; commit writes
        // synchronously, so they are in place when MainActivity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("gprinter_sharedprf", 0).edit()
                .putString("blu_name", "GP-2120TU").putString("twoInch_blu_address", "00:11:22:33:44:55").commit();
        MainActivity editor = PrintTest.startWithPairedPrinter();
        App app = (App) editor.getApplication();
        // Reconnection happens asynchronously, hence a polling wait rather than a single idle.
        PrintTest.waitFor(() -> app.linkState == App.LINKED);
        assertEquals(App.LINKED, app.linkState);
        assertEquals(R.mipmap.conn, iconOf(editor));

        service(app).closePort(1);
        PrintTest.idle();
        assertEquals(App.DISLINK, app.linkState);
        // Resetting clears the latest dialog so the wait below can only see a dialog raised by
        // this click.
        ShadowAlertDialog.reset();
        // Clicking main_tab while disconnected must reconnect first and only then show the copies
        // dialog, so both the link state and the et_copies view are checked once a dialog appears.
        editor.findViewById(R.id.main_tab).performClick();
        PrintTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(App.LINKED, app.linkState);
        assertNotNull("the copies dialog follows the connection",
                ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_copies));
    }

    @Test
    public void theUsbRowOpensTheUsbScreen() throws Exception {
        MainActivity editor = PrintTest.startWithPairedPrinter();
        editor.findViewById(R.id.link_state).performClick();
        ActivityController<PrinterConActivity> con = PrintTest.follow(PrinterConActivity.class);
        ((ListView) con.get().findViewById(R.id.printer_list)).performItemClick(null, 1, 1);
        // Row 1 starts UsbActivity; the shadow UsbManager holds no device here, so it toasts
        // none_usb_device.
        PrintTest.follow(UsbActivity.class);
        assertEquals(editor.getString(R.string.none_usb_device), ShadowToast.getTextOfLatestToast());
        PrintTest.waitFor(() -> !AppRun.running(UsbActivity.class));   // its wait for the printer service
        assertFalse(AppRun.running(UsbActivity.class));
    }

    @Test
    public void aBluetoothDisconnectAfterThePrintServiceWentAwayIsIgnored() {
        MainActivity editor = AppRun.editor();
        // Calling onServiceDisconnected on every connection bound in the application makes the
        // print service look gone, which must clear the static MainActivity.printerService.
        for (ServiceConnection connection : shadowOf(editor.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(editor, GpPrintService.class));
        }
        assertEquals(null, MainActivity.printerService);
        // An ACL_DISCONNECTED broadcast that arrives with no service left must be ignored; the
        // only check is that the editor keeps running.
        editor.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        PrintTest.idle();
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aUsbPrinterPickedAfterThePrintServiceWentAwayAsksToTryAgain() throws Exception {
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x8866, 0x100, 0, 0, 0, "Gprinter",
                "GP-2120TU", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The true argument grants permission for the device, so UsbActivity lists it under its
        // connected list instead of toasting none_usb_device.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(printer, true);
        MainActivity editor = PrintTest.startWithPairedPrinter();
        editor.findViewById(R.id.link_state).performClick();
        ActivityController<PrinterConActivity> con = PrintTest.follow(PrinterConActivity.class);
        ((ListView) con.get().findViewById(R.id.printer_list)).performItemClick(null, 1, 1);
        UsbActivity usb = PrintTest.follow(UsbActivity.class).get();
        // First wait until UsbActivity has bound the print service, then disconnect only its own
        // connection, found by the enclosing class of the anonymous callback, so the editor's
        // binding stays up.
        PrintTest.waitFor(() -> usb.gpService != null);
        for (ServiceConnection connection : shadowOf(usb.getApplication()).getBoundServiceConnections()) {
            if (connection.getClass().getEnclosingClass() == UsbActivity.class) {
                connection.onServiceDisconnected(new ComponentName(usb, GpPrintService.class));
            }
        }
        ((ListView) usb.findViewById(R.id.connected)).performItemClick(null, 0, 0);
        // Picking the device with gpService gone must toast printer_con_service_not_ready rather
        // than connect.
        assertEquals(usb.getString(R.string.printer_con_service_not_ready), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads which resource the link_state background drawable was created from, as recorded by
     * Robolectric's drawable shadow, so it can be compared with a mipmap id.
     */
    static int iconOf(MainActivity editor) {
        return shadowOf(editor.findViewById(R.id.link_state).getBackground()).getCreatedFromResId();
    }

    /** The print service, bound as the app binds it. */
    static GpService service(Context context) {
        // The one-element array lets the anonymous callback store the interface in a variable the
        // method then returns.
        GpService[] service = new GpService[1];
        context.bindService(new Intent(context, GpPrintService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = GpService.Stub.asInterface(binder);
            }

            // Left empty: the returned interface is used at once and never refreshed.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService delivers onServiceConnected through the main looper; without idling it,
        // service[0] would still be null when returned.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return service[0];
    }
}
