/*
 * Lists attached USB printers whose vendor and product ids are in a fixed set, and opens a print
 * port on the one the user taps through a bound print service. initData binds to the service and
 * waits for it in the background, scans the devices and registers two receivers. USB attach or
 * detach broadcasts rescan the list. Connection-status broadcasts update the shared App.linkState
 * and the link button, and status 5 closes the screen. gpService is set by the service connection
 * callback; every port call uses port id 1 and is skipped while it is null.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.gprinter.service.GpPrintService;
import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import tool.LogUtils;

import ui.adapter.UsbDeviceAdapter;

import utils.App;
import utils.ToastUtils;

public class UsbActivity extends RootActivity {
    private static final String TAG = UsbActivity.class.getSimpleName();
    private ListView deviceListView;
    /**
     * The adapter is built over this same list, so clearing it in scanUsbDevices empties what the
     * ListView shows. The capacity of 5 is only an initial size, not a limit.
     */
    private List<UsbDevice> usbDevices = new ArrayList<>(5);
    private UsbDeviceAdapter deviceAdapter = new UsbDeviceAdapter(this, usbDevices);
    private GpServiceConnection serviceConnection;
    protected GpService gpService;
    /**
     * Holds the port the user picked; the item click fills in type and device name, and
     * isPortParamsValid reads them back.
     */
    private PortParameters portParameters = new PortParameters();
    private Button linkStateButton,backButton;
    private App app;

    /**
     * Port 1 is closed before every open, so a tap always attempts a fresh connection. The open is
     * gated on the stored portParameters, not on the arguments, so those must be set before
     * calling.
     */
    private void connectPort(final int type, final String address, final int port) throws RemoteException {
        if (gpService == null) {
            Toast.makeText(context, R.string.printer_con_service_not_ready, Toast.LENGTH_SHORT).show();
            return;
        }
        gpService.closePort(1);
        if( isPortParamsValid() ){
            int result = gpService.openPort(1, type, address, port);
            // The int result is mapped to an error code by its position in ERROR_CODE.values().
            GpCom.ERROR_CODE code =GpCom.ERROR_CODE.values()[result];
            handlePortError(code);
        }
    }

    /**
     * SUCCESS does nothing. DEVICE_ALREADY_OPEN counts as connected: it marks the parameters open
     * and shows no error. Any other code shows an error toast and closes port 1 again.
     */
    private void handlePortError(GpCom.ERROR_CODE code) throws RemoteException {
        if(code != GpCom.ERROR_CODE.SUCCESS){
            if (code == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                portParameters.setPortOpenState(true);
                return;
            }
            ToastUtils.showError(context, code);
            gpService.closePort(1);
        }
    }

    /**
     * Registered for both attach and detach, and either one triggers a full rescan.
     */
    private BroadcastReceiver usbAttachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadDevices();
        }
    };

    private void reloadDevices() {
        scanUsbDevices();
    }
    private void scanUsbDevices() {
        // The list is cleared and the view refreshed before querying, so stale entries vanish even
        // when nothing is found.
        usbDevices.clear();
        deviceAdapter.notifyDataSetChanged();
        UsbManager usbManager = (UsbManager)this.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = devices.values().iterator();
        int count = devices.size();
        LogUtils.debug(TAG, "count "+count);
        // The toast appears only when the system reports no devices at all. Unsupported devices
        // are skipped silently, so the list can be empty without a message.
        if (count > 0) {
            while (iterator.hasNext()) {
                UsbDevice device = iterator.next();
                if (isSupportedPrinter(device)) {
                    deviceAdapter.addDevice(device);
                }
            }
        } else {
            Toast.makeText(context, R.string.none_usb_device, Toast.LENGTH_LONG).show();
        }
    }

    private void waitForGpService() {
        // The wait runs on a pool thread so the polling sleeps never block the UI thread.
        new WaitGpServiceAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
    }

    class WaitGpServiceAsyncTask extends AsyncTask{
        boolean serviceReady = true;

        /**
         * Binds, then polls gpService every 500 ms until it is set or the 5000 ms deadline has
         * passed. For example, with the service never arriving, now passes start+5000 after about
         * ten sleeps, and the next pass sets serviceReady to false.
         */
        protected Boolean awaitService(String... params) {
            LogUtils.debug(TAG, "async task start");
            bindGpService();
            // wait for service ok
            long now = System.currentTimeMillis();
            long timeAfter = now + 5*1000;
            while (true){
                if(gpService == null){
                    if ( timeAfter < now){
                        serviceReady = false;
                        break;
                    }else{
                        now = System.currentTimeMillis();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    break;
                }
            }
            return serviceReady;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because waitForGpService passes a String[] as the varargs array.
            return awaitService((String[]) params);
        }
    }

    /**
     * The service is started as well as bound, so it keeps running beyond this binding. Each call
     * replaces serviceConnection, and releaseResources unbinds only the latest one.
     */
    private void bindGpService() {
        serviceConnection = new GpServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        startService(intent);
        boolean bound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        LogUtils.debug(TAG, "rst = " + bound);
    }

    /**
     * Type 4 needs a non-empty Bluetooth address. Type 3 needs a non-empty IP and a non-zero port
     * number. Type 2 needs a non-empty USB device name. Any other type is invalid.
     */
    private boolean isPortParamsValid() {
        int portType = portParameters.getPortType();
        return portType == 4 ? !portParameters.getBluetoothAddr().equals("") : (portType == 3 ? !portParameters.getIpAddr().equals("") && portParameters.getPortNumber() != 0 : (portType == 2 ? !portParameters.getUsbDeviceName().equals("") : false));
    }

    /**
     * These callbacks are the only writers of gpService, which the wait loop and the null checks
     * observe.
     */
    class GpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            gpService = GpService.Stub.asInterface(iBinder);
            LogUtils.debug(TAG, "mGpService=" + gpService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.debug(TAG, "mGpService dis");
            gpService = null;
        }
    }

    /**
     * Both receivers must stay registered until releaseResources unregisters them, or the
     * unregister calls there fail.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("action.connect.status");
        registerReceiver(connectStatusReceiver, filter);

        IntentFilter usbAttachFilter = new IntentFilter();
        usbAttachFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbAttachFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        registerReceiver(usbAttachReceiver, usbAttachFilter);
    }

    @Override
    public void initView() {
        context = this;
        setContentView(R.layout.activity_usb);
        deviceListView = (ListView)findViewById(R.id.connected);
        deviceListView.setAdapter(deviceAdapter);

        linkStateButton = (Button)findViewById(R.id.link_state);

        backButton=(Button)findViewById(R.id.back);

        linkStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when linked and bound. The icon and state change after closePort, so
                // an exception there leaves both unchanged.
                if(app.linkState==App.LINKED && gpService != null){

                    try {
                        gpService.closePort(1);
                        linkStateButton.setBackgroundResource(R.mipmap.disconn);
                        app.linkState=App.DISLINK;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                UsbDevice device = (UsbDevice) deviceAdapter.getItem(position);
                // Type and name are stored first because connectPort validates portParameters, not
                // its arguments.
                portParameters.setPortType(2);
                portParameters.setUsbDeviceName(device.getDeviceName());
                try {
                    connectPort(portParameters.getPortType(), portParameters.getUsbDeviceName(), 1 );
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private BroadcastReceiver connectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug(TAG, action);
            synchronized (this) {
                if ("action.connect.status".equals(action)) {
                    // A missing extra yields -1, which matches no case and is ignored.
                    int type = intent.getIntExtra("connect.status", -1);
                    switch (type) {
                        case 0:
                            // The message depends on the previous state: losing an existing link
                            // reports a disconnect, and anything else reports a failed connect.
                            if (app.linkState == App.LINKED) {
                                Toast.makeText(context, R.string.disconn, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
                            }
                            app.linkState = App.DISLINK;
                            linkStateButton.setBackgroundResource(R.mipmap.disconn);
                            LogUtils.debug(TAG, "0");
                            break;
                        case 1:
                            LogUtils.debug(TAG, "1");
                            break;
                        case 2:
                            app.linkState = App.LINKING;
                            LogUtils.debug(TAG, "2");
                            break;
                        case 3:
                            LogUtils.debug(TAG, "3");
                            break;
                        case 4:
                            LogUtils.debug(TAG, "4");
                            break;
                        case 5:
                            // Once linked, the screen finishes, returning the user to the previous
                            // screen.
                            app.linkState = App.LINKED;
                            linkStateButton.setBackgroundResource(R.mipmap.conn);
                            LogUtils.debug(TAG, "5");
                            UsbActivity.this.finish();
                            break;
                    }
                }
                return;
            }
        }
    };

    boolean isSupportedPrinter(UsbDevice device){
        int productId = device.getProductId();
        int vendorId = device.getVendorId();
        // && binds tighter than ||, so each line is one vendor/product pair that must both match.
        return
                vendorId == 0x8866 && productId == 0x100 ||
                vendorId == 0x0471 && productId == 0x55 ||
                vendorId == 0x1A86 && productId == 0x7584 ||
                vendorId == 0x6868 && productId == 0x100 ||
                vendorId == 0x6868 && productId == 0x200 ||
                vendorId == 0x6868 && productId == 0x300 ||
                vendorId == 0x6868 && productId == 0x400 ||
                vendorId == 0x6868 && productId == 0x500 ||
                vendorId == 0x6868 && productId == 0x600
                ;
    }
    @Override
    public void initData() {
        // app must be set before registering receivers or reading linkState. linkStateButton comes
        // from initView, which must run first. waitForGpService returns immediately.
        app=(App) getApplication();
        waitForGpService();
        reloadDevices();
        registerReceivers();
        linkStateButton.setBackgroundResource( app.linkState==App.LINKED ? R.mipmap.conn : R.mipmap.disconn );
    }

    @Override
    public void releaseResources() {
        // Unbinding requires that bindGpService has already run, since serviceConnection is only
        // created there.
        unbindService(serviceConnection);
        unregisterReceiver(connectStatusReceiver);
        unregisterReceiver(usbAttachReceiver);
    }
}
