// Stand-in for the printer SDK's com.gprinter.command.EscCommand (not served by any registry).
// The app builds no ESC/POS command itself; its callers use only the ENABLE switch, which
// LabelCommand's addPeel/addCutter take.
package com.gprinter.command;

public class EscCommand {

    public enum ENABLE {
        OFF, ON
    }
}
