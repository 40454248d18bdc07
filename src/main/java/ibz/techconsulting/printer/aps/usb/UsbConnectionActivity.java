/*
 * Shows a dialog for USB printer attach and detach intents and, on attach, works out which printer
 * was plugged in. It first looks up the vendor and product IDs in the devices content provider. If
 * no row matches, it loads Printers.json from the assets or an external folder, turns the first
 * connected device listed there into a DeviceRecord and inserts it through the provider. Whenever
 * a record is found or built, its vendor code, product code and hardware protocol go to the
 * PrinterConfiguration built in onCreate. DialogButtonListener handles the three buttons.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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

import ibz.techconsulting.aps.printer.api.PrinterConfiguration;
import ibz.techconsulting.aps.dblib.DevicesContentProvider;
import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.JsonHelper;
import ibz.techconsulting.android.utilities.StorageWorker;
import ibz.techconsulting.android.utilities.TypefaceSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;

public class UsbConnectionActivity extends Activity {

	static String logTag  = "UsbConnectionActivity";
	/**
	 * Gates all diagnostic logging, and also decides whether an already known device shows its
	 * details or just closes the dialog.
	 */
	static boolean debugEnabled = false;
	/**
	 * When true, Printers.json is read from the app assets; when false, it is read from the folder
	 * StorageWorker resolves for /APS.
	 */
	static boolean useAssetPrinterFile = true;
	
	private static int counter = 0;
	
    private DeviceRecord deviceRecord;
    Context context;

    TypefaceSet fontHelper;
    TextView messageTitleView;
    TextView statusText;
    TextView deviceDescriptionView;
    EditText deviceDescriptionEdit;
    TextView mailDescriptionView;
    EditText mailEdit;
    UsbDeviceHelper helper;
    public PrinterConfiguration printerConfiguration;
    SharedPreferences preferences;

    TextView mailDescriptionNoteView;
    Button confirmButton;
    Button ignoreButton;
    Button sendButton;

    UsbManager usbManager;
    UsbDevice usbDevice;

    private View layoutView;
    PackageInfo packageInfo;

    String versionString;
    
    /**
     * Raw text of Printers.json from the last load; it stays empty when nothing was loaded.
     */
    String printerJson = "";

    /**
     * Created during field initialisation, before onCreate runs, and shared by all three dialog
     * buttons.
     */
    private View.OnClickListener clickListener = new DialogButtonListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if(debugEnabled) Log.i(logTag, "onCreate: action intent = " + action);
        this.versionString = "USB-NET Pos Printer Driver Ver. ";
        try {
            this.packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // If the package lookup fails, the string keeps only its fixed prefix.
            this.versionString = versionString + this.packageInfo.versionName + " (build " + this.packageInfo.versionCode + ") by Example Software";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Private preferences named by PrinterConfiguration.usbPrinterType back the configuration
        // object that setVendorProductId later updates.
        this.preferences = this.getSharedPreferences(PrinterConfiguration.usbPrinterType, Context.MODE_PRIVATE);
        this.printerConfiguration = new PrinterConfiguration(this.preferences);
        // Window features must be requested before setContentView, so this call has to stay above
        // it. The left icon itself can only be set after the content view exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        this.setContentView(R.layout.usb_status_dialog);
        this.fontHelper = new TypefaceSet(this.getAssets(), "Roboto", TypefaceSet.STYLE_MEDIUM | TypefaceSet.STYLE_BLACK | TypefaceSet.STYLE_CONDENSED | TypefaceSet.STYLE_REGULAR);

        this.getWindow().setTitle(this.getString(R.string.usb_connection_dialog_title));
        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.action_bar_logo);
        this.context = this;

        this.messageTitleView = (TextView)this.findViewById(R.id.messageTitle);
        this.messageTitleView.setTypeface(this.fontHelper.getBlack());
        this.statusText = (TextView)this.findViewById(R.id.text);
        this.statusText.setTypeface(this.fontHelper.getCondensed());
        this.deviceDescriptionView = (TextView)this.findViewById(R.id.deviceDescription);
        this.deviceDescriptionView.setTypeface(this.fontHelper.getMedium());
        this.deviceDescriptionEdit = (EditText)this.findViewById(R.id.editDeviceDescription);
        this.deviceDescriptionEdit.setTypeface(this.fontHelper.getRegular());
        this.mailDescriptionView = (TextView)this.findViewById(R.id.mailDescription);
        this.mailDescriptionView.setTypeface(this.fontHelper.getMedium());
        this.mailEdit = (EditText)this.findViewById(R.id.editMail);
        this.mailEdit.setTypeface(this.fontHelper.getRegular());

        this.mailDescriptionNoteView = (TextView)this.findViewById(R.id.mailDescriptionNote);
        this.mailDescriptionNoteView.setTypeface(this.fontHelper.getMedium());

        this.confirmButton = (Button)this.findViewById(R.id.confirm);
        this.ignoreButton = (Button)this.findViewById(R.id.ignore);
        this.sendButton = (Button)this.findViewById(R.id.send);

        // INVISIBLE buttons keep their space in the layout until an action chooses which one to
        // show.
        this.confirmButton.setVisibility(View.INVISIBLE);
        this.ignoreButton.setVisibility(View.INVISIBLE);
        this.sendButton.setVisibility(View.INVISIBLE);

        this.deviceDescriptionView.setVisibility(View.GONE);
        this.deviceDescriptionEdit.setVisibility(View.GONE);
        this.mailDescriptionView.setVisibility(View.GONE);
        this.mailEdit.setVisibility(View.GONE);
        this.mailDescriptionNoteView.setVisibility(View.GONE);

        this.confirmButton.setTypeface(this.fontHelper.getBold());
        this.ignoreButton.setTypeface(this.fontHelper.getBold());
        this.sendButton.setTypeface(this.fontHelper.getBold());

        this.confirmButton.setOnClickListener(this.clickListener);
        this.ignoreButton.setOnClickListener(this.clickListener);
        this.sendButton.setOnClickListener(this.clickListener);

        // On detach only the confirm button is shown. Any action other than
        // attach or detach leaves all three buttons invisible.
        if("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            this.confirmButton.setVisibility(View.VISIBLE);
            this.ignoreButton.setVisibility(View.GONE);
            this.sendButton.setVisibility(View.GONE);
            this.deviceDescriptionView.setVisibility(View.GONE);
            this.deviceDescriptionEdit.setVisibility(View.GONE);
            this.mailDescriptionView.setVisibility(View.GONE);
            this.mailEdit.setVisibility(View.GONE);
            this.mailDescriptionNoteView.setVisibility(View.GONE);
            this.messageTitleView.setText(this.getString(R.string.usb_disconnected));
            this.statusText.setText(this.getString(R.string.usb_disconnected_desc));
        }

        // This attach test only sets the dialog text; the one that follows identifies the device.
        if("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            this.confirmButton.setVisibility(View.VISIBLE);
            this.ignoreButton.setVisibility(View.GONE);
            this.sendButton.setVisibility(View.GONE);
            this.deviceDescriptionView.setVisibility(View.GONE);
            this.deviceDescriptionEdit.setVisibility(View.GONE);
            this.mailDescriptionView.setVisibility(View.GONE);
            this.mailEdit.setVisibility(View.GONE);
            this.mailDescriptionNoteView.setVisibility(View.GONE);
            this.messageTitleView.setText(this.getString(R.string.usb_connected));
            this.statusText.setText(this.getString(R.string.usb_connected_desc));
        }

        if("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            this.usbManager = ((UsbManager)this.getSystemService(Context.USB_SERVICE));
            // The device named in the intent drives the database lookup, while deviceList holds
            // every connected device for the Printers.json search below.
            this.usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
            
            UsbDevice attachedDevice = this.usbDevice;
            
            boolean foundLocally = false;
            if(debugEnabled)Log.i(logTag, "getLocalDevice(UsbDevice) Searching in the local database Vendor = " + attachedDevice.getVendorId() + ", Product = " + attachedDevice.getProductId());
            if(attachedDevice != null) {
                // The selection comes from getSearchStringByDevice and is passed with no selection
                // arguments.
                Cursor cursor = this.getContentResolver().query(DevicesContentProvider.CONTENT_URI, DevicesContentProvider.COLUMNS, this.getSearchStringByDevice(attachedDevice), null, null);
                                
                if(cursor.getCount() > 0) {
                	if(debugEnabled)Log.i(logTag, "getLocalDevice() - records found " + cursor.getCount());
                    // When several rows match, only the first is read. moveToFirst must come
                    // before readFromCursor because a fresh cursor points before the first row.
                    this.deviceRecord = new DeviceRecord(cursor);
                    this.deviceRecord.moveToFirst();
                    this.deviceRecord.readFromCursor();
                    foundLocally = true;
                	
                } else {
                	// A null record is what tells the Printers.json path that nothing has been
                	// found yet.
                	this.deviceRecord = null;
                }
                // After the close, the record's own cursor methods return false because
                // getRecordCount checks isClosed; the fields already read are kept.
                cursor.close();
            }
            
            if(!foundLocally) {
                if(debugEnabled)Log.i(logTag, "The connected USB Device was not found on the local database.");
            	
            	// An empty result covers a missing file, a missing folder and a read error alike,
            	// and skips the search.
            	printerJson = loadPrinterJson();
            	
            	if(!printerJson.isEmpty()) {
            		JSONArray usbDeviceArray = JsonHelper.parseArray(printerJson);
            		
            		// Search each connected device in the printer JSON list
            		for (UsbDevice device : deviceList.values()) {
                		if(debugEnabled) {            			
                			Log.i(logTag, "Checking the connected USB device" + device.getVendorId());
                			Log.i(logTag, "ProductId: "       + device.getProductId());
                			Log.i(logTag, "DeviceName: "      + device.getDeviceName());
                			Log.i(logTag, "DeviceId: "        + device.getDeviceId());
                			Log.i(logTag, "DeviceClass: "     + device.getDeviceClass());
                			Log.i(logTag, "DeviceSubclass: "  + device.getDeviceSubclass());
                			Log.i(logTag, "InterfaceCount: "  + device.getInterfaceCount());
                			Log.i(logTag, "DeviceProtocol: "  + device.getDeviceProtocol());
                		}
	            		
	                	int indexFound = findDeviceIndex(usbDeviceArray, device);
	                	
	                	if(indexFound >=0) {
	                		// The first connected device with an entry wins and replaces
	                		// usbDevice, even if it is not the device named in the intent.
	                		this.usbDevice = device;
	                		
	                		if(debugEnabled) {
	                			Log.i(logTag, " USB device found " + device.getVendorId());
	                			Log.i(logTag, "ProductId: "       + device.getProductId());
	                			Log.i(logTag, "DeviceName: "      + device.getDeviceName());
	                			Log.i(logTag, "DeviceId: "        + device.getDeviceId());
	                			Log.i(logTag, "DeviceClass: "     + device.getDeviceClass());
	                			Log.i(logTag, "DeviceSubclass: "  + device.getDeviceSubclass());
	                			Log.i(logTag, "InterfaceCount: "  + device.getInterfaceCount());
	                			Log.i(logTag, "DeviceProtocol: "  + device.getDeviceProtocol());
	                			
	                		}

	                		// The matching entry is taken out as text and parsed again by the
	                		// DeviceRecord constructor. An entry whose device_id is not a
	                		// non-negative integer yields a record with device_id -1 and every
	                		// other field at 0 or null.
	                		String deviceDescriptor = JsonHelper.getStringAt(usbDeviceArray, indexFound);
	                		
	                		this.deviceRecord = new DeviceRecord(deviceDescriptor);
	                		
	                		break;
	                	}
            		}
            	}
                
                // Nothing to store when no attached device is listed in Printers.json. The values
                // are rebuilt from the record's fields just before the insert.
                if(this.deviceRecord != null) {
                this.deviceRecord.fillContentValues();

                // Inserted through the same provider URI that the lookup above queries.
                this.context.getContentResolver().insert(DevicesContentProvider.CONTENT_URI, this.deviceRecord.getContentValues());

                this.printerConfiguration.setVendorProductId(this.deviceRecord.getVendorCode(), this.deviceRecord.getProductCode(), this.deviceRecord.getHardwareProtocol());
                }
            } else {
            	// Device already known: the configuration is updated from the stored row before
            	// the debug check, so this happens even when the activity finishes at once.
            	this.printerConfiguration.setVendorProductId(this.deviceRecord.getVendorCode(), this.deviceRecord.getProductCode(), this.deviceRecord.getHardwareProtocol());

            	// When debugging is off, a known device shows nothing and the activity closes
            	// right away.
            	if(debugEnabled) {            	
                    Log.i(logTag, "onCreate() - Attached device was found on local db");

                    this.confirmButton.setVisibility(View.VISIBLE);
                    this.ignoreButton.setVisibility(View.GONE);
                    this.sendButton.setVisibility(View.GONE);
                    this.deviceDescriptionView.setVisibility(View.GONE);
                    this.deviceDescriptionEdit.setVisibility(View.GONE);
                    this.mailDescriptionView.setVisibility(View.GONE);
                    this.mailEdit.setVisibility(View.GONE);
                    this.mailDescriptionNoteView.setVisibility(View.GONE);
                    this.messageTitleView.setText(this.deviceRecord.getDeviceDescription() + this.getString(R.string.usb_connected));
                    
                    // The status line reads: first string, profile description in brackets, a
                    // newline, vendor and product joined by " - ", then the second string.
                    this.statusText.setText(this.getString(R.string.usb_connected_name1) + "[" + this.deviceRecord.getProfileDescription() + "]\n" + this.deviceRecord.getVendorName().trim() + " - " + this.deviceRecord.getProductDescription().trim() + this.getString(R.string.usb_connected_name2));

            	} else {
            		
            		finish();
            		
            	}            	
            }
        }
        this.layoutView = this.findViewById(R.layout.usb_status_dialog);
    }

    /**
     * Builds the WHERE clause for the provider query. For example, vendor 1208 and product 514
     * give "(vendor_code='1208' AND product_code='514')". A null device gives an empty string.
     */
    private String getSearchStringByDevice(UsbDevice usbDevice) {
        String result = "";

        if(usbDevice != null) {
            result = "(vendor_code='" + usbDevice.getVendorId() + "' AND " + "product_code='" + usbDevice.getProductId() + "')";
        }

        if(debugEnabled) Log.i(logTag, "getSearchStringByDevice() - search: " + result);
        return result;
    }
    
    /**
     * Linear scan that returns the first index whose vendor_code and product_code are both
     * non-zero and equal the device's IDs, or -1 if none matches. For example, with entries [0/0,
     * 1208/514] and a device 1208/514, the result is 1. Entries with a zero vendor or product ID
     * never match.
     */
    private static int findDeviceIndex(JSONArray usbDeviceArray, UsbDevice device) {
    	int indexFound = -1;
		for(int jcount = 0; jcount < usbDeviceArray.length(); jcount++) {
			if(debugEnabled) Log.i(logTag, "searchInJsonArray(), exploring the configuration array index " + jcount);
			int vendorID = JsonHelper.getIntAt(usbDeviceArray, DeviceRecord.getColumnName(1), jcount);
			int productID = JsonHelper.getIntAt(usbDeviceArray, DeviceRecord.getColumnName(3), jcount);
			
			if(debugEnabled) Log.i(logTag, "searchInJsonArray(), vendorID = " + vendorID + " productID = " + productID + " from file.");
			if(debugEnabled) Log.i(logTag, "searchInJsonArray(), vendorID = " + device.getVendorId() + " productID = " + device.getProductId() + " from device.");
			
    		if((vendorID != 0) && (productID != 0) && (vendorID == device.getVendorId()) && (productID == device.getProductId())) {
    			indexFound = jcount;
    			if(debugEnabled) Log.i(logTag, "Device found in the configuration JSON Array !");
    			break;
    		}
    	}
		
		if(indexFound == -1) {
			if(debugEnabled) Log.i(logTag, "Device not found :(");
		}
		
		return indexFound;
	}
    
    /**
     * Returns the whole text of Printers.json from the source chosen by useAssetPrinterFile, or an
     * empty string on any read error or missing folder or file.
     */
    private String loadPrinterJson() {
    	String printerJson = "";
    	if(useAssetPrinterFile) {
    		// Load Printers.json from the assets
    		AssetManager assetManager = this.getAssets();

			try {
				InputStream is = assetManager.open("Printers.json");
				// The file is taken in one read into a buffer sized by available(), then decoded
				// as UTF-8.
				int size = is.available();
	            byte[] buffer = new byte[size];
	            is.read(buffer);
	            is.close();
	            String json = new String(buffer, "UTF-8");
	            printerJson = json;
			} catch (IOException e) {
				e.printStackTrace();
				if(debugEnabled)Log.i(logTag, "IOException error while loading the Printer file");
				return "";

			}
			if(debugEnabled)Log.i(logTag, "JSON Printer file : " + printerJson);
    	} else {
	    	StorageWorker printerFileWorker;
	    	
	    	printerFileWorker = new StorageWorker(this, "/APS");
			printerFileWorker.setPendingPath("Printers.json");
	    	
	    	// Both the folder and the file must exist; otherwise an empty string comes back
	    	// without anything being read.
	    	if(printerFileWorker.rootExists()) {
	    		if(debugEnabled)Log.e(logTag, "Printers file folder: <<Printers.json>> exists");
	    		if(StorageWorker.fileExists(printerFileWorker.resolvePath("Printers.json"))) {
		    		if(debugEnabled)Log.e(logTag, "Printer file: <<" + printerFileWorker.resolvePath("Printers.json") + ">> exists");
		    		try {
			            InputStream is;
						is = new FileInputStream(new File(new File(printerFileWorker.getRootDir()), "Printers.json"));
						
						// Reads the file under getRootDir the same way as the asset branch: one
						// read into a buffer sized by available(), decoded as UTF-8.
						int size = is.available();
			            byte[] buffer = new byte[size];
			            is.read(buffer);
			            is.close();
			            String json = new String(buffer, "UTF-8");
			            printerJson = json;
					} catch (IOException e) {
						e.printStackTrace();
						if(debugEnabled)Log.i(logTag, "IOException error while loading the Printer file");
						return "";

					}
					if(debugEnabled)Log.i(logTag, "JSON Printer file : " + printerJson);
	    		} else {
		    		if(debugEnabled)Log.e(logTag, "The Printer file <<Printers.json>> does not exist!");
		    		return "";
		    	}
			} else {
	    		if(debugEnabled)Log.e(logTag, "The Printers file folder <</APS>> does not exist!");
	    		return "";
			}
    	}
    	
		return printerJson;
	}
    
}
