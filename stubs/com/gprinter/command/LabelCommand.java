// Stand-in for the printer SDK's com.gprinter.command.LabelCommand (not served by any registry):
// a TSPL command builder written from its callers (MainActivity). Each add* call appends the
// TSPL command line its name and arguments ask for (ASCII, ending in CR LF); getCommand returns
// the bytes built so far, which GpService.sendLabelCommand sends.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class LabelCommand {

    private final Vector<Byte> command = new Vector<>();

    /** Print density 0 (light) to 15 (dark); the names keep the callers' spelling. */
    public enum DENSITY {
        DNESITY0, DNESITY1, DNESITY2, DNESITY3, DNESITY4, DNESITY5, DNESITY6, DNESITY7,
        DNESITY8, DNESITY9, DNESITY10, DNESITY11, DNESITY12, DNESITY13, DNESITY14, DNESITY15
    }

    /** Print speed 1 to 6 inches per second; callers index it with (stored speed - 1). */
    public enum SPEED {
        SPEED1, SPEED2, SPEED3, SPEED4, SPEED5, SPEED6
    }

    public enum TENABLE {
        OFF, ON
    }

    /** Cash drawer pin: F2 is pin 2 (TSPL m = 0). */
    public enum FOOT {
        F2
    }

    /** Whether the printer answers after each printed job. */
    public enum RESPONSE_MODE {
        ON
    }

    public enum DIRECTION {
        FORWARD
    }

    public enum MIRROR {
        NORMAL
    }

    /** Text rotation in degrees, as stored in a TEXT unit. */
    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The printer's built-in font names, as stored in a TEXT unit. */
    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void clrCommand() {
        command.clear();
    }

    /** SIZE width mm,height mm */
    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    /** GAP n mm,0 mm: the gap between labels. */
    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    /** BLINE m mm,n mm: black-mark height and the extra feed after it. */
    public void addBline(int height, int offset) {
        addLine("BLINE " + height + " mm," + offset + " mm");
    }

    public void addDensity(DENSITY density) {
        addLine("DENSITY " + density.ordinal());
    }

    public void addSpeed(SPEED speed) {
        addLine("SPEED " + (speed.ordinal() + 1));
    }

    /** REFERENCE x,y in dots: the origin of everything printed after it. */
    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    /** SHIFT n in dots: the vertical offset of the stop position. */
    public void addShif(int shift) {
        addLine("SHIFT " + shift);
    }

    public void addPeel(EscCommand.ENABLE enable) {
        addLine("SET PEEL " + (enable == EscCommand.ENABLE.ON ? "ON" : "OFF"));
    }

    public void addTear(TENABLE enable) {
        addLine("SET TEAR " + (enable == TENABLE.ON ? "ON" : "OFF"));
    }

    /** ON cuts after every label (SET CUTTER 1), OFF never cuts. */
    public void addCutter(EscCommand.ENABLE enable) {
        addLine("SET CUTTER " + (enable == EscCommand.ENABLE.ON ? "1" : "OFF"));
    }

    /** CASHDRAWER m,t1,t2: opens the drawer on pin m with a pulse of t1, t2 (x 2 ms). */
    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        addLine("CASHDRAWER " + foot.ordinal() + "," + onTime + "," + offTime);
    }

    /** SOUND level,interval */
    public void addSound(int level, int interval) {
        addLine("SOUND " + level + "," + interval);
    }

    /** SET RESPONSE ON: the printer answers after each job it prints. */
    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        addLine("SET RESPONSE " + mode.name());
    }

    /** DIRECTION n,m: n 0 forward / 1 backward, m 0 normal / 1 mirror. */
    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addLine("DIRECTION " + direction.ordinal() + "," + mirror.ordinal());
    }

    public void addCls() {
        addLine("CLS");
    }

    /** PRINT m,n: m label sets, each printed n times. */
    public void addPrint(int sets, int copies) {
        addLine("PRINT " + sets + "," + copies);
    }

    /**
     * BITMAP x,y,widthBytes,height,0,data: the bitmap scaled to {@code width} dots (height in
     * proportion), one bit per dot, rows from the top, most significant bit leftmost, in OVERWRITE
     * mode. As TSPL wants it, a 0 bit prints a dot (dark pixel) and a 1 bit leaves it white
     * (light or transparent pixel).
     */
    public void addBitmap(int x, int y, int width, Bitmap bitmap) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int height = Math.max(1, (int) ((long) srcHeight * width / srcWidth));
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[srcWidth * srcHeight];
        bitmap.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        byte[] data = new byte[widthBytes * height];
        for (int row = 0; row < height; row++) {
            int srcRow = (int) ((long) row * srcHeight / height);
            for (int col = 0; col < widthBytes * 8; col++) {
                boolean dark = false;
                if (col < width) {
                    int pixel = pixels[srcRow * srcWidth + (int) ((long) col * srcWidth / width)];
                    int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    dark = Color.alpha(pixel) >= 128 && gray < 128;
                }
                if (!dark) {
                    data[row * widthBytes + col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
        }
        addText("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,");
        for (byte b : data) {
            command.add(b);
        }
        addText("\r\n");
    }

    private void addLine(String line) {
        addText(line + "\r\n");
    }

    private void addText(String text) {
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            command.add(b);
        }
    }
}
