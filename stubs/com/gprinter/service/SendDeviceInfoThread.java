// Stand-in for the printer SDK's com.gprinter.service.SendDeviceInfoThread (not served by any
// registry). The app only tells it whether the user agreed to send device information; this
// stand-in keeps that answer and sends nothing (no network).
package com.gprinter.service;

/**
 * Keeps only the latest answer, in a volatile field.
 */
public class SendDeviceInfoThread {
    private static volatile boolean checked;

    public static void isChecked(boolean agreed) {
        checked = agreed;
    }
}
