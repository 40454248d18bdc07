/*
 * Holds one USB printer description and moves it between three forms: a JSON object from a printer
 * list, a database row read through a Cursor, and ContentValues for an insert. A record is filled
 * either by the JSON constructor or by moveToFirst followed by readFromCursor on a cursor-backed
 * record. fillContentValues then copies the fields into the owned ContentValues, which
 * getContentValues returns. JSON keys come from the COLUMN_NAMES table by index. The cursor and
 * ContentValues paths spell their column names out in full, including hardware_protocol, drawer_t1
 * and drawer_t2, which the table does not contain.
 */
package ibz.techconsulting.printer.aps.usb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import ibz.techconsulting.android.utilities.JsonHelper;

import org.json.JSONObject;

public final class DeviceRecord {

    /**
     * JSON keys by position: readString and readInt take an index into this array, so the numbers
     * 0 to 26 used in the JSON constructor must keep matching this order. For example, index 1 is
     * vendor_code and index 3 is product_code, which findDeviceIndex also looks up through
     * getColumnName.
     */
    private static final String[] COLUMN_NAMES = new String[]{"device_id", "vendor_code", "vendor_name", "product_code", "product_description", "profile_id", "p_description", "android_class", "android_subclass", "android_protocol", "android_interface", "android_endpoint_in", "android_endpoint_out", "android_endpoint_type", "A_characters", "B_characters", "width", "h_dpi", "v_dpi", "memory", "barcode_support", "cutter_support", "drawer_support", "drawers", "labels", "device_description", "protocol"};
    /**
     * Owned map that fillContentValues rebuilds; getContentValues hands out this same instance.
     */
    private ContentValues contentValues;
    /**
     * Set only by the Cursor constructor. It stays null for records built empty or from JSON, so
     * moveToFirst and readFromCursor return false for them.
     */
    private Cursor cursor;
    private int vendorCode = 0;

    private int androidProtocol;
    private int androidSubclass;
    private int androidInterface;
    private int androidClass;
    private int bCharacters;
    private int aCharacters;
    private int productCode;
    private int endpointOut;
    private int endpointIn;
    private int deviceId;
    private int drawers;
    private int verticalDpi;
    private int width;
    private int horizontalDpi;
    private int barcodeSupport;
    private int memory;
    private int drawerSupport;
    private int endpointType;
    private int drawerT2;
    private int drawerT1;
    private int cutterSupport;
    private int labels;
    private int profileId;

    private String hardwareProtocol;
    private String profileDescription;
    private String deviceDescription;
    private String productDescription;
    private String vendorName;
    /**
     * Parsed descriptor read by readString; only the String constructor sets it.
     */
    JSONObject json;

    public DeviceRecord() {
        this.contentValues = new ContentValues();
        this.cursor = null;
    }

    /**
     * The cursor is neither moved nor read here; call moveToFirst and then readFromCursor to fill
     * the fields.
     */
    public DeviceRecord(Cursor cursor) {
        this.contentValues = new ContentValues();
        this.cursor = cursor;
    }

    public DeviceRecord(String deviceDescriptor) {
        this.contentValues = new ContentValues();
        json = JsonHelper.parseObject(deviceDescriptor);

        // A device_id that is missing, empty, the literal null, negative or not all digits reads
        // as -1. In that case every other field is skipped and left at 0 or null, with deviceId
        // set to -1. A value of 0 still passes this test.
        if(this.readInt(0) >= 0) {

            this.deviceId = this.readInt(0);

            this.vendorCode = this.readInt(1);

            this.vendorName = this.readString(2);

            this.productCode = this.readInt(3);

            this.productDescription = this.readString(4);

            this.profileId = this.readInt(5);

            this.profileDescription = this.readString(6);

            this.androidClass = this.readInt(7);

            this.androidSubclass = this.readInt(8);

            this.androidProtocol = this.readInt(9);

            this.androidInterface = this.readInt(10);

            this.endpointIn = this.readInt(11);

            this.endpointOut = this.readInt(12);

            this.endpointType = this.readInt(13);

            this.aCharacters = this.readInt(14);

            this.bCharacters = this.readInt(15);

            this.width = this.readInt(16);

            this.horizontalDpi = this.readInt(17);

            this.verticalDpi = this.readInt(18);

            this.memory = this.readInt(19);

            this.barcodeSupport = this.readInt(20);

            this.cutterSupport = this.readInt(21);

            this.drawerSupport = this.readInt(22);

            this.drawers = this.readInt(23);

            this.labels = this.readInt(24);

            // Index 26 is the protocol key. readString indexes COLUMN_NAMES directly, so this key
            // is reached even though getColumnName returns an empty string for 26.
            this.hardwareProtocol = this.readString(26);

            this.deviceDescription = this.readString(25);

            // Nothing in COLUMN_NAMES maps to drawer_t1 or drawer_t2, so JSON-built records get a
            // fixed 50 for both. Cursor-built records read the two columns instead.
            this.drawerT1 = 50;

            this.drawerT2 = 50;
        } else {
            this.deviceId = -1;
        }
    }

