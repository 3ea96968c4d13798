// Stand-in for the printer SDK's AIDL interface com.gprinter.aidl.GpService (not served by any
// registry). Written from its callers: MainActivity, UsbActivity, PrinterConActivity, StateActivity.
// Return codes are ordinals of com.gprinter.command.GpCom.ERROR_CODE.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    /** Opens printer port {@code id}: portType 2 USB (address = device name), 3 network (address = IP, port), 4 Bluetooth (address = MAC). */
    int openPort(int id, int portType, String address, int port) throws RemoteException;

    void closePort(int id) throws RemoteException;

    /** 0 = receipt (ESC/POS), 1 = label (TSPL), -1 = no open port. */
    int getPrinterCommandType(int id) throws RemoteException;

    /** {@code b64} is the Base64 text of the TSPL bytes. */
    int sendLabelCommand(int id, String b64) throws RemoteException;

    /** {@code b64} is the Base64 text of the ESC/POS bytes. */
    int sendEscCommand(int id, String b64) throws RemoteException;

    void isUserExperience(boolean userExperience) throws RemoteException;

    /** The service side: a local Binder that is itself the interface. */
    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where AIDL-generated asInterface
            // would wrap it in a proxy. Only a service in the same process can be reached.
            return local instanceof GpService ? (GpService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
