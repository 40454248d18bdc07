/*
 * Shows a dialog-style screen when the system reports a USB device attached or detached, and on
 * attach records which printer it is. onCreate builds the view and hides the send form. For an
 * attach intent it looks the device up in the device content provider through deviceDetected. On a
 * miss it reads Printers.json from /APS storage, matches the connected devices against it with
 * findDeviceIndex, and inserts the first match. The found or inserted record's vendor, product and
 * protocol go into printerConfiguration; button taps go to ButtonClickListener.
 */
package ibz.techconsulting.aps.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.JsonHelper;
import ibz.techconsulting.android.utilities.StorageWorker;
import ibz.techconsulting.android.utilities.TypefaceSet;
import ibz.techconsulting.aps.dblib.DeviceRecord;
import ibz.techconsulting.aps.dblib.DevicesContentProvider;
import ibz.techconsulting.aps.printer.api.PrinterConfiguration;
import ibz.techconsulting.printer.aps.usb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class UsbConnectionActivity extends Activity {

	static String TAG = "UsbConnectionActivity";
	/**
	 * Every Log call in both files is gated by this flag, and with it false onCreate also finishes
	 * at once for an already-known device.
	 */
	static boolean DEBUG = false;
	private static int count = 0;
	TypefaceSet fonts;
	UsbManager usbManager;
	TextView messageView;
	TextView titleView;
	TextView descriptionLabel;
	TextView emailLabel;
	EditText descriptionInput;
	EditText emailInput;
	TextView sendLabel;
	Button okButton;
	Button ignoreButton;
	Button sendButton;
	String appTitle;
	Context context;
	View rootView;
	PackageInfo packageInfo;
	UsbDeviceHelper mailer;
	/**
	 * Set by deviceDetected from the database or by onCreate from the matching JSON entry; null
	 * when neither finds the device.
	 */
	private DeviceRecord localDevice;
	private boolean initialized = false;

	UsbDevice usbDevice;
	/**
	 * Raw Printers.json text; it stays empty unless an attach intent finds no database record.
	 */
	String printersJson = "";
	/**
	 * Built in a field initializer, before onCreate runs; the listener only touches the activity
	 * when a button is clicked.
	 */
	private View.OnClickListener buttonListener = new ButtonClickListener(this);

	/**
	 * Returns the index of the first entry whose vendor and product values (the keys from
	 * DeviceRecord.getColumnName(1) and (3)) both equal the device's ids, or -1. Entries where
	 * either value reads 0 are skipped, so a device with a zero id never matches. Example: an
	 * array whose second entry holds vendor 1208 and product 514, checked against a device
	 * reporting 1208/514, returns 1.
	 */
	private static int findDeviceIndex(final JSONArray jsonArray, final UsbDevice usbDevice)
	{
		int result = -1;
		int vendorID = 0;
		int productID = 0;

		for(int i=0;i<jsonArray.length();i++)
		{
			if(DEBUG)Log.i(TAG, "searchInJsonArray(), exploring the configuration array index "+i);
			vendorID = JsonHelper.getIntAt(jsonArray, DeviceRecord.getColumnName(1), i);
			productID = JsonHelper.getIntAt(jsonArray, DeviceRecord.getColumnName(3), i);
			if(DEBUG)Log.i(TAG, "searchInJsonArray(), vendorID = " + vendorID + " productID = " + productID + " from file.");
			if(DEBUG)Log.i(TAG, "searchInJsonArray(), vendorID = " + usbDevice.getVendorId() + " productID = " + usbDevice.getProductId() + " from device.");
			if ((vendorID != 0) && (productID != 0)) {
				if ((vendorID == usbDevice.getVendorId()) && (productID == usbDevice.getProductId())) {
					if(DEBUG)Log.i(TAG, "Device found in the configuration JSON Array !");
					return i;
				}
			}
		}
		if(DEBUG)Log.i(TAG, "Device not found :(");
		return result;
	}

	/**
	 * Lets ButtonClickListener replace the helper before each describeDevices call.
	 */
	static void setMailer(UsbConnectionActivity act, UsbDeviceHelper mailer)
	{
		act.mailer = mailer;
	}

	public PrinterConfiguration printerConfiguration;
    SharedPreferences preferences;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String action = intent.getAction();
		if(DEBUG)Log.i(TAG, "onCreate: action intent = "+action);

		// If the package lookup fails, appTitle keeps only this prefix, with no version or build.
		appTitle = "USB-NET Pos Printer Driver Ver. ";
		try {
			packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0);
			appTitle += packageInfo.versionName + " (build " + packageInfo.versionCode+") by Example Labs";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        // Preferences file named after the USB printer type; the configuration built over it
        // receives the vendor, product and protocol later in this method.
        preferences = getSharedPreferences(PrinterConfiguration.usbPrinterType, MODE_PRIVATE);
        printerConfiguration= new PrinterConfiguration(preferences);

		// Android requires window features to be requested before setContentView; the reverse
		// order throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.print_preview);

		fonts = new TypefaceSet(getAssets(),
				"Roboto", (TypefaceSet.STYLE_MEDIUM | TypefaceSet.STYLE_BLACK | TypefaceSet.STYLE_CONDENSED | TypefaceSet.STYLE_REGULAR ));


		getWindow().setTitle(getResources().getString(R.string.app_title));
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.action_bar_logo);

		context = this;
		titleView =  (TextView) findViewById(R.id.usb_print_title);
		titleView.setTypeface(fonts.getBlack());

		messageView =  (TextView) findViewById(R.id.usb_print_message);
		messageView.setTypeface(fonts.getCondensed());


		descriptionLabel =  (TextView) findViewById(R.id.usb_dialog_dev_desc_label);
		descriptionLabel.setTypeface(fonts.getMedium());
		descriptionInput = (EditText) findViewById(R.id.usb_dialog_dev_desc_input);
		descriptionInput.setTypeface(fonts.getRegular());

		emailLabel =  (TextView) findViewById(R.id.usb_dialog_email_label);
		emailLabel.setTypeface(fonts.getMedium());
		emailInput = (EditText) findViewById(R.id.usb_dialog_email_input);
		emailInput.setTypeface(fonts.getRegular());

		sendLabel = (TextView) findViewById(R.id.usb_dialog_send_message_label);
		sendLabel.setTypeface(fonts.getMedium());


		okButton = (Button)findViewById(R.id.usb_print_ok);
		ignoreButton = (Button)findViewById(R.id.usb_print_ignore);
		sendButton = (Button)findViewById(R.id.usb_print_send);
		// The buttons start invisible and the send form gone, so an intent with any other action
		// shows the layout's text with no buttons to press.
		okButton.setVisibility(View.INVISIBLE);
		ignoreButton.setVisibility(View.INVISIBLE);
		sendButton.setVisibility(View.INVISIBLE);

		descriptionLabel.setVisibility(View.GONE);
		descriptionInput.setVisibility(View.GONE);
		emailLabel.setVisibility(View.GONE);
		emailInput.setVisibility(View.GONE);
		sendLabel.setVisibility(View.GONE);


		okButton.setTypeface(fonts.getBold());
		ignoreButton.setTypeface(fonts.getBold());
		sendButton.setTypeface(fonts.getBold());

		okButton.setOnClickListener(buttonListener);
		ignoreButton.setOnClickListener(buttonListener);
		sendButton.setOnClickListener(buttonListener);



        // Detach shows only OK with the detach title and message; OK finishes the activity.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			okButton.setVisibility(View.VISIBLE);
			ignoreButton.setVisibility(View.GONE);

			sendButton.setVisibility(View.GONE);
			descriptionLabel.setVisibility(View.GONE);
			descriptionInput.setVisibility(View.GONE);
			emailLabel.setVisibility(View.GONE);
			emailInput.setVisibility(View.GONE);
			sendLabel.setVisibility(View.GONE);

			titleView.setText(getResources().getString(R.string.usb_device_detach_title));
			messageView.setText(getResources().getString(R.string.usb_device_detach_msg));
		}

		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			okButton.setVisibility(View.VISIBLE);
			ignoreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			descriptionLabel.setVisibility(View.GONE);
			descriptionInput.setVisibility(View.GONE);
			emailLabel.setVisibility(View.GONE);
			emailInput.setVisibility(View.GONE);
			sendLabel.setVisibility(View.GONE);

			titleView.setText(getResources().getString(R.string.attached_usb_device));
			messageView.setText(getResources().getString(R.string.msg_config_em_printer));
		}

		// The attach check is repeated here to run the lookup after the attach texts are set.
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			// USB system service
			usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

			// USB device delivered with the intent
			usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			// Snapshot of all devices currently connected, used only when the database has no
			// record.
			HashMap<String, UsbDevice> devicesList = usbManager.getDeviceList();
			// Device detected
			boolean deviceDetected = deviceDetected(usbDevice);
			if (!deviceDetected) {
				// Device not detected in the local database, saving it now
				if(DEBUG)Log.i(TAG, "The connected USB Device was not found on the local database.");
				printersJson = loadPrintersJson();
				if (!printersJson.isEmpty()) {
					// Every connected device is checked, not only the one in the intent; the first
					// match replaces usbDevice, builds localDevice from that JSON entry, and the
					// break stops the search.
					Iterator<UsbDevice> iterator = devicesList.values().iterator();
					JSONArray jsonArray = JsonHelper.parseArray(printersJson);
					while (iterator.hasNext()) {
						UsbDevice connectedDevice = iterator.next();
						if(DEBUG)Log.i(TAG, "Checking the connected USB device" + connectedDevice.getVendorId());
						if(DEBUG)Log.i(TAG, "ProductId: "+ connectedDevice.getProductId());
						if(DEBUG)Log.i(TAG, "DeviceName: "+ connectedDevice.getDeviceName());
						if(DEBUG)Log.i(TAG, "DeviceId: "+ connectedDevice.getDeviceId());
						if(DEBUG)Log.i(TAG, "DeviceClass: "+ connectedDevice.getDeviceClass());
						if(DEBUG)Log.i(TAG, "DeviceSubclass: "+ connectedDevice.getDeviceSubclass());
						if(DEBUG)Log.i(TAG, "InterfaceCount: "+ connectedDevice.getInterfaceCount());
						if(DEBUG)Log.i(TAG, "DeviceProtocol: "+ connectedDevice.getDeviceProtocol());
						int foundIndex = findDeviceIndex(jsonArray, connectedDevice);
						if (foundIndex >= 0)
						{
							usbDevice = connectedDevice;
							if(DEBUG)Log.i(TAG, " USB device found "+ connectedDevice.getVendorId());
							if(DEBUG)Log.i(TAG, "ProductId: "+ connectedDevice.getProductId());
							if(DEBUG)Log.i(TAG, "DeviceName: "+ connectedDevice.getDeviceName());
							if(DEBUG)Log.i(TAG, "DeviceId: "+ connectedDevice.getDeviceId());
							if(DEBUG)Log.i(TAG, "DeviceClass: "+ connectedDevice.getDeviceClass());
							if(DEBUG)Log.i(TAG, "DeviceSubclass: "+ connectedDevice.getDeviceSubclass());
							if(DEBUG)Log.i(TAG, "InterfaceCount: "+ connectedDevice.getInterfaceCount());
							if(DEBUG)Log.i(TAG, "DeviceProtocol: "+ connectedDevice.getDeviceProtocol());
							// The record is built from the whole JSON entry text at the matched
							// index.
							localDevice = new DeviceRecord(JsonHelper.getStringAt(jsonArray, foundIndex));
							break;
						}
					}
				}
				if(DEBUG)Log.i(TAG, "saveLocalDevice");
				// Nothing to save when the device is not listed in the printers file
				if (localDevice != null) {
					// buildValues runs before getValues is read for the insert, so the stored row
					// reflects the record just built; a later attach with the same ids can then be
					// found by deviceDetected.
					localDevice.buildValues();
					context.getContentResolver().insert(DevicesContentProvider.CONTENT_URI, localDevice.getValues());
	                printerConfiguration.setVendorProductId(localDevice.getVendorCode(), localDevice.getProductCode(), localDevice.getHardwareProtocol());
				}
			} else {
                // localDevice is non-null here because deviceDetected returns true only after
                // loading it from the cursor.
                printerConfiguration.setVendorProductId(localDevice.getVendorCode(), localDevice.getProductCode(), localDevice.getHardwareProtocol());
				// With DEBUG on, the screen names the stored device as the new default; with it
				// off, the activity finishes, so a known printer attaches without any dialog.
				if(DEBUG) {
					Log.i(TAG, "onCreate() - Attached device was found on local db");
					okButton.setVisibility(View.VISIBLE);
					ignoreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					descriptionLabel.setVisibility(View.GONE);
					descriptionInput.setVisibility(View.GONE);
					emailLabel.setVisibility(View.GONE);
					emailInput.setVisibility(View.GONE);
					sendLabel.setVisibility(View.GONE);

					titleView.setText(localDevice.getDeviceDescription() + getResources().getString(R.string.attached_usb_device));
					messageView.setText(getResources().getString(R.string.usb_attached_device_1) + "[" + localDevice.getPDescription() + "]\n" +
							localDevice.getVendorName().trim()  + " - " + localDevice.getProductDescription().trim() + getResources().getString(R.string.is_now_set_as_default_printer));
				} else {
					finish();
				}
			}
		}
		rootView = findViewById(R.layout.print_preview);
	}

	// Looks the device up in the local database and keeps the matching record
	private boolean deviceDetected(UsbDevice device)
	{
		if(DEBUG)Log.i(TAG, "getLocalDevice(UsbDevice) Searching in the local database Vendor = " + device.getVendorId() + ", Product = " + device.getProductId());
		if (device == null) {
			return false;
		}
		String search = "";
		if (device != null) {
			// Selection text for the provider query, with both ids quoted as text, e.g. vendor
			// 1208 and product 514 give "(vendor_code='1208' AND product_code='514')".
			search = "(vendor_code='" + device.getVendorId() + "' AND product_code='" + device.getProductId() + "')";
		}
		if(DEBUG)Log.i(TAG, "getSearchStringByDevice() - search: " + search);
		Cursor cursor = getContentResolver().query(DevicesContentProvider.CONTENT_URI, DevicesContentProvider.COLUMNS, search, null, null);
		// When several rows match, only the first is loaded; the cursor is closed on both paths.
		if (cursor.getCount() > 0) {
			if(DEBUG)Log.i(TAG, "getLocalDevice() - records found " + cursor.getCount());
			localDevice = new DeviceRecord(cursor);
			localDevice.moveToFirst();
			localDevice.loadFromCursor();
			cursor.close();
			return true;
		}
		cursor.close();
		// Cleared on a miss so no record from an earlier lookup carries into the JSON search.
		localDevice = null;
		return false;
	}

	/**
	 * Returns the contents of Printers.json under the /APS root as UTF-8 text, or "" when the
	 * folder or file is missing or reading throws an IOException.
	 */
	private String loadPrintersJson() {
		StorageWorker storageWorker = new StorageWorker(this, "/APS");
		storageWorker.setPendingPath("Printers.json");
		String fileData = "";
		boolean folderExists = storageWorker.rootExists();
		if (folderExists) {
			if(DEBUG)Log.e(TAG,"Printers file folder: <<"+ "Printers.json" + ">> exists");
			boolean fileExists = StorageWorker.fileExists(storageWorker.resolvePath("Printers.json"));
			if (fileExists) {
				if(DEBUG)Log.e(TAG,"Printer file: <<"+ storageWorker.resolvePath("Printers.json") + ">> exists");
				try {
					// The file is opened from the root directory plus the file name, independent
					// of the path checked above.
					File file = new File(new File(storageWorker.getRootDir()), "Printers.json");
					FileInputStream inputStream = new FileInputStream(file);
					// The buffer is sized from available() and filled with a single read call.
					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					fileData= new String(buffer, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
					if(DEBUG)Log.i(TAG, "IOException error while loading the Printer file");
					return "";
				}
				if(DEBUG)Log.i(TAG, "JSON Printer file : " + fileData );
			}
			else
			{
				if(DEBUG)Log.e(TAG,"The Printer file <<"+ "Printers.json" + ">> does not exist!");
			}
		} else {
			if(DEBUG)Log.e(TAG, "The Printers file folder <</APS>> does not exist!");
		}
		return fileData;
	}

}
