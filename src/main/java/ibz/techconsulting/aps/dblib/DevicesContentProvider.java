/*
 * Exposes the devices table through a content provider under one authority. It accepts the
 * collection URI devices and single-row URIs devices/<number>. Each operation matches the URI with
 * MATCHER and gets the database from the DatabaseHelper made in onCreate. Single-row calls are
 * narrowed with an _id condition, and every write notifies observers of the URI so that cursors
 * from query can refresh.
 */
package ibz.techconsulting.aps.dblib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DevicesContentProvider extends ContentProvider {
    /**
     * This authority must match the one registered in MATCHER, so that the row URIs built by
     * insert are recognised by delete, query and update.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + "ibz.techconsulting.posprinter.usb.devicescontentprovider" + "/devices");

    /**
     * Lists every table column, _id first, which makes it usable as a full projection before
     * DeviceRecord.loadFromCursor.
     */
    public static final String[] COLUMNS = { "_id", "device_id",
            "vendor_code", "vendor_name", "product_code", "product_description",
            "profile_id", "p_description", "android_class", "android_subclass",
            "android_protocol", "android_interface", "android_endpoint_in",
            "android_endpoint_out", "android_endpoint_type",
            "A_characters", "B_characters",
            "width", "h_dpi", "v_dpi", "memory",
            "barcode_support", "cutter_support", "drawer_support",
            "drawer_t1", "drawer_t2",
            "drawers", "labels", "hardware_protocol", "device_description" };
    private DatabaseHelper dbHelper;

    private static final int DEVICES = 0;
    private static final int DEVICES_ID = 1;

    private static final UriMatcher MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The # wildcard matches digits only, so devices/abc falls to NO_MATCH and each method
        // throws IllegalArgumentException.
        MATCHER.addURI(
                "ibz.techconsulting.posprinter.usb.devicescontentprovider",
                "devices", DEVICES);
        MATCHER.addURI(
                "ibz.techconsulting.posprinter.usb.devicescontentprovider",
                "devices/#", DEVICES_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String id;
        // A collection URI passes the caller's selection through unchanged, so a null selection
        // deletes every row. For devices/5 with selection "labels=?", the clause becomes _id='5'
        // AND (labels=?).
        switch (MATCHER.match(uri)) {
            case DEVICES:
                count = db.delete("devices", selection, selectionArgs);
                break;
            case DEVICES_ID:
                id = "'" + uri.getPathSegments().get(1) + "'";
                count = db.delete("devices", "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("delete Unknown URL " + uri);
        }
        // Notifies even when nothing was deleted. Cursors registered on the collection URI also
        // hear changes to its row URIs.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        if (MATCHER.match(uri) == DEVICES) {
            // A null values argument becomes an empty set. The table's NOT NULL columns make that
            // insert fail, so db.insert returns -1 and the returned URI ends in /-1.
            if (values == null)
                values = new ContentValues();
            id = db.insert("devices", null, values);
        } else {
            throw new IllegalArgumentException("insert Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("devices");
        switch (MATCHER.match(uri)) {
            case DEVICES:
                break;
            case DEVICES_ID:
                // qb.query joins this condition with the caller's selection using AND.
                qb.appendWhere("_id='" + uri.getPathSegments().get(1) + "'");
                break;
            default:
                throw new IllegalArgumentException("query Unknown URI: " + uri);
        }
        String orderBy;
        if (sortOrder == null || sortOrder.isEmpty()) {
            orderBy = "p_description ASC";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, orderBy);
        // Ties the cursor to this URI, so the notifyChange calls in insert, update and delete mark
        // it as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        String id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case DEVICES:
                count = db.update("devices", values, selection, selectionArgs);
                break;
            case DEVICES_ID:
                // Uses the same _id scoping as delete: any caller selection is joined with AND
                // after the quoted row id, and its ? placeholders are bound from selectionArgs.
                id = "'" + uri.getPathSegments().get(1) + "'";
                count = db.update("devices", values, "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("update Unknown URL " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
