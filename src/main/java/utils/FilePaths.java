/*
 * Holds the app's fixed storage paths: a "gprinter" root on external storage and subfolders under
 * it for data, cropped images, dedicated templates, fonts, tables, config and exception files. The
 * values are built once when the class loads.
 */
package utils;

public class FilePaths {

    public static boolean enabled = true;

    public static final String rootDir = android.os.Environment.getExternalStorageDirectory().getPath()
            + java.io.File.separator + "gprinter";

    public static final String dataDir = rootDir + java.io.File.separator + "data";

    public static final String cropDir = rootDir + java.io.File.separator + "crop";

    public static final String dedicatedDir = rootDir + java.io.File.separator + "dedicated";

    public static final String fontDir = rootDir + java.io.File.separator + "Font";

    public static final String tableDir = rootDir + java.io.File.separator + "table";

    public static final String configDir = rootDir + java.io.File.separator + "config";

    public static final String exceptionDir = rootDir + java.io.File.separator + "exception";

    /**
     * This is only the root folder's name with a leading separator, not tied to the external
     * storage path.
     */
    public static final String rootRelativeDir = java.io.File.separator + "gprinter";
}
