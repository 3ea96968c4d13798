/*
 * decrypt turns the given bytes into an uppercase hex string, looks that string up as a key in a
 * properties file read from the app's raw resources, and returns the value found as UTF-8 bytes.
 * hexToBytes converts in the other direction for callers that hold hex text. The properties are
 * loaded once and then kept in a static field.
 */
package utils;

import android.content.Context;

import com.handset.GPLabelPro.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * STAND-IN for the app's cipher class, which the sources lack: this is not a cipher. App.initFtp
 * keeps its FTP settings as cipher texts; this class decodes nothing. decrypt looks each cipher
 * text up, by its hex form, in the settings file shipped with the app
 * (res/raw/ftp_settings.properties, which points the FTP settings at this machine) and returns
 * the value set there. The key is not used.
 */
public class CipherUtils {

    private static Properties settings;

    /**
     * Plain hex to bytes: "0AFF" gives {0x0A, (byte) 0xFF}.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last digit; a pair that is not hex throws
        // NumberFormatException.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The value that the shipped settings file sets for this cipher text, as UTF-8 bytes; empty
     * when the file names no value for it.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        // Keys in the file must match toHex's form, two uppercase digits per byte: {0x0A, (byte)
        // 0xFF} looks up "0AFF".
        String value = load(App.getContext()).getProperty(toHex(data), "");
        return value.getBytes(Charset.forName("UTF-8"));
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xFF stops negative bytes from being formatted as sign-extended values.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Synchronized so that first calls from different threads read the resource only once; later
     * calls return the cached object.
     */
    private static synchronized Properties load(Context context) {
        if (settings == null) {
            Properties properties = new Properties();
            InputStream in = context.getResources().openRawResource(R.raw.ftp_settings);
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            settings = properties;
        }
        return settings;
    }
}
