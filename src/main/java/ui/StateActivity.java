/*
 * Fills the three text fields in initData from App.linkState, App.CONN_BLUETOOTH_NAME and the
 * saved address, then binds GpPrintService. When the binding arrives and a printer is linked, it
 * asks the service for port 1's command type and replaces the placeholder. The state is read once,
 * so the screen does not follow later connection changes.
 */
package ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.handset.GPLabelPro.R;

import utils.App;

/**
 * The printer's state: whether one is connected, which one, and the commands it takes
 * (label/TSC or receipt/ESC, as the print service answers for port 1).
 */
public class StateActivity extends RootActivity {
    private TextView connectionText;
    private TextView printerText;
    private TextView commandTypeText;
    private Button backButton;
    private App app;
    private GpService gpService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpService = GpService.Stub.asInterface(service);
            // Port 1 is the port PrinterConActivity opens; without a link, the command type stays
            // unknown.
            if (gpService != null && app.linkState == App.LINKED) {
                try {
                    int type = gpService.getPrinterCommandType(1);
                    // Type 1 shows label, 0 shows receipt, and any other value shows unknown.
                    commandTypeText.setText(type == 1 ? R.string.state_type_label
                            : type == 0 ? R.string.state_type_receipt : R.string.state_unknown);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpService = null;
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_state);
        connectionText = (TextView) findViewById(R.id.state_connection);
        printerText = (TextView) findViewById(R.id.state_printer);
        commandTypeText = (TextView) findViewById(R.id.state_command_type);
        backButton = (Button) findViewById(R.id.back);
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
        boolean connected = app.linkState == App.LINKED;
        connectionText.setText(connected ? R.string.state_connected : R.string.state_not_connected);
        // Stays unknown until the service answers, which can only happen after bindService below.
        commandTypeText.setText(R.string.state_unknown);
        if (!connected) {
            printerText.setText(R.string.state_unknown);
        } else if (App.CONN_BLUETOOTH_NAME == null || App.CONN_BLUETOOTH_NAME.isEmpty()) {
            printerText.setText(R.string.printer_con_usb);
        } else {
            // Shows the name with the saved address: name N and address A give "N (A)", and with
            // no saved address the text is "N ()".
            printerText.setText(App.CONN_BLUETOOTH_NAME + " (" + getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE)
                    .getString("twoInch_blu_address", "") + ")");
        }
        bindService(new Intent(this, GpPrintService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void releaseResources() {
        // Undoes the binding from initData when the screen is destroyed.
        unbindService(serviceConnection);
    }
}
