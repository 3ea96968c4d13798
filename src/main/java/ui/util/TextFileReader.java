/*
 * Reads a file fully into memory through a 4096-byte buffer and decodes it as UTF-8, turning any
 * read failure into an empty result.
 */
package ui.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole text file (the table data and config files, which hold Base64 text).
 */
public class TextFileReader {

    /**
     * The file's text as UTF-8, or "" when it cannot be read.
     */
    public static String read(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end, rather than per chunk, keeps a multi-byte character that
            // spans two reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    // A failing close is ignored, because the result has already been chosen by
                    // then.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
