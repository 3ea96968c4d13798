/*
 * Creates and versions printer_setting.db through SQLiteOpenHelper. onCreate builds the two
 * settings tables the first time the file is opened, and onUpgrade runs when DATABASE_VERSION is
 * raised above the stored version.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The printer settings database: one row of receipt (ESC) settings in escsetting and one row of
 * label (TSC) settings in tscsetting. App writes the default rows on first start.
 */
public class SettingsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "printer_setting.db";
    /**
     * Raising this value runs onUpgrade, which drops both tables and every stored setting with
     * them.
     */
    private static final int DATABASE_VERSION = 1;

    public SettingsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the tables are made here, no rows. IF NOT EXISTS lets onUpgrade call this again
        // after its drops.
        db.execSQL("CREATE TABLE IF NOT EXISTS escsetting (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "width INTEGER, copy INTEGER, beep INTEGER, cash INTEGER, cutter INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tscsetting (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "size INTEGER, gap NUMERIC, gap_offset NUMERIC, speed INTEGER, density INTEGER, shift INTEGER, "
                + "reference_x INTEGER, reference_y INTEGER, print INTEGER, left_offset INTEGER, top_offset INTEGER, "
                + "all_size TEXT, tear INTEGER, cutter INTEGER, cash INTEGER, beep INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS escsetting");
        db.execSQL("DROP TABLE IF EXISTS tscsetting");
        onCreate(db);
    }
}
