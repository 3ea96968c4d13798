/*
 * Lists the paired Bluetooth devices plus a fixed USB row and binds to GpPrintService. It listens
 * for "action.connect.status" broadcasts to follow the connection. A Bluetooth pick saves the
 * printer to shared preferences, closes port 1 first if a printer is linked, then opens port 1.
 * The outcome arrives later as broadcasts that update App.linkState and the static connection
 * fields. Binding and the receiver are set up in initData and undone in releaseResources.
 */
package ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.gprinter.service.GpPrintService;
import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.control.GuideState;
import utils.App;
import utils.FilePaths;
import utils.ToastUtils;

/**
 * The printers to connect to: the paired Bluetooth devices, and USB (through UsbActivity).
 * Picking a Bluetooth printer saves it as the one the editor reconnects to and opens port 1 on
 * it through the print service; once it is connected the screen closes.
 */
public class PrinterConActivity extends RootActivity {
    /**
     * Request code for the system's enable-Bluetooth dialog; onActivityResult reloads the list
     * when the dialog returns RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";
    /**
     * Marks the USB row; only the key's presence is checked.
     */
    private static final String KEY_USB = "usb";

    private ListView printerListView;
    private Button backButton;
    private final List<Map<String, String>> printers = new ArrayList<>();
    private SimpleAdapter printerAdapter;
    private GpService gpService;
    private PortParameters portParameters = new PortParameters();
    private App app;
    /**
     * Name of the printer picked on this screen: null until a pick, empty for the USB row. It is
     * copied to App.CONN_BLUETOOTH_NAME on a connected status.
     */
    private String pickedName;
    /** The open port is closed before another printer is opened: that disconnection is no failure. */
    private boolean closingToReopen;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, gpService is null and connectBluetooth refuses with a toast, so a
            // pick made right after the screen opens may need a retry.
            gpService = GpService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpService = null;
        }
    };

    private BroadcastReceiver connectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as -1 and falls to default, which changes nothing.
            switch (intent.getIntExtra("connect.status", -1)) {
                case 0:
                    if (closingToReopen) {
                        closingToReopen = false;
                        break;
                    }
                    // A status 0 that follows a linked state is shown as a disconnection; any
                    // other status 0, such as one while LINKING, is shown as a failed connection.
                    Toast.makeText(context, app.linkState == App.LINKED ? R.string.disconn : R.string.connect_fail,
                            Toast.LENGTH_SHORT).show();
                    app.linkState = App.DISLINK;
                    break;
                case 2:
                    app.linkState = App.LINKING;
                    break;
                case 5:
                    app.linkState = App.LINKED;
                    App.CONNECTED = true;
                    // Only a printer picked here is named; a USB printer (UsbActivity) has no Bluetooth name.
                    if (pickedName != null) {
                        App.CONN_BLUETOOTH_NAME = pickedName;
                    }
                    // The receiver stays registered while UsbActivity is on top. A connected
                    // status from a USB connection made there also marks this key and closes this
                    // screen.
                    GuideState.markShown("first_bluetooth_connected");
                    if (GuideState.isPending("first_connected_back")) {
                        // The guide goes on in the editor's onNewIntent.
                        startActivity(new Intent(PrinterConActivity.this, MainActivity.class));
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_printer_con);
        printerListView = (ListView) findViewById(R.id.printer_list);
        backButton = (Button) findViewById(R.id.back);
        printerAdapter = new SimpleAdapter(this, printers, R.layout.device_detail_item,
                new String[]{KEY_NAME, KEY_ADDRESS}, new int[]{R.id.tv_device_name, R.id.tv_device_address});
        printerListView.setAdapter(printerAdapter);
        printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> printer = printers.get(position);
                if (printer.containsKey(KEY_USB)) {
                    // An empty name makes the connected status store an empty
                    // App.CONN_BLUETOOTH_NAME, which StateActivity shows as USB.
                    pickedName = "";
                    startActivity(new Intent(PrinterConActivity.this, UsbActivity.class));
                } else {
                    connectBluetooth(printer.get(KEY_NAME), printer.get(KEY_ADDRESS));
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        app = (App) getApplication();
        bindService(new Intent(this, GpPrintService.class), serviceConnection, BIND_AUTO_CREATE);
        registerReceiver(connectStatusReceiver, new IntentFilter("action.connect.status"));
        loadPrinters();
        GuideState.markShown("first_click_bluetooth");
    }

    private void loadPrinters() {
        // Cleared first so that a reload after Bluetooth is turned on does not list devices twice.
        printers.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(this, R.string.printer_con_no_bluetooth, Toast.LENGTH_SHORT).show();
        } else if (!adapter.isEnabled()) {
            // Until the dialog returns RESULT_OK and this method runs again, the list holds only
            // the USB row.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        } else {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                Map<String, String> printer = new HashMap<>();
                // A device with no name is listed under its address, so both text fields of that
                // row show the address.
                printer.put(KEY_NAME, device.getName() == null ? device.getAddress() : device.getName());
                printer.put(KEY_ADDRESS, device.getAddress());
                printers.add(printer);
            }
        }
        Map<String, String> usb = new HashMap<>();
        usb.put(KEY_NAME, getString(R.string.printer_con_usb));
        usb.put(KEY_ADDRESS, getString(R.string.printer_con_usb_hint));
        // The USB row is appended last in every case, even when there is no Bluetooth adapter.
        usb.put(KEY_USB, "");
        printers.add(usb);
        printerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            loadPrinters();
        }
    }

    private void connectBluetooth(String name, String address) {
        // While the service is unbound, no port is opened and nothing is saved.
        if (gpService == null) {
            Toast.makeText(this, R.string.printer_con_service_not_ready, Toast.LENGTH_SHORT).show();
            return;
        }
        GuideState.markShown("first_con_bluetooth");
        pickedName = name;
        portParameters.setPortType(4);
        portParameters.setBluetoothAddr(address);
        // The editor announces the connection, as it does when it reconnects by itself, under the
        // saved name it reads then.
        FilePaths.enabled = true;
        // Saved before the port opens, so the saved printer changes even if opening fails;
        // StateActivity reads the same address key.
        getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).edit().putString("blu_name", name)
                .putString("twoInch_blu_address", address).apply();
        try {
            // With the flag set before closing, the receiver swallows the next status 0 instead of
            // reporting a disconnection.
            if (app.linkState == App.LINKED) {
                closingToReopen = true;
                gpService.closePort(1);
            }
            // openPort's return value is used as an index into ERROR_CODE.values(). Only a code
            // other than SUCCESS gives an immediate message; the connection itself is reported
            // later by broadcast.
            GpCom.ERROR_CODE code = GpCom.ERROR_CODE.values()[gpService.openPort(1,
                    portParameters.getPortType(), portParameters.getBluetoothAddr(), 0)];
            if (code != GpCom.ERROR_CODE.SUCCESS) {
                ToastUtils.showError(this, code);
            }
        } catch (RemoteException e) {
            // A failed remote call is only printed as a stack trace, with no message to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResources() {
        // Undoes the binding and the registration made in initData.
        unbindService(serviceConnection);
        unregisterReceiver(connectStatusReceiver);
    }
}
