/*
 * Creates and versions the SQLite database that holds the devices table. Its columns match the
 * keys DeviceRecord.fillContentValues writes, plus an autoincrement _id. The schema is at version
 * 4, and upgrading from an older file drops the table and rebuilds it empty. The static strings
 * describe a folder layout on external storage that ends in
 * APS_Printers/databases/UsbPrinterDriver.db.
 */
package ibz.techconsulting.printer.aps.usb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public final class DriverDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Computed once, at class load, from the external storage root.
     */
    public static final String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APS_Printers";
    public static final String databaseDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APS_Printers" + File.separator + "databases";
    public static final String databasePath = databaseDirectory + File.separator + "UsbPrinterDriver.db";

    public DriverDatabaseHelper(Context context) {        
        // A bare file name, so SQLiteOpenHelper places the database in the app's own database
        // directory. Version 4 is compared with the stored version to decide whether onUpgrade
        // runs.
        super(context, "UsbPrinterDriver.db", null, 4);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        String ddl = "CREATE TABLE devices" +
                " (_id integer primary key autoincrement, " +
                "device_id integer NOT NULL," +
                "vendor_code integer NOT NULL," +
                "vendor_name text," +
                "product_code integer NOT NULL," +
                "product_description text," +
                "profile_id integer NOT NULL," +
                "p_description text," +
                "android_class integer NOT NULL," +
                "android_subclass integer NOT NULL," +
                "android_protocol integer NOT NULL," +
                "android_interface integer NOT NULL," +
                "android_endpoint_in integer NOT NULL," +
                "android_endpoint_out integer NOT NULL," +
                "android_endpoint_type integer NOT NULL," +
                "A_characters integer NOT NULL," +
                "B_characters integer NOT NULL," +
                "width text NOT NULL," +
                "h_dpi integer NOT NULL," +
                "v_dpi integer NOT NULL," +
                "memory integer," +
                "barcode_support integer NOT NULL," +
                "cutter_support integer NOT NULL," +
                "drawer_support integer NOT NULL," +
                "drawer_t1 integer," +
                "drawer_t2 integer," +
                "drawers integer NOT NULL," +
                "labels integer NOT NULL," +
                "hardware_protocol text," +
                "device_description text);";

        database.execSQL(ddl);
        database.setVersion(4);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Stored device rows are discarded on upgrade, not migrated.
        database.execSQL("DROP TABLE IF EXISTS devices");
        this.onCreate(database);
        database.setVersion(4);
    }

}
