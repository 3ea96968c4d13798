// Stand-in for the printer SDK's com.gprinter.io.PortParameters (not served by any registry):
// the settings of one printer port. Written from its callers (MainActivity, UsbActivity).
package com.gprinter.io;

/**
 * Plain holder of port settings; IP address and port number have no setter, so they stay empty and
 * zero.
 */
public class PortParameters {
    private String bluetoothAddr = "";
    private String ipAddr = "";
    private int portNumber = 0;
    private String usbDeviceName = "";
    private int portType = 0;
    private boolean portOpenState = false;

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public String getUsbDeviceName() {
        return usbDeviceName;
    }

    public void setUsbDeviceName(String usbDeviceName) {
        this.usbDeviceName = usbDeviceName;
    }

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setPortOpenState(boolean portOpenState) {
        this.portOpenState = portOpenState;
    }
}
