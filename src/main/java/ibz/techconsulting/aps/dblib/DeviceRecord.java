/*
 * Holds one printer description and moves it between a JSON object, a database cursor row and
 * ContentValues for writing a row. A record built from JSON is filled during construction by
 * getJsonString and getJsonInt, which look up keys by their position in COLUMN_NAMES. A record
 * built from a cursor stays empty until the caller positions the cursor with moveToFirst and then
 * calls loadFromCursor. buildValues copies the fields into the values object that getValues hands
 * out for an insert or update.
 */
package ibz.techconsulting.aps.dblib;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import ibz.techconsulting.android.utilities.JsonHelper;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class DeviceRecord {
    /**
     * The position in this array is the field number that getJsonString and getJsonInt take, so
     * reordering it shifts every JSON lookup in the constructor. Entries 0 to 25 match table
     * column names. Entry 26, "protocol", is a JSON key only, and the drawer timing columns have
     * no entry.
     */
    private static final String[] COLUMN_NAMES = { "device_id",
            "vendor_code", "vendor_name", "product_code", "product_description",
            "profile_id", "p_description", "android_class", "android_subclass",
            "android_protocol", "android_interface",
            "android_endpoint_in", "android_endpoint_out",
            "android_endpoint_type",
            "A_characters", "B_characters",
            "width", "h_dpi", "v_dpi", "memory",
            "barcode_support", "cutter_support", "drawer_support",
            "drawers", "labels",
            "device_description", "protocol", };

    // Access to RECORD fields
    private int deviceId;
    private int vendorCode;
    private String vendorName;
    private int productCode;
    private String productDescription;
    private int profileId;
    private String pDescription;
    private int androidClass;
    private int androidSubclass;
    private int androidProtocol;
    private int androidInterface;
    private int androidEndpointIn;
    private int androidEndpointOut;
    private int androidEndpointType;
    private int aCharacters;
    private int bCharacters;
    private int width;
    private int hDpi;
    private int vDpi;
    private int memory;
    private int barcodeSupport;
    private int drawerSupport;
    private int cutterSupport;
    private int drawers;
    private int labels;
    private String hardwareProtocol;
    private String deviceDescription;
    private int drawerT1;
    private int drawerT2;

    // cursor support
    private ContentValues values = new ContentValues();
    /**
     * The caller owns this cursor. getRowCount treats a null or closed cursor as having no rows.
     */
    private android.database.Cursor cursor = null;

    // json support
    JSONObject json;

    /**
     * Leaves every other field at its Java default with no cursor, so moveToFirst and
     * loadFromCursor both return false.
     */
    public DeviceRecord() {
        this.cursor = null;
        vendorCode = 0;
    }

    public DeviceRecord(android.database.Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * device_id decides whether the record is valid. If its text is empty, negative or not a plain
     * digit string, the record keeps deviceId -1 and every other field stays at its default.
     * Otherwise each field is parsed on its own, so {"device_id":"7","vendor_code":"x"} gives
     * deviceId 7 and vendorCode -1.
     */
    public DeviceRecord(final String jsonDeviceRec) {
        json = JsonHelper.parseObject(jsonDeviceRec);
        if (getJsonInt(0) >= 0) {
            deviceId = getJsonInt(0);
            vendorCode = getJsonInt(1);
            vendorName = getJsonString(2);
            productCode = getJsonInt(3);
            productDescription = getJsonString(4);
            profileId = getJsonInt(5);
            pDescription = getJsonString(6);
            androidClass = getJsonInt(7);
            androidSubclass = getJsonInt(8);
            androidProtocol = getJsonInt(9);
            androidInterface = getJsonInt(10);
            androidEndpointIn = getJsonInt(11);
            androidEndpointOut = getJsonInt(12);
            androidEndpointType = getJsonInt(13);
            aCharacters = getJsonInt(14);
            bCharacters = getJsonInt(15);
            width = getJsonInt(16);
            hDpi = getJsonInt(17);
            vDpi = getJsonInt(18);
            memory = getJsonInt(19);
            barcodeSupport = getJsonInt(20);
            cutterSupport = getJsonInt(21);
            drawerSupport = getJsonInt(22);
            drawers = getJsonInt(23);
            labels = getJsonInt(24);
            // The JSON keys for these two fields sit at positions 26 ("protocol") and 25
            // ("device_description"), which is not field order.
            hardwareProtocol = getJsonString(26);
            deviceDescription = getJsonString(25);
            // No JSON key exists for the drawer timings, so every record built from JSON gets 50
            // for both.
            drawerT1 = 50;
            drawerT2 = 50;
        } else {
            deviceId = -1;
        }
    }

    /**
     * Only indexes 0 to 25 return a name, so getColumnName(26) is "" even though COLUMN_NAMES
     * holds "protocol" there.
     */
    public static String getColumnName(int field) {
        return (field >= 0 && field < 26) ? COLUMN_NAMES[field] : "";
    }

    /**
     * The literal text "null" becomes an empty string. Any other value is trimmed, so " 12 "
     * becomes "12".
     */
    private String getJsonString(int field) {
        String value = JsonHelper.getStringFrom(json, COLUMN_NAMES[field]);
        if (value.equals("null")) {
            value = "";
        } else {
            value = value.trim();
        }
        return value;
    }

    /**
     * Empty text or any character other than 0-9 gives -1, so "-5" and "3.0" both give -1. A digit
     * string beyond int range, such as "3000000000", passes the check and makes parseInt throw
     * NumberFormatException.
     */
    private int getJsonInt(int field) {
        String value = getJsonString(field);
        int ret_val;

        if (value.isEmpty() || !TextUtils.isDigitsOnly(value)) {
            ret_val = -1;
        } else {
            ret_val = Integer.parseInt(value);
        }

        return ret_val;
    }

    private int getRowCount() {
        if (cursor == null || cursor.isClosed())
            return 0;

        return cursor.getCount();
    }

    /**
     * Returns false for a null, closed or empty cursor before asking it to move.
     */
    public final boolean moveToFirst() {
        if (getRowCount() == 0)
            return false;

        return cursor.moveToFirst();
    }

    /**
     * Reads the row the cursor currently points at, so moveToFirst or another move must come
     * first. Every column named below must be in the query's projection, because getColumnIndex
     * returns -1 for a missing name and reading index -1 fails.
     */
    public final boolean loadFromCursor() {
        if (getRowCount() == 0)
            return false;

        deviceId = cursor.getInt(cursor.getColumnIndex("device_id"));
        vendorCode = cursor.getInt(cursor.getColumnIndex("vendor_code"));
        vendorName = cursor.getString(cursor.getColumnIndex("vendor_name"));
        productCode = cursor.getInt(cursor.getColumnIndex("product_code"));
        productDescription = cursor.getString(cursor.getColumnIndex("product_description"));
        profileId = cursor.getInt(cursor.getColumnIndex("profile_id"));
        pDescription = cursor.getString(cursor.getColumnIndex("p_description"));
        androidClass = cursor.getInt(cursor.getColumnIndex("android_class"));
        androidSubclass = cursor.getInt(cursor.getColumnIndex("android_subclass"));
        androidProtocol = cursor.getInt(cursor.getColumnIndex("android_protocol"));
        androidInterface = cursor.getInt(cursor.getColumnIndex("android_interface"));
        androidEndpointIn = cursor.getInt(cursor.getColumnIndex("android_endpoint_in"));
        androidEndpointOut = cursor.getInt(cursor.getColumnIndex("android_endpoint_out"));
        androidEndpointType = cursor.getInt(cursor.getColumnIndex("android_endpoint_type"));
        aCharacters = cursor.getInt(cursor.getColumnIndex("A_characters"));
        bCharacters = cursor.getInt(cursor.getColumnIndex("B_characters"));
        width = cursor.getInt(cursor.getColumnIndex("width"));
        hDpi = cursor.getInt(cursor.getColumnIndex("h_dpi"));
        vDpi = cursor.getInt(cursor.getColumnIndex("v_dpi"));
        memory = cursor.getInt(cursor.getColumnIndex("memory"));
        barcodeSupport = cursor.getInt(cursor.getColumnIndex("barcode_support"));
        cutterSupport = cursor.getInt(cursor.getColumnIndex("cutter_support"));
        drawerSupport = cursor.getInt(cursor.getColumnIndex("drawer_support"));
        drawers = cursor.getInt(cursor.getColumnIndex("drawers"));
        labels = cursor.getInt(cursor.getColumnIndex("labels"));
        hardwareProtocol = cursor.getString(cursor.getColumnIndex("hardware_protocol"));
        deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
        drawerT1 = cursor.getInt(cursor.getColumnIndex("drawer_t1"));
        drawerT2 = cursor.getInt(cursor.getColumnIndex("drawer_t2"));
        return true;
    }

    /**
     * Clears and refills the values object from the current fields, using table column names
     * including drawer_t1 and drawer_t2. Call it after loading or changing fields and before
     * getValues, or the caller gets stale or empty values.
     */
    public final void buildValues() {
        if (values != null) {
            if (values.size() > 0) {
                values.clear();
            }
        }
        values.put("device_id", deviceId);
        values.put("vendor_code", vendorCode);
        values.put("vendor_name", vendorName);
        values.put("product_code", productCode);

        values.put("product_description", productDescription);
        values.put("profile_id", profileId);
        values.put("p_description", pDescription);
        values.put("android_class", androidClass);

        values.put("android_subclass", androidSubclass);
        values.put("android_protocol", androidProtocol);
        values.put("android_interface", androidInterface);
        values.put("android_endpoint_in", androidEndpointIn);

        values.put("android_endpoint_out", androidEndpointOut);
        values.put("android_endpoint_type", androidEndpointType);
        values.put("A_characters", aCharacters);
        values.put("B_characters", bCharacters);

        values.put("width", width);
        values.put("h_dpi", hDpi);
        values.put("v_dpi", vDpi);
        values.put("memory", memory);

        values.put("barcode_support", barcodeSupport);
        values.put("cutter_support", cutterSupport);
        values.put("drawer_support", drawerSupport);

        values.put("drawers", drawers);
        values.put("labels", labels);
        values.put("hardware_protocol", hardwareProtocol);
        values.put("device_description", deviceDescription);
        values.put("drawer_t1", drawerT1);
        values.put("drawer_t2", drawerT2);
    }

    /**
     * Returns the same instance every time, so a later buildValues call changes what an earlier
     * caller holds.
     */
    public final ContentValues getValues() {
        return values;
    }

    public final int getVendorCode() {
        return vendorCode;
    }

    public final String getVendorName() {
        return vendorName;
    }

    /**
     * The provider sorts queries by this column when no order is given.
     */
    public final String getPDescription() {
        return pDescription;
    }

    public final int getProductCode() {
        return productCode;
    }

    public final String getProductDescription() {
        return productDescription;
    }

    public final String getHardwareProtocol() {
        return hardwareProtocol;
    }

    public final String getDeviceDescription() {
        return deviceDescription;
    }
}
