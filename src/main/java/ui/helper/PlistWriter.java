/*
 * Writes content as UTF-8 into dir/name, first creating dir with any missing parents and replacing
 * any file of that name. A failed write is thrown as IOException after the stream is closed.
 */
package ui.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a template's plist text into a folder, e.g. the default templates copied from the
 * assets into FilePaths.dedicatedDir.
 */
public class PlistWriter {

    public static void write(String dir, String name, String content) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name)), "UTF-8");
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }
}
