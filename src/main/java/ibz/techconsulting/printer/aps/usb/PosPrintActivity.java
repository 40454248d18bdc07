/*
 * Takes an ACTION_SEND print request from another app, picks what to print and where from the
 * intent's categories, opens the configured USB printer unless the request targets a network
 * address, and then shows a progress dialog. Preparing that dialog launches PrinterStatusActivity
 * for a result, and each result starts a PrintJobThread in mode 1 with this activity and its
 * handler. The fields set once in onCreate, such as printMode, printableData, imageUri,
 * networkMode, setupMode and networkSettings, are read later through the activity reference handed
 * to the static helpers and the thread. The static helpers build raw command strings, size bitmap
 * decoding to a maximum width, and turn a numeric job result into a toast.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ibz.techconsulting.aps.printer.api.PrinterConfiguration;
import ibz.techconsulting.aps.printer.api.PrinterLibraryUtils;
import ibz.techconsulting.aps.printer.api.PrinterCommands;
import ibz.techconsulting.aps.dblib.DevicesContentProvider;
import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.AlertDialogHelper;
import ibz.techconsulting.android.utilities.TypefaceSet;

public class PosPrintActivity extends Activity {

	protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
	/**
	 * Set by the last matching category in onCreate: 1 image only, 2 data or network settings, 3
	 * data with image, 4 text, 5 text with image, 10 data with image on top, 12 text with image on
	 * top. It stays 0 when no category matches, and then nothing is printed.
	 */
	int printMode;
	/**
	 * Taken from the intent extra, with 1 as the default whenever a category matched. It stays 0
	 * if none matched, and it is forwarded to the status activity.
	 */
	int printingProtocol;
	String printableData;
    /**
     * Created fresh in every onCreate. The calls must run in this order: findDevice,
     * selectInterface, setEndpoints, isReady, then connect.
     */
    UsbDeviceHelper usbConnection;
	TextView titleView;
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	/**
	 * Loaded from the private preferences in onCreate. The static helpers read it through the
	 * activity argument, so they must not be called before onCreate has run.
	 */
	public PrinterConfiguration printerConfiguration;
	String imageUri;
	PrintJobThread printThread;
	String printedWithFooter = "\nPrinted with\nUSB-NET POS Printer Driver 2.0\nDeveloper Edition\n(c) 2016 Northwind Labs\nCreated for Acme Devices\nhttp://www.customer.example\nTechnical issues and questions:\nsupport@maker.example";
	PrinterLibraryUtils libraryUtils = new PrinterLibraryUtils();
	private Intent usbConnectionIntent = new Intent();
	/**
	 * Holds the first devices-provider row whose vendor and product codes match the configuration;
	 * null when no row matched.
	 */
	private DeviceRecord usbDevice = null;
	/**
	 * True makes onCreate skip all USB checks and makes onPrepareDialog pass ipAddress and port to
	 * the status activity.
	 */
	public boolean networkMode = false;
	/**
	 * Set only by the network-settings category, and cleared by showPrintResult after the
	 * setup-complete toast.
	 */
	public boolean setupMode = false;
	String ipAddress = "";
	String port = "";
	/**
	 * Replaced by the intent's int array in settings mode; Intent.getIntArrayExtra yields null if
	 * the extra is absent.
	 */
	int[] networkSettings = new int[0];

	// Builds the "GS N S 0 <settings> ESC s" command
	public static String buildSettingsCommand(int[] settings) {
		// The buffer has 48 slots: 4 header values, the settings, and 2 trailer values. So
		// settings may hold at most 42 entries; a longer array throws
		// ArrayIndexOutOfBoundsException.
		int[] command = new int[48];
		command[0] = 29;
		command[1] = 78;
		command[2] = 83;
		command[3] = 0;
        int index = 4;

        int i = 0;
        while (i < settings.length) {
            command[index] = settings[i];
            i++;
            index++;
        }

        // index now points just past the last setting, so ESC 's' follows the settings directly.
        // Example: settings {1,2} gives 29,78,83,0,1,2,27,115, so index ends at 8.
        command[index++] = 0x1b;
        command[index++] = 's';

        StringBuffer sb = new StringBuffer();
        
        // Only the first index slots are emitted, so the unused zeros in the 48-slot buffer never
        // reach the string.
        for (i = 0; i < index; i++) {
            // Each value below 0x10000 becomes exactly one char, so the string length equals index
            // for byte-sized settings.
            sb.append(Character.toChars(command[i]));
        }
        
        return sb.toString();
    }

	// Sample size so that the image width fits into maxWidth, -1 if the width is unknown
	static int calculateSampleSize(BitmapFactory.Options options, float maxWidth) {
		// BitmapFactory reports outWidth as -1 when a bounds-only decode fails, and -1 is passed
		// on to the caller as a failure marker.
		if (options.outWidth == -1) {
			return -1;
		}
		// A width equal to maxWidth falls through, but ceil(1.0) still gives 1.
		if (options.outWidth < maxWidth) {
			return 1;
		}
		// The division is done in float before rounding up, so the decoded width never exceeds
		// maxWidth by a whole step. Example: width 1000 with maxWidth 384 gives ceil(2.604) = 3.
		return (int) Math.ceil(options.outWidth / maxWidth);
	}

	static void configureBitmapOptions(BitmapFactory.Options options, int sampleSize) {
		options.inDither = true;
		options.inPurgeable = false;
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, which keeps large receipt images
		// within memory.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = true;
		options.inSampleSize = sampleSize;
		// With inDensity and inTargetDensity equal, inScaled causes no density scaling; only
		// inSampleSize shrinks the image.
		options.inDensity = 203;
		options.inTargetDensity = 203;
	}

	// Text formatting commands, only for the text print modes
	static String buildTextFormatCommands(PosPrintActivity activity, PrinterCommands builder) {
		// Bit 4 is set in modes 4 (100), 5 (101) and 12 (1100) and clear in 1, 2, 3 and 10 (1010).
		// So only the text modes get formatting, and every other mode gets an empty string.
		if ((activity.printMode & 4) != 4) {
			return "";
		}
		PrinterConfiguration config = activity.printerConfiguration;
		// The builder's strings are concatenated in this fixed order into one command prefix,
		// ending with the justification command.
		return builder.setTextStyle(config.typeFace, config.bold, config.underline, false, false)
				+ builder.setFont(config.typeFace)
				+ builder.setAbsolutePosition(config.dotsLeftIndent)
				+ builder.setBoldMode(config.bold)
				+ builder.setLineSpacing(config.dotsLineSpacing)
				+ builder.setCharSpacing(config.dotsCharSpacing)
				+ builder.setDoubleStrike(config.doubleStrike)
				+ builder.justify();
	}

	static String buildTrailerCommands(PosPrintActivity activity, PrinterCommands builder) {
		PrinterConfiguration config = activity.printerConfiguration;
		// Character spacing and left indent are always emitted. Line spacing is added only when
		// config.lineSpacing is nonzero, and it reads lineSpacing rather than dotsLineSpacing.
		String commands = builder.setCharSpacing(config.dotsCharSpacing)
				+ builder.setAbsolutePosition(config.dotsLeftIndent);
		if (config.lineSpacing != 0) {
			return commands + builder.setLineSpacing(config.lineSpacing);
		}
		return commands;
	}

	static void showPrintResult(PosPrintActivity activity, int result) {
		// Codes 1 to 7 each map to one toast; 0, negative or unknown codes show nothing.
		switch (result) {
		case 1:
			// On success a normal print gets the print-complete notice, while a settings job gets
			// the setup notice and clears setupMode.
			if (!activity.setupMode) {
				activity.showToast(activity.getString(R.string.notice_print_complete));
				break;
			}
			activity.showToast(activity.getString(R.string.notice_setup_complete));
			activity.setupMode = false;
			break;
		case 2:
			activity.showToast(activity.getString(R.string.error_file_not_exist));
			break;
		case 3:
			activity.showToast(activity.getString(R.string.error_is_directory));
			break;
		case 4:
			activity.showToast(activity.getString(R.string.error_io_exception));
			break;
		case 5:
			activity.showToast(activity.getString(R.string.error_hidden));
			break;
		case 6:
			activity.showToast(activity.getString(R.string.error_not_a_file));
			break;
		case 7:
			activity.showToast(activity.getString(R.string.error_image_too_big));
			break;
		default:
			break;
		}
	}

	//Toast with custom layout
	private void showToast(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		layout.findViewById(R.id.toast_image);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		// The toast is centered vertically with no offset and uses the inflated custom layout
		// instead of the default view.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Passed with this activity to every PrintJobThread, so the job can report back through it.
	 */
	final Handler handler = new PrintHandler(this);

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// requestCode, resultCode and data are all ignored. Any return from a child activity
		// starts a new print thread in mode 1 and overwrites printThread.
		printThread = new PrintJobThread(this, handler);
		printThread.mode = 1;
		printThread.start();
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Only id 0 is supported. It is built once on the first showDialog(0), with the printer
		// name as its title and a spinner, since job progress is not counted.
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(printerConfiguration.printerNameValue);
			progressDialog.setMessage(getString(R.string.notice_printing));
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// onPrepareDialog runs on every showDialog(0), so each display launches the status
		// activity. Its return in onActivityResult is what actually starts printing.
		case 0:
			// Ask for status/id before we start the print job
			Intent i = new Intent(this, PrinterStatusActivity.class);
			i.setAction(Intent.ACTION_SEND);
			i.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_STATUS");
			i.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_IDENTITY");
			// take protocol from intent 
			i.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", printingProtocol);
			// silent flag from the configuration
			i.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_SILENT", (printerConfiguration.silentMode) ? 1 : 0);
			// A network printer is asked over its own address and port
			if (networkMode) {
				i.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS", ipAddress);
				i.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT", port);
			}
			startActivityForResult(i, 0);
			return;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Screen setup and class init
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String action = intent.getAction();

		// Any other action ends the activity at once, before preferences, fields or the layout are
		// set up.
		if (!Intent.ACTION_SEND.equals(action)) {
			// if no action, there is no use in running this activity
			finish();
			return;
		}
		// The preferences file is named by the printer-type constant and opened private to this
		// app.
		preferences = getSharedPreferences(PrinterConfiguration.usbPrinterType, MODE_PRIVATE);
		printerConfiguration = new PrinterConfiguration(preferences);
		usbConnection = new UsbDeviceHelper(this);
		// These defaults apply when no category sets them. Note that getStringExtra returns null,
		// not "", when a matched category's extra is missing.
		printableData = "";
		imageUri = "";
		printingProtocol = 0;
		ipAddress = "";
		port = "";

		// For each category type we set different fields up
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA")) {
			printMode = 2;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}
		//Message to a custom IP destination
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_DATA")) {
			printMode = 2;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA");
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}

		//Picture and coded string
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA_IMAGE")) {
			printMode = 3;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			// Intent.getDataString returns null when the intent carries no data URI.
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}
		
		//Network messages
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_DATA_IMAGE")) {
			printMode = 3;

			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}
		
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA_IMAGE_TOP")) {
			printMode = 10;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_DATA_IMAGE_TOP")) {
			printMode = 10;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}
		
		//Only text
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_TEXT")) {
			printMode = 4;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}
		//Network
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_TEXT")) {
			printMode = 4;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA");
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}
		
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_TEXT_IMAGE")) {
			printMode = 5;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}
		//Network
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_TEXT_IMAGE")) {
			printMode = 5;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}
		
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_TEXT_IMAGE_TOP")) {
			printMode = 12;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}

		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_TEXT_IMAGE_TOP")) {
			printMode = 12;
			printableData = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA");
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}
		
		//Image ONLY
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_IMAGE")) {
			printMode = 1;
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
		}
		//Network
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_NET_IMAGE")) {
			printMode = 1;
			imageUri = intent.getDataString();
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			ipAddress = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
			networkMode = true;
		}

		//NETWORK SETTINGS
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_NETWORK_SETTINGS")) {
			// This uses the same mode value as plain data, but the int array is read under the
			// PRINTABLE_DATA key and setupMode marks the job as a settings upload over USB.
			printMode = 2;
			networkSettings = intent.getIntArrayExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
			printingProtocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			networkMode = false;
			setupMode = true;
		}

		setContentView(R.layout.print);

		TypefaceSet typefaceSet = new TypefaceSet(getAssets(), "Roboto", TypefaceSet.STYLE_MEDIUM | TypefaceSet.STYLE_BLACK | TypefaceSet.STYLE_CONDENSED);
		titleView = (TextView) this.findViewById(R.id.textPrinter);
		titleView.setTypeface(typefaceSet.getBlack());
		// The title shows the configured printer name in Roboto Black.
		titleView.setText(getString(R.string.print_title) + " (" + printerConfiguration.printerNameValue + ")");
		usbConnectionIntent = new Intent(this, UsbConnectionActivity.class);

		// With printMode 0 the layout stays on screen without a dialog or print. Network requests
		// skip straight to the dialog.
		if (printMode != 0) { //only when a printing mode is set; USB mode needs a connected device
			if (!networkMode) {

				AlertDialogHelper usbError = new AlertDialogHelper(this, getString(R.string.usb_device_tit));
				boolean ready = false;
				// Vendor and product IDs both 0 mean USB was never configured, so no lookup is
				// tried.
				if (printerConfiguration.vendorID == 0 && printerConfiguration.productID == 0) { // empty usb settings
					usbError.show(getString(R.string.usb_device_not_set));
				} else {

					// The numeric IDs are concatenated into the selection, and no selection
					// arguments are passed.
					String where = "(vendor_code='" + printerConfiguration.vendorID + "' AND product_code='" + printerConfiguration.productID + "')";
					
					Cursor cursor = getContentResolver().query(DevicesContentProvider.CONTENT_URI, DevicesContentProvider.COLUMNS, where, null, null);

					boolean found = false;
					// Only the first matching row is used, and it is read into usbDevice before
					// the cursor is closed below.
					if (cursor.getCount() > 0) {
						usbDevice = new DeviceRecord(cursor);
						usbDevice.moveToFirst();
						usbDevice.readFromCursor();
						found = true;
					} else
						usbDevice = null;
					cursor.close();

					if (!found) { //not found usb device
						usbError.show(getString(R.string.usb_device_not_found));
					} else ready = true;

				}

				// Returning here leaves the activity open behind the error dialog, without a
				// progress dialog or status request.
				if (!ready) return; //exit due to usb not configured

				usbError = new AlertDialogHelper(this, getString(R.string.usb_device_tit));

				// The device must be attached before the interface and endpoints are set. Those
				// must be set before connect(), which opens the device and claims the interface.
				ready = usbConnection.findDevice(printerConfiguration.vendorID, printerConfiguration.productID);
				if (!ready){
					// usbDevice is non-null here, because ready could only become true after a row
					// was found.
					usbError.show(getString(R.string.usb_device_not_connected1) + "\"" + usbDevice.getProfileDescription() +"\"" +
							getString(R.string.usb_device_not_connected2));
				}
				if (!ready) return; //exit because of no connection

				//Now perform full connection to USB device
				usbError = new AlertDialogHelper(this, getString(R.string.usb_device_tit));
				usbConnection.selectInterface(usbDevice.getAndroidInterface());
				usbConnection.setEndpoints(usbDevice.getEndpointIn(), usbDevice.getEndpointOut());
				// isReady is checked only after the interface and endpoints from the stored record
				// are set on the connection.
				ready = usbConnection.isReady();
				if (!ready){
					usbError.show(getString(R.string.usb_device_cant_connect1) + "\"" + usbDevice.getProfileDescription() +"\"" +
							getString(R.string.usb_device_cant_connect2));
					return;
				} else {
					//Claim USB interface
					// If the device is claimed continue to the printer status activity, otherwise inform user
					if (usbConnection.connect() != 0) {
						usbError.show(getString(R.string.usb_device_cant_connect1) + "\"" + usbDevice.getProfileDescription() +"\"" +
								getString(R.string.usb_device_cant_connect2));
						ready = false;
					} else {
						ready = true;
					}
				}

				if (!ready) return;
			}
			// This triggers onCreateDialog and then onPrepareDialog, which starts the status
			// activity and so, on its return, the print job.
			showDialog(0); //Progress dialog while printing
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
	}

}
