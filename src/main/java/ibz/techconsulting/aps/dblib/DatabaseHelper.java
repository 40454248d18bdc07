/*
 * Creates and versions the SQLite database that holds a single devices table describing USB
 * printers. SQLiteOpenHelper calls onCreate the first time the database is opened without tables.
 * It calls onUpgrade when the stored version is lower than DATABASE_VERSION. The upgrade drops the
 * table and rebuilds it, so every stored row is lost on each version bump.
 */
package ibz.techconsulting.aps.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which empties the devices table.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "UsbPrinterDriver.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // DeviceRecord and DevicesContentProvider read and write these columns by their string
        // names. _id is the row key that content URIs ending in devices/# address.
        db.execSQL(
                "CREATE TABLE "
                        + "devices"
                        + " (_id integer primary key autoincrement, "
                        + "device_id integer NOT NULL,"
                        + "vendor_code integer NOT NULL,vendor_name text,"
                        + "product_code integer NOT NULL,product_description text,"
                        + "profile_id integer NOT NULL,p_description text,"
                        + "android_class integer NOT NULL,"
                        + "android_subclass integer NOT NULL,"
                        + "android_protocol integer NOT NULL,"
                        + "android_interface integer NOT NULL,"
                        + "android_endpoint_in integer NOT NULL,"
                        + "android_endpoint_out integer NOT NULL,"
                        + "android_endpoint_type integer NOT NULL,"
                        + "A_characters integer NOT NULL,B_characters integer NOT NULL,"
                        + "width text NOT NULL,h_dpi integer NOT NULL,"
                        + "v_dpi integer NOT NULL,memory integer,"
                        + "barcode_support integer NOT NULL,"
                        + "cutter_support integer NOT NULL,"
                        + "drawer_support integer NOT NULL,drawer_t1 integer,"
                        + "drawer_t2 integer,drawers integer NOT NULL,"
                        + "labels integer NOT NULL,"
                        + "hardware_protocol text,device_description text);");


        db.setVersion(DATABASE_VERSION);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when the table is absent, and onCreate then
        // rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS devices");
        onCreate(db);
        db.setVersion(DATABASE_VERSION);
    }
}
