/*
 * Answers a printer status or identity request sent with ACTION_SEND, talking to the printer
 * either through the USB helper or through a fresh TCP socket per operation. onCreate reads the
 * request categories and extras into requestFlags, protocol, silent and, when an IP address extra
 * is present, host and port. For USB it also looks up the configured vendor and product IDs in the
 * devices content provider, then finds, configures and connects the device. Once setup succeeds it
 * shows progress dialog 0, and preparing that dialog starts a StatusQueryThread that reports back
 * through the shared handler. The static helpers and finishWithResult turn the gathered
 * printerStatus and printerIdentity into toasts, dialogs and the result intent.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.AlertDialogHelper;
import ibz.techconsulting.aps.printer.api.PrinterConfiguration;
import ibz.techconsulting.aps.dblib.DevicesContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class PrinterStatusActivity extends Activity {

	protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	StatusQueryThread worker;
	ProgressDialog progressDialog;
	private SharedPreferences preferences;
	public PrinterConfiguration configuration;
	int protocol;
	/**
	 * A nonzero value lets the setup and I/O error dialogs appear; it defaults to 1 unless the
	 * intent supplies another value.
	 */
	int silent;
	/**
	 * Bit 1 requests the status and bit 2 the identity, so a request carrying both categories ends
	 * up with 3.
	 */
	int requestFlags;

	// After the request was satisfied
	int printerStatus;
	String printerIdentity;
	/**
	 * Set to 1 by setPrintStateDone.
	 */
	int printState;

	UsbDeviceHelper printerConnection;

	/**
	 * Each StatusQueryThread created in onPrepareDialog gets this handler.
	 */
	final Handler handler = new StatusHandler(this);

	// send and read over a TCP socket instead of USB
	public boolean useSocket = false;
	private DeviceRecord deviceInfo = null;
	String host = "";
	String port = "";

	/**
	 * Result 1 shows the supplied message, or the default completion notice when the message is
	 * null or empty. Result 4 shows the I/O error text, and any other code shows nothing.
	 */
	static void showResult(PrinterStatusActivity activity, int result, String message) {
		switch (result) {
		case 1:
			if (message != null && message.length() > 0) {
				activity.showToast(message);
				break;
			}
			activity.showToast(activity.getString(R.string.notice_print_complete));
			break;
		case 4:
			activity.showToast(activity.getString(R.string.error_io_exception));
			break;
		default:
			break;
		}
	}

	/**
	 * Over USB the data goes to the already connected helper. Over TCP each call opens a new
	 * socket, writes the string's default-charset bytes, flushes and closes the socket.
	 */
	static void sendData(PrinterStatusActivity activity, String data) {
		if (!activity.useSocket) {
			activity.printerConnection.send(data);
		}else {
			byte[] bytes = data.getBytes();
			Socket sock = null;

			if (Build.VERSION.SDK_INT > 9) {
				// permitAll lifts the StrictMode network check for the calling thread, so the
				// blocking connect below is allowed even on the UI thread.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			try {
				// The port string is parsed on every call, so a missing or non-numeric port extra
				// throws NumberFormatException, which neither catch clause handles.
				sock = new Socket(activity.host, Integer.parseInt(activity.port));
				OutputStream outStream = sock.getOutputStream();
				outStream.write(bytes);
				outStream.flush();
			}catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				// The error report is posted to the UI thread because this method may run on a
				// worker thread.
				activity.runOnUiThread(new IoErrorReporter(activity, e));
			}finally {
				if (sock != null) {
					try {
						sock.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Inflates the custom toast layout, puts the message in its text view and shows it centred
	 * vertically for the short duration.
	 */
	private void showToast(String message){
		//inflate layout 
		View layout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		layout.findViewById(R.id.toast_image);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message);
		// new Toast for display
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	
	/**
	 * Opens its own socket to host and port, separate from the one sendData used, and returns
	 * whatever it reads, or null if connecting or reading fails.
	 */
	final byte[] readResponse() {
		Socket sock = null;
		InputStream inpStream = null;
		byte[] rbuf = null;

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		try {
			sock = new Socket(host, Integer.parseInt(port));
			inpStream = sock.getInputStream();
			// The buffer is sized by the bytes available at this moment, so if nothing has arrived
			// yet the result is an empty array.
			rbuf = new byte[inpStream.available()];
			inpStream.read(rbuf);

		}catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
			runOnUiThread(new IoErrorReporter(this, e));
		}finally {
			if (sock != null) {
				try {
					sock.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return rbuf;
	}

	/**
	 * Shows the error only when silent is nonzero; its exit button is wired to
	 * CancelDialogListener.
	 */
	static void showIoErrorDialog(PrinterStatusActivity activity, String message) {
		if (activity.silent != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.error_io_exception));
			builder.setMessage(message);
			builder.setNegativeButton(activity.getString(R.string.dialog_exit), new CancelDialogListener(activity));
			builder.show();
		}
	}

	/**
	 * Routes to the USB helper or to readResponse, following the same useSocket choice as
	 * sendData.
	 */
	static byte[] readData(PrinterStatusActivity activity) {
		return !activity.useSocket ? activity.printerConnection.readData() : activity.readResponse();
	}

	static int setPrintStateDone(PrinterStatusActivity activity) {
		activity.printState = 1;
		return 1;
	}

	/**
	 * Builds one line per status bit, with ready/busy and online/offline always present. For
	 * example, 0x24 (bits 0x04 and 0x20) gives paper out, ready and online, and -1 gives only the
	 * unknown-status text.
	 */
	final String describeStatus(int status) {
		String reasonsMessage = "";

		if (status == -1) {
			reasonsMessage = getString(R.string.printer_status_unknown);
		}else {
			reasonsMessage = "";
			if ((status & 0x01) != 0) {
				String message = getString(R.string.printer_status_head_temperature);
				reasonsMessage += ("\n" + message);
			}
			if ((status & 0x02) != 0) {
				String message = getString(R.string.printer_status_head_up);
				reasonsMessage += ("\n" + message);
			}
			if ((status & 0x04) != 0) {
				String message = getString(R.string.printer_status_paper_out);
				reasonsMessage += ("\n" + message);
			}

			if ((status & 0x08) != 0) {
				String message = getString(R.string.printer_status_power_supply);
				reasonsMessage += ("\n" + message);
			}

			if ((status & 0x10) != 0) {
				String message = getString(R.string.printer_status_busy);
				reasonsMessage += ("\n" + message);
			}else {
				String message = getString(R.string.printer_status_ready);
				reasonsMessage += ("\n" + message);
			}

			// A set 0x20 bit means online, the opposite polarity from the fault bits above.
			if ((status & 0x20) == 0) {
				String message = getString(R.string.printer_status_offline);
				reasonsMessage += ("\n" + message);
			}else {
				String message = getString(R.string.printer_status_online);
				reasonsMessage += ("\n" + message);
			}

			if ((status & 0x40) != 0) {
				String message = getString(R.string.printer_status_mark_detection);
				reasonsMessage += ("\n" + message);
			}

			if (reasonsMessage.length() > 0) {
				// Drops the leading newline added before the first line.
				reasonsMessage = reasonsMessage.substring(1);
			}
		}
		return reasonsMessage;
	}

	/**
	 * Success maps to RESULT_FIRST_USER and failure to RESULT_CANCELED; the extras carry the raw
	 * status, its text from describeStatus and the identity.
	 */
	final void finishWithResult(boolean succeeded) {
		final Intent intent = new Intent();
		intent.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTER_STATUS", printerStatus);
		intent.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTER_STATUS_STRING", describeStatus(printerStatus));
		intent.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTER_IDENTITY", printerIdentity);
		// When the activity is embedded in a parent, the result must be set on the parent to reach
		// the caller.
		if (getParent() == null) {
			setResult(succeeded ? Activity.RESULT_FIRST_USER : Activity.RESULT_CANCELED, intent);
		}else {
			getParent().setResult(succeeded ? Activity.RESULT_FIRST_USER : Activity.RESULT_CANCELED, intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		// Any other action ends the activity before setup.
		if (!Intent.ACTION_SEND.equals(intent.getAction())) {
			finish();
			return;
		}

		preferences = getSharedPreferences(PrinterConfiguration.usbPrinterType, MODE_PRIVATE);
		configuration = new PrinterConfiguration(preferences);

		printerConnection = new UsbDeviceHelper(this);

		// Defaults apply when neither request category is present: no flags, protocol 0, dialogs
		// enabled, USB transport.
		requestFlags = 0;
		protocol = 0;
		silent = 1;
		host = "";
		port = "";
		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_STATUS")) {
			requestFlags |= 1;

			protocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			silent = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_SILENT", 1);
			useSocket = false;
		}

		if (intent.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_IDENTITY")) {
			requestFlags |= 2;

			protocol = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			silent = intent.getIntExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_SILENT", 1);
			useSocket = false;
		}


		// Checked after the categories, so an IP address extra always switches to socket mode and
		// overrides their useSocket = false.
		if (intent.hasExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS")) {
			useSocket = true;
			host = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS");
			port = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT");
		}

		if (useSocket == false) {
			boolean ok = true;
			// init and check device
			AlertDialogHelper adh = new AlertDialogHelper(this, getString(R.string.usb_device_tit));
			// Vendor and product IDs of zero mean no USB device has been configured.
			if ((configuration.vendorID == 0) && (configuration.productID == 0)) {
				ok = false;
				if (silent != 0) {
					adh.show(getString(R.string.usb_device_not_set));
				}
			}else {
				// formulate selection parameters
				String where = "(vendor_code='" + configuration.vendorID + "' AND product_code='" + configuration.productID + "')";
				Cursor cursor = getContentResolver().query(DevicesContentProvider.CONTENT_URI, DevicesContentProvider.COLUMNS, where, null, null);
				boolean found = false;
				if (cursor.getCount() > 0) {
					// Only the first matching row is read, so the deviceInfo used below is
					// non-null whenever setup gets past this check.
					deviceInfo = new DeviceRecord(cursor);
					deviceInfo.moveToFirst();
					deviceInfo.readFromCursor();
					found = true;
				}else {
					deviceInfo = null;
					found = false;
				}
				cursor.close();

				if (!found) {
					ok = false;
					if (silent != 0) {
						adh.show(getString(R.string.usb_device_not_found));
					}
				}
			}

			// Each early return skips showDialog(0), so no query thread starts and the activity
			// stays open.
			if (!ok) return;

			// init and connect device
			adh = new AlertDialogHelper(this, getString(R.string.usb_device_tit));
			if (!printerConnection.findDevice(configuration.vendorID, configuration.productID)) {
				ok = false;
				if (silent != 0) {
					adh.show(getString(R.string.usb_device_not_connected1) + "\"" + deviceInfo.getProfileDescription() + "\"" + getString(R.string.usb_device_not_connected2));
				}
			}

			if (!ok) return;

			// init and connect printer
			adh = new AlertDialogHelper(this, getString(R.string.usb_device_tit));
			// The interface and endpoints come from the stored device record and must be set
			// before isReady and connect are checked.
			printerConnection.selectInterface(deviceInfo.getAndroidInterface());

			printerConnection.setEndpoints(deviceInfo.getEndpointIn(), deviceInfo.getEndpointOut());

			if (!printerConnection.isReady()) {
				ok = false;
				if (silent != 0) {
					adh.show(getString(R.string.usb_device_cant_connect1) + "\"" + deviceInfo.getProfileDescription() + "\"" + getString(R.string.usb_device_cant_connect2));
				}
			}else if (printerConnection.connect() != 0) {
				ok = false;
				if (silent != 0) {
					adh.show(getString(R.string.usb_device_cant_connect1) + "\"" + deviceInfo.getProfileDescription() + "\"" + getString(R.string.usb_device_cant_connect2));
				}
			}

			if (!ok) return;
		}

		// Showing dialog 0 creates the progress dialog once and then calls onPrepareDialog, which
		// starts the query.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The title is the printer name from the stored configuration.
			progressDialog.setTitle(configuration.printerNameValue);
			progressDialog.setMessage(getString(R.string.notice_printing));
			return progressDialog;
		}
		return null;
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			// onPrepareDialog runs each time dialog 0 is shown, so every showing starts a new
			// worker in mode 1 and replaces the reference to the previous one.
			worker = new StatusQueryThread(this, handler);
			worker.mode = 1;
			worker.start();
			break;
		default:
			break;
		}
	}

	@Override
	public synchronized void onResume() {

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
