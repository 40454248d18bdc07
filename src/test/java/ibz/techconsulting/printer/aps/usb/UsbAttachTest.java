/*
 * Checks how attached USB devices become stored printers. The app's and the library's attach
 * screens match a device's vendor and product codes against a device list, insert one provider row
 * and set the stored printer configuration. A repeated attach of a known device finishes at once
 * without adding a row, while unlisted devices, detaches, zero ids or a missing Printers.json
 * store nothing. Provider tests check that a row URI limits query, update and delete to that id,
 * that a table URI covers all rows, and that unknown URIs are refused. DeviceRecord tests cover
 * trimming, defaults and rejection while parsing a Printers.json entry.
 */
package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import ibz.techconsulting.aps.dblib.DevicesContentProvider;
import ibz.techconsulting.aps.printer.api.PrinterConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric gives each test a fresh application, so the provider, preferences and external
 * storage start empty every time.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbAttachTest {

    /**
     * Counts rows on the table URI that match a SQL where clause; null counts every row. The
     * cursor is closed by try-with-resources.
     */
    private static int rows(String selection) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DevicesContentProvider.CONTENT_URI, DevicesContentProvider.COLUMNS, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listedPrinterIsStoredAndBecomesTheConfiguredPrinter() {
        // The system offers the screen for an attached device through its device filter.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage("ibz.techconsulting.printer.aps.usb"),
                PackageManager.GET_META_DATA);
        // The manifest must route the attached action to UsbConnectionActivity and bind the
        // device_filter resource as its meta-data.
        assertEquals(UsbConnectionActivity.class.getName(), screen.activityInfo.name);
        assertEquals(R.xml.device_filter, screen.activityInfo.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        TestPrinter.attach(1208, 514);
        // Vendor 1208 with product 514 is stored with hardware protocol POS.
        assertEquals(1, rows("vendor_code=1208 AND product_code=514 AND hardware_protocol='POS'"));
        PrinterConfiguration config = PrintingTest.configuration();
        assertEquals(1208, config.vendorID);
        assertEquals(514, config.productID);

        // plugIn resets only the TestPrinter buffers, so the row and configuration stored by the
        // first attach remain for this second one.
        UsbDevice device = TestPrinter.plugIn(1208, 514);
        Activity again = Robolectric.buildActivity(UsbConnectionActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device)).setup().get();
        // A known device makes the screen finish during creation, and row count 1 shows no
        // duplicate row was inserted.
        assertTrue(again.isFinishing());
        assertEquals(1, rows(null));
    }

    @Test
    public void unlistedDeviceStoresNothing() {
        // These vendor and product codes are not in the list, so no row is stored.
        UsbDevice device = TestPrinter.plugIn(4660, 22136);
        Activity activity = Robolectric.buildActivity(UsbConnectionActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device)).setup().get();
        assertEquals(0, rows(null));
        // vendorID stays at its default of 0, yet the screen still shows its connected title.
        assertEquals(0, PrintingTest.configuration().vendorID);
        assertEquals("USB printer connected", ((TextView) activity.findViewById(R.id.messageTitle)).getText().toString());
    }

    @Test
    public void detachShowsTheDisconnectedMessage() {
        // A detach intent needs no device extra to show the disconnected texts.
        Activity activity = Robolectric.buildActivity(UsbConnectionActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)).setup().get();
        assertEquals("USB printer disconnected", ((TextView) activity.findViewById(R.id.messageTitle)).getText().toString());
        assertEquals("A USB device was detached.", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        activity.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesByTableAndRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // Every column except _id is filled with 1 so the insert has a value for each column,
        // while the provider assigns _id.
        for (String column : DevicesContentProvider.COLUMNS) {
            if (!column.equals("_id")) values.put(column, 1);
        }
        values.put("p_description", "first");
        Uri first = resolver.insert(DevicesContentProvider.CONTENT_URI, values);
        values.put("p_description", "second");
        Uri second = resolver.insert(DevicesContentProvider.CONTENT_URI, values);
        // The second insert gets id 2, so ids start at 1 and grow by one per row.
        assertEquals(2, ContentUris.parseId(second));

        try (Cursor one = resolver.query(first, new String[] { "p_description" }, null, null, null)) {
            assertEquals(1, one.getCount());
            one.moveToFirst();
            assertEquals("first", one.getString(0));
        }
        // Sorting by description descending puts "second" first.
        try (Cursor all = resolver.query(DevicesContentProvider.CONTENT_URI, new String[] { "p_description" }, null, null, "p_description DESC")) {
            all.moveToFirst();
            assertEquals("second", all.getString(0));
        }

        ContentValues change = new ContentValues();
        change.put("vendor_code", 7);
        // A row URI updates only that row, while the table URI update after it changes both rows.
        assertEquals(1, resolver.update(second, change, null, null));
        assertEquals(1, rows("vendor_code=7"));
        assertEquals(2, resolver.update(DevicesContentProvider.CONTENT_URI, change, null, null));

        // The table update set both rows' vendor_code to 7, so the row id together with
        // vendor_code=1 matches nothing and 0 rows are deleted.
        assertEquals(0, resolver.delete(first, "vendor_code=1", null));
        assertEquals(1, resolver.delete(first, null, null));
        // Only the second row remains, so a table-wide delete removes exactly 1.
        assertEquals(1, resolver.delete(DevicesContentProvider.CONTENT_URI, null, null));
        assertEquals(0, rows(null));
    }

    @Test
    public void providerRefusesAnUnknownUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The path differs from the provider's table path, so its URI matcher recognises none of
        // the four operations.
        Uri other = Uri.parse("content://ibz.techconsulting.posprinter.usb.devicescontentprovider/printers");
        String[] operations = { "query", "insert", "update", "delete" };
        for (String operation : operations) {
            try {
                switch (operation) {
                    case "query": resolver.query(other, null, null, null, null); break;
                    case "insert": resolver.insert(other, new ContentValues()); break;
                    case "update": resolver.update(other, new ContentValues(), null, null); break;
                    default: resolver.delete(other, null, null);
                }
                // Reached only when the operation returned without throwing.
                throw new AssertionError(operation + " accepted " + other);
            } catch (IllegalArgumentException expected) {
                // Each refusal must name the refused URI in its message.
                assertTrue(expected.getMessage().contains(other.toString()));
            }
        }
    }

    @Test
    public void libraryActivityReadsPrintersJsonFromExternalStorage() throws Exception {
        // Mounted storage lets the library screen read its device list from external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "APS");
        assertTrue(folder.mkdirs());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Printers.json");
                FileOutputStream out = new FileOutputStream(new File(folder, "Printers.json"))) {
            byte[] buffer = new byte[8192];
            // Copies the bundled asset in 8 KB chunks until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        UsbDevice device = TestPrinter.plugIn(1659, 8963);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);

        // This is the library's own UsbConnectionActivity, which stores the device with hardware
        // protocol APS.
        Robolectric.buildActivity(ibz.techconsulting.aps.commonlib.UsbConnectionActivity.class, attached).setup();
        assertEquals(1, rows("vendor_code=1659 AND hardware_protocol='APS'"));
        assertEquals(8963, PrintingTest.configuration().productID);

        // Reusing the same intent checks that a known device finishes at once without adding a
        // second row.
        Activity again = Robolectric.buildActivity(ibz.techconsulting.aps.commonlib.UsbConnectionActivity.class, attached).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(1, rows(null));
    }

    @Test
    public void libraryActivityNeverMatchesZeroIds() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "APS");
        assertTrue(folder.mkdirs());
        // A list whose only entry has vendor and product codes of 0.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Printers.json"))) {
            out.write("[{\"vendor_code\": 0, \"product_code\": 0}]".getBytes());
        }
        UsbDevice device = TestPrinter.plugIn(0, 0);
        Robolectric.buildActivity(ibz.techconsulting.aps.commonlib.UsbConnectionActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)).setup();
        // Even though the device's ids equal the entry's, zero ids are never matched, so nothing
        // is stored.
        assertEquals(0, rows(null));
    }

    @Test
    public void deviceRecordReadsPrintersJsonEntries() {
        // Every value is a JSON string; vendor_name is null, product_description and protocol have
        // padding, and width is not an integer.
        String entry = "{\"device_id\": \"3\", \"vendor_code\": \"1208\", \"vendor_name\": null, \"product_code\": \"514\","
                + " \"product_description\": \"  80 mm  \", \"profile_id\": \"1\", \"p_description\": \"x\", \"android_class\": \"7\","
                + " \"android_subclass\": \"1\", \"android_protocol\": \"2\", \"android_interface\": \"0\", \"android_endpoint_in\": \"0\","
                + " \"android_endpoint_out\": \"1\", \"android_endpoint_type\": \"2\", \"A_characters\": \"48\", \"B_characters\": \"64\","
                + " \"width\": \"1.5\", \"h_dpi\": \"384\", \"v_dpi\": \"203\", \"memory\": \"0\", \"barcode_support\": \"1\","
                + " \"cutter_support\": \"1\", \"drawer_support\": \"1\", \"drawers\": \"1\", \"labels\": \"0\","
                + " \"device_description\": \"d\", \"protocol\": \" POS \"}";
        DeviceRecord record = new DeviceRecord(entry);
        // A null vendor name reads back as an empty string, and padded texts are trimmed.
        assertEquals("", record.getVendorName());
        assertEquals("80 mm", record.getProductDescription());
        assertEquals("POS", record.getHardwareProtocol());
        // Width "1.5" does not parse as an integer and reads back as -1.
        assertEquals(-1, record.getWidth());
        assertEquals(384, record.getHorizontalDpi());

        // A negative device_id rejects the entry. Its content values keep -1 as device_id, and the
        // other fields keep their defaults, 0 and null.
        DeviceRecord rejected = new DeviceRecord(entry.replace("\"device_id\": \"3\"", "\"device_id\": \"-3\""));
        rejected.fillContentValues();
        assertEquals(-1, (int) rejected.getContentValues().getAsInteger("device_id"));
        assertEquals(0, rejected.getVendorCode());
        assertNull(rejected.getHardwareProtocol());
    }

    @Test
    public void libraryActivityWithoutTheFileStoresNothing() {
        // No Printers.json is written, so the library screen has no list to match against.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UsbDevice device = TestPrinter.plugIn(1659, 8963);
        Activity activity = Robolectric.buildActivity(ibz.techconsulting.aps.commonlib.UsbConnectionActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)).setup().get();
        assertEquals(0, rows(null));
        // Without a match the screen stays open instead of finishing.
        assertFalse(activity.isFinishing());
    }
}