    public static String getColumnName(int index) {
        // Indices 0 to 25 map to their key and anything else, including 26, gives an empty string.
        // For example, 1 gives vendor_code and -1 or 26 give an empty string.
        return index < 0 || index >= 26? "":COLUMN_NAMES[index];
    }

    /**
     * Turns the JSON literal null into an empty string and trims anything else, so a stored "
     * Model A " comes back as "Model A". The index is not range-checked here and must lie between
     * 0 and 26.
     */
    private String readString(int index) {
        String sJsonRecord = JsonHelper.getStringFrom(this.json, COLUMN_NAMES[index]);
        return sJsonRecord.equals("null") ? "" : sJsonRecord.trim();
    }

    /**
     * Parses only non-empty, all-digit text and returns -1 otherwise. For example, "42" gives 42,
     * " 7 " is trimmed to "7" and gives 7, and both "-3" and "" give -1. A digit string beyond the
     * int range makes Integer.parseInt throw NumberFormatException.
     */
    private int readInt(int index) {
        int iJsonRecord = -1;
        String sJsonRecord = this.readString(index);
        if(!sJsonRecord.isEmpty() && TextUtils.isDigitsOnly(sJsonRecord)) {
            iJsonRecord = Integer.parseInt(sJsonRecord);
        }
        return iJsonRecord;
    }

    /**
     * Returns 0 for a null or closed cursor, which is the guard both moveToFirst and
     * readFromCursor rely on.
     */
    private int getRecordCount() {
        int result = 0;
        if(this.cursor != null && !this.cursor.isClosed()) {
            result = this.cursor.getCount();
        }

        return result;
    }

    public final boolean moveToFirst() {
        boolean processed = false;
        if(this.getRecordCount() != 0) {
            processed = this.cursor.moveToFirst();
        }

        return processed;
    }

    /**
     * Copies whatever row the cursor currently points at, so moveToFirst or another move must come
     * first. Returns false without touching any field when the cursor is null, closed or empty.
     */
    public final boolean readFromCursor() {
        boolean processed = false;
        if(this.getRecordCount() != 0) {
            this.deviceId = this.cursor.getInt(this.cursor.getColumnIndex("device_id"));
            this.vendorCode = this.cursor.getInt(this.cursor.getColumnIndex("vendor_code"));
            this.vendorName = this.cursor.getString(this.cursor.getColumnIndex("vendor_name"));
            this.productCode = this.cursor.getInt(this.cursor.getColumnIndex("product_code"));
            this.productDescription = this.cursor.getString(this.cursor.getColumnIndex("product_description"));
            this.profileId = this.cursor.getInt(this.cursor.getColumnIndex("profile_id"));
            this.profileDescription = this.cursor.getString(this.cursor.getColumnIndex("p_description"));
            this.androidClass = this.cursor.getInt(this.cursor.getColumnIndex("android_class"));
            this.androidSubclass = this.cursor.getInt(this.cursor.getColumnIndex("android_subclass"));
            this.androidProtocol = this.cursor.getInt(this.cursor.getColumnIndex("android_protocol"));
            this.androidInterface = this.cursor.getInt(this.cursor.getColumnIndex("android_interface"));
            this.endpointIn = this.cursor.getInt(this.cursor.getColumnIndex("android_endpoint_in"));
            this.endpointOut = this.cursor.getInt(this.cursor.getColumnIndex("android_endpoint_out"));
            this.endpointType = this.cursor.getInt(this.cursor.getColumnIndex("android_endpoint_type"));
            this.aCharacters = this.cursor.getInt(this.cursor.getColumnIndex("A_characters"));
            this.bCharacters = this.cursor.getInt(this.cursor.getColumnIndex("B_characters"));
            this.width = this.cursor.getInt(this.cursor.getColumnIndex("width"));
            this.horizontalDpi = this.cursor.getInt(this.cursor.getColumnIndex("h_dpi"));
            this.verticalDpi = this.cursor.getInt(this.cursor.getColumnIndex("v_dpi"));
            this.memory = this.cursor.getInt(this.cursor.getColumnIndex("memory"));
            this.barcodeSupport = this.cursor.getInt(this.cursor.getColumnIndex("barcode_support"));
            this.cutterSupport = this.cursor.getInt(this.cursor.getColumnIndex("cutter_support"));
            this.drawerSupport = this.cursor.getInt(this.cursor.getColumnIndex("drawer_support"));
            this.drawers = this.cursor.getInt(this.cursor.getColumnIndex("drawers"));
            this.labels = this.cursor.getInt(this.cursor.getColumnIndex("labels"));
            this.hardwareProtocol = this.cursor.getString(this.cursor.getColumnIndex("hardware_protocol"));
            this.deviceDescription = this.cursor.getString(this.cursor.getColumnIndex("device_description"));
            this.drawerT1 = this.cursor.getInt(this.cursor.getColumnIndex("drawer_t1"));
            this.drawerT2 = this.cursor.getInt(this.cursor.getColumnIndex("drawer_t2"));

            processed = true;
        }

        return processed;
    }

