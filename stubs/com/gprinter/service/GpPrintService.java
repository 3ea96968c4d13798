// Stand-in for the printer SDK's com.gprinter.service.GpPrintService (not served by any
// registry). The printer is a device; this Service stands in for it. Written from its callers:
// - openPort records the port and broadcasts "action.connect.status" with the int extra
//   "connect.status": STATE_CONNECTING (2), then STATE_VALID_PRINTER (5), or STATE_NONE (0) when
//   the port is not set up here (a Bluetooth address that is not paired, a USB device that is not
//   attached, a network port without address or port number).
// - getPrinterCommandType answers COMMAND_RECEIPT (0) or COMMAND_LABEL (1) as the connected port
//   was set up (setCommandType; label unless told otherwise), -1 with no open port.
// - sendLabelCommand/sendEscCommand decode the Base64 text they are sent and append the bytes to
//   the printer output file (outputFile: OUTPUT_FILE_NAME in getExternalFilesDir(null), else in
//   getFilesDir()). A TSPL job that set "SET RESPONSE ON" and printed answers with the broadcast
//   "action.device.label.response"; an ESC/POS job holding a status request (DLE EOT n) answers
//   with "action.device.receipt.response". Sending to a closed port or in the other printer's
//   language fails (GpCom.ERROR_CODE.FAILED) and writes nothing.
package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Port state lives in openPorts and responseOn under the openPorts lock, while the static
 * command-type table has its own lock. send checks the port and its language, appends the bytes,
 * scans them for a request that needs an answer, and broadcasts only after leaving the lock.
 */
public class GpPrintService extends Service {

    public static final String OUTPUT_FILE_NAME = "printer-output.bin";
    public static final String CONNECT_STATUS = "action.connect.status";
    public static final String LABEL_RESPONSE = "action.device.label.response";
    public static final String RECEIPT_RESPONSE = "action.device.receipt.response";
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_VALID_PRINTER = 5;
    public static final int COMMAND_RECEIPT = 0;
    public static final int COMMAND_LABEL = 1;
    public static final int PORT_USB = 2;
    public static final int PORT_ETHERNET = 3;
    public static final int PORT_BLUETOOTH = 4;

    private static final Map<String, Integer> commandTypes = new HashMap<>();

    /** The open ports: id -> address. */
    private final Map<Integer, String> openPorts = new HashMap<>();
    /** Per open port: whether a TSPL "SET RESPONSE ON" is in force. */
    private final Map<Integer, Boolean> responseOn = new HashMap<>();
    private boolean userExperience;

    /** Sets up the printer at {@code address} as a receipt (COMMAND_RECEIPT) or label (COMMAND_LABEL) printer. */
    public static void setCommandType(String address, int commandType) {
        synchronized (commandTypes) {
            commandTypes.put(address, commandType);
        }
    }

    /** The file that holds every byte the printer was sent. */
    public static File outputFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), OUTPUT_FILE_NAME);
    }

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int id, int portType, String address, int port) {
            synchronized (openPorts) {
                if (openPorts.containsKey(id)) {
                    return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
                }
                if (address == null || address.isEmpty()) {
                    return GpCom.ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
                }
                broadcastStatus(id, STATE_CONNECTING);
                if (!isSetUp(portType, address, port)) {
                    broadcastStatus(id, STATE_NONE);
                    return GpCom.ERROR_CODE.SUCCESS.ordinal();
                }
                openPorts.put(id, address);
                responseOn.put(id, false);
                broadcastStatus(id, STATE_VALID_PRINTER);
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        }

        @Override
        public void closePort(int id) {
            synchronized (openPorts) {
                if (openPorts.remove(id) != null) {
                    responseOn.remove(id);
                    broadcastStatus(id, STATE_NONE);
                }
            }
        }

        @Override
        public int getPrinterCommandType(int id) {
            synchronized (openPorts) {
                String address = openPorts.get(id);
                return address == null ? -1 : commandTypeOf(address);
            }
        }

        @Override
        public int sendLabelCommand(int id, String b64) {
            return send(id, b64, COMMAND_LABEL);
        }

        @Override
        public int sendEscCommand(int id, String b64) {
            return send(id, b64, COMMAND_RECEIPT);
        }

        @Override
        public void isUserExperience(boolean enabled) {
            userExperience = enabled;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private int send(int id, String b64, int language) {
        byte[] bytes;
        boolean answer;
        synchronized (openPorts) {
            String address = openPorts.get(id);
            if (address == null || commandTypeOf(address) != language) {
                return GpCom.ERROR_CODE.FAILED.ordinal();
            }
            bytes = Base64.decode(b64, Base64.DEFAULT);
            try (FileOutputStream out = new FileOutputStream(outputFile(this), true)) {
                out.write(bytes);
            } catch (IOException e) {
                return GpCom.ERROR_CODE.FAILED.ordinal();
            }
            answer = language == COMMAND_LABEL ? labelJobAsksResponse(id, bytes) : escJobAsksStatus(bytes);
        }
        if (answer) {
            // The answer carries only "printer.id" and no status bytes, unlike a real ESC/POS
            // printer, which answers DLE EOT n with one status byte.
            Intent intent = new Intent(language == COMMAND_LABEL ? LABEL_RESPONSE : RECEIPT_RESPONSE);
            intent.putExtra("printer.id", id);
            sendBroadcast(intent);
        }
        return GpCom.ERROR_CODE.SUCCESS.ordinal();
    }

    /** Follows SET RESPONSE ON/OFF through the job's lines; true when a PRINT ran with it on. */
    private boolean labelJobAsksResponse(int id, byte[] bytes) {
        boolean on = responseOn.get(id);
        boolean printed = false;
        for (String line : new String(bytes, StandardCharsets.ISO_8859_1).split("\r\n")) {
            if (line.startsWith("SET RESPONSE ")) {
                on = !line.endsWith("OFF");
            } else if (line.startsWith("PRINT ") && on) {
                printed = true;
            }
        }
        responseOn.put(id, on);
        return printed;
    }

    private static boolean escJobAsksStatus(byte[] bytes) {
        for (int i = 0; i + 2 < bytes.length; i++) {
            if (bytes[i] == 0x10 && bytes[i + 1] == 0x04 && bytes[i + 2] >= 1 && bytes[i + 2] <= 4) {
                return true;
            }
        }
        return false;
    }

    private boolean isSetUp(int portType, String address, int port) {
        if (portType == PORT_BLUETOOTH) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return false;
            }
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (address.equalsIgnoreCase(device.getAddress())) {
                    return true;
                }
            }
            return false;
        }
        if (portType == PORT_USB) {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            return usbManager != null && usbManager.getDeviceList().containsKey(address);
        }
        // No socket is opened: any Ethernet port with a positive port number counts as a printer,
        // where the SDK connects to the address and port.
        return portType == PORT_ETHERNET && port > 0;
    }

    private static int commandTypeOf(String address) {
        synchronized (commandTypes) {
            Integer type = commandTypes.get(address);
            return type == null ? COMMAND_LABEL : type;
        }
    }

    private void broadcastStatus(int id, int status) {
        Intent intent = new Intent(CONNECT_STATUS);
        intent.putExtra("connect.status", status);
        intent.putExtra("printer.id", id);
        sendBroadcast(intent);
    }
}
