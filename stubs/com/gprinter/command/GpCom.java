// Stand-in for the printer SDK's com.gprinter.command.GpCom (not served by any registry): the
// result codes that GpService calls return as ordinals. Written from its callers.
package com.gprinter.command;

public class GpCom {

    /** SUCCESS must stay first: callers map a return value 0 to it with values()[code]. */
    public enum ERROR_CODE {
        SUCCESS("Success"),
        FAILED("Failed"),
        DEVICE_ALREADY_OPEN("Device already open"),
        /**
         * The SDK's enum has more codes than these four.
         */
        INVALID_DEVICE_PARAMETERS("Invalid device parameters");

        private final String text;

        ERROR_CODE(String text) {
            this.text = text;
        }
    }

    public static String getErrorText(ERROR_CODE code) {
        return code.text;
    }
}