    /**
     * Empties the map first so keys from an earlier call cannot linger, then writes every field
     * under the devices table column names, boxing the ints for put. Run it after the record is
     * filled, or it stores the default 0 and null values.
     */
    public final void fillContentValues() {
        if(this.contentValues != null && this.contentValues.size() > 0) {
            this.contentValues.clear();
        }

        this.contentValues.put("device_id", Integer.valueOf(this.deviceId));
        this.contentValues.put("vendor_code", Integer.valueOf(this.vendorCode));
        this.contentValues.put("vendor_name", this.vendorName);
        this.contentValues.put("product_code", Integer.valueOf(this.productCode));
        this.contentValues.put("product_description", this.productDescription);
        this.contentValues.put("profile_id", Integer.valueOf(this.profileId));
        this.contentValues.put("p_description", this.profileDescription);
        this.contentValues.put("android_class", Integer.valueOf(this.androidClass));
        this.contentValues.put("android_subclass", Integer.valueOf(this.androidSubclass));
        this.contentValues.put("android_protocol", Integer.valueOf(this.androidProtocol));
        this.contentValues.put("android_interface", Integer.valueOf(this.androidInterface));
        this.contentValues.put("android_endpoint_in", Integer.valueOf(this.endpointIn));
        this.contentValues.put("android_endpoint_out", Integer.valueOf(this.endpointOut));
        this.contentValues.put("android_endpoint_type", Integer.valueOf(this.endpointType));
        this.contentValues.put("A_characters", Integer.valueOf(this.aCharacters));
        this.contentValues.put("B_characters", Integer.valueOf(this.bCharacters));
        this.contentValues.put("width", Integer.valueOf(this.width));
        this.contentValues.put("h_dpi", Integer.valueOf(this.horizontalDpi));
        this.contentValues.put("v_dpi", Integer.valueOf(this.verticalDpi));
        this.contentValues.put("memory", Integer.valueOf(this.memory));
        this.contentValues.put("barcode_support", Integer.valueOf(this.barcodeSupport));
        this.contentValues.put("cutter_support", Integer.valueOf(this.cutterSupport));
        this.contentValues.put("drawer_support", Integer.valueOf(this.drawerSupport));
        this.contentValues.put("drawers", Integer.valueOf(this.drawers));
        this.contentValues.put("labels", Integer.valueOf(this.labels));
        this.contentValues.put("hardware_protocol", this.hardwareProtocol);
        this.contentValues.put("device_description", this.deviceDescription);
        this.contentValues.put("drawer_t1", Integer.valueOf(this.drawerT1));
        this.contentValues.put("drawer_t2", Integer.valueOf(this.drawerT2));
    }

    public final ContentValues getContentValues() {
        return this.contentValues;
    }

    public final int getHorizontalDpi() {
        return this.horizontalDpi;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getEndpointOut() {
        return this.endpointOut;
    }

    public final int getEndpointIn() {
        return this.endpointIn;
    }

    public final int getAndroidInterface() {
        return this.androidInterface;
    }

    public final int getVendorCode() {
        return this.vendorCode;
    }

    public final String getVendorName() {
        return this.vendorName;
    }

    public final String getProfileDescription() {
        return this.profileDescription;
    }

    public final int getProductCode() {
        return this.productCode;
    }

    public final String getProductDescription() {
        return this.productDescription;
    }

    public final String getHardwareProtocol() {
        return this.hardwareProtocol;
    }

    public final String getDeviceDescription() {
        return this.deviceDescription;
    }
}
