/*
 * Gives two ways into the settings database. The first is a shared, lazily opened connection used
 * by query, insert and close, which the caller must close. The second is a set of self-contained
 * readers that open, read and close their own helper on every call. getLabelSizes and loadTscSize
 * build on loadTscSettings, so one loadTscSize call opens the database twice. The ESC readers fall
 * back to fixed defaults when the row or the column is missing.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the printer settings kept in the escsetting (receipt) and tscsetting (label)
 * tables of {@link SettingsDatabaseHelper}. Each table holds one row.
 */
public class PrinterSettings {

    /**
     * Paired with database: open creates both together and close releases both together.
     */
    private static SettingsDatabaseHelper helper;
    private static SQLiteDatabase database;

    /**
     * Reuses the open connection, or builds a new helper from the application context when there
     * is none or it was closed, so the static field never holds the caller's context. It is
     * synchronized so that two threads cannot both find no connection and open two.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        if (database == null || !database.isOpen()) {
            helper = new SettingsDatabaseHelper(context.getApplicationContext());
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * All rows of the table with the given columns; the caller closes the cursor, then calls
     * {@link #close()}.
     */
    public static Cursor query(Context context, String table, String[] columns) {
        // With no selection, grouping or order, this returns every row in the order SQLite yields
        // them.
        return open(context).query(table, columns, null, null, null, null, null);
    }

    public static void insert(Context context, String table, ContentValues values) {
        open(context).insert(table, null, values);
    }

    /**
     * Closes the connection before its helper and nulls both, so the next open starts afresh. A
     * second call finds both null and does nothing.
     */
    public static synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * The label settings row as column name to text; empty when the table has no row.
     */
    public static Map<String, String> loadTscSettings(Context context) {
        Map<String, String> settings = new HashMap<>();
        // Uses its own helper rather than the shared connection, so it works whether or not open
        // was called and leaves the shared one as it is.
        SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("tscsetting", null, null, null, null, null, null);
        // Only the first row is read. Every column, _id included, is stored as text through
        // getString, and a NULL column maps to null.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                settings.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return settings;
    }

    /**
     * The label sizes ("WxH") stored in tscsetting.all_size, or the app's list when none is stored.
     * The list can be added to.
     */
    public static List<String> getLabelSizes(Context context) {
        String all = loadTscSettings(context).get("all_size");
        List<String> sizes = new ArrayList<>();
        // Example: "40x30|50x30||" gives ["40x30", "50x30"], because the empty piece is skipped.
        // Both paths fill a new ArrayList, so the result can always be added to.
        if (all != null) {
            for (String size : all.split("\\|")) {
                if (size.length() > 0) {
                    sizes.add(size);
                }
            }
        }
        if (sizes.isEmpty()) {
            sizes.addAll(Arrays.asList(context.getResources().getStringArray(R.array.array_label_size)));
        }
        return sizes;
    }

    /**
     * The chosen label size in mm as {width, height}: the entry of the size list that
     * tscsetting.size points at.
     */
    public static int[] loadTscSize(Context context) {
        List<String> sizes = getLabelSizes(context);
        String index = loadTscSettings(context).get("size");
        // Example: with sizes ["40x30", "50x30"], size "1" gives {50, 30}, while size "7" or a
        // missing row falls back to entry 0, {40, 30}. A non-numeric size or an entry without "x"
        // throws.
        int position = index == null ? 0 : Integer.parseInt(index);
        if (position < 0 || position >= sizes.size()) {
            position = 0;
        }
        String[] parts = sizes.get(position).split("x");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    private static int readEscInt(Context context, String column, int defaultValue) {
        SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("escsetting", new String[]{column}, null, null, null, null, null);
        int value = defaultValue;
        // Falls back to defaultValue when the table has no row or the column is NULL. For example,
        // an empty escsetting makes loadEscWidth return 58 and getCopies return 1.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            value = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return value;
    }

    /**
     * The receipt paper width in mm.
     */
    public static int loadEscWidth(Context context) {
        return readEscInt(context, "width", 58);
    }

    /**
     * The receipt copy count.
     */
    public static int getCopies(Context context) {
        return readEscInt(context, "copy", 1);
    }

    /**
     * The receipt cutter setting: 0 off, 1 on.
     */
    public static int getCutter(Context context) {
        return readEscInt(context, "cutter", 0);
    }

    /**
     * The receipt buzzer setting: 0 off, 1 on.
     */
    public static int getSound(Context context) {
        return readEscInt(context, "beep", 0);
    }
}
