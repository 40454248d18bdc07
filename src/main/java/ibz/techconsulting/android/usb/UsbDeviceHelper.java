/*
 * Wraps one USB device for bulk transfers through the Android USB host API, and can also render an
 * HTML report of every attached device. A caller finds the device by vendor and product id, picks
 * an interface, picks read and write endpoints in it, then connects. Each step fills fields that
 * the next one reads, so the order matters, and connect reports which step is still missing. After
 * connecting, send, write and readData share the connection and a common timeout. Disconnect
 * releases the claimed interface and closes the connection.
 */
package ibz.techconsulting.android.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class UsbDeviceHelper
{

	/**
	 * Timeout in milliseconds for every bulk transfer; it is static, so all instances share it.
	 */
	private static int timeoutMs = 5000;
	private Context context;
	public static final String VERSION = "USB Utilities" + " Ver. 2.0.1";

	/**
	 * Formats the current time as month abbreviation, day, four-digit year and 24-hour time, using
	 * the default locale and time zone.
	 */
	public static String timestamp() 
	{
	    return new SimpleDateFormat("MMM/dd/yyyy HH:mm:ss").format(new Date());
	}

	private UsbManager usbManager = null;
	private UsbDevice device = null;
	private UsbDeviceConnection connection = null;

	/**
	 * Set only by setEndpoints; both must be non-null before connect will open the device.
	 */
	private UsbEndpoint writeEndpoint = null;
	private UsbEndpoint readEndpoint = null;

	private Integer writeAddress = null;
	private Integer readAddress = null;

	private boolean opened = false;
	

	private UsbInterface usbInterface = null;
	public String status = "";


	/* Constructor 
	 * */
	public UsbDeviceHelper(Context ctx)
	{
	    // The system USB manager is fetched once here and used later for device lookup, opening
	    // and the device report.
	    usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
		context = ctx;
	}
		
	/**
	 * Needs a prior successful findDevice, because it reads the interface from the stored device;
	 * interfaceNum is an index into that device's interfaces.
	 */
	public final void selectInterface(int interfaceNum)
	{
		usbInterface = device.getInterface(interfaceNum);
	}

	/**
	 * Returns 0 on success, or the first unmet step: 1 no device found, 2 no interface selected, 3
	 * endpoints not set, 4 the device could not be opened, 5 the interface could not be claimed.
	 */
	public final int connect()
	{
		int result = 0;
		
		if (device == null) {
			return(1);
		}
		
		if (usbInterface == null) {
			return(2);
		}
		
		if (!isReady()) {
			return(3);
		}
		
		connection = usbManager.openDevice(device);

		if (connection == null) {
			return(4);
		}
		
		// Passing true asks Android to detach any kernel driver bound to the interface so the
		// claim can succeed.
		boolean succ = connection.claimInterface(usbInterface, true);

		if (!succ)
		{
			// Releases and closes the just-opened connection, so a failed claim leaves no open
			// handle behind.
			disconnect();
			return(5);
		}
		
		return(result);
	}

	/**
	 * Takes the first attached device whose vendor and product ids both match. If none matches,
	 * device keeps whatever value it had before and false is returned.
	 */
	public final boolean findDevice(int vendorId, int productId)
	{
		boolean result = false;

	    for (UsbDevice usbDevice : usbManager.getDeviceList().values()) 
	    {
	        if (usbDevice.getVendorId() == vendorId) 
	        {
	            if (usbDevice.getProductId() == productId) 
	            {
	    			device = usbDevice;
	    			return true;
	            }
			}
	    }
	    
	    return result;
	}
	
	/**
	 * Converts the string with the platform default charset, so non-ASCII text can produce more
	 * bytes than characters.
	 */
	public final int send(String s)
	{
		byte[] bytes = s.getBytes();
		return(write(bytes));
	}
	
	/**
	 * Sends the whole array in one bulk transfer on the write endpoint and returns bulkTransfer's
	 * result: the number of bytes sent, or a negative value on failure.
	 */
	public final int write(byte[] bytes)
	{
	    return(connection.bulkTransfer(
	    			writeEndpoint, bytes,
	    			bytes.length, timeoutMs));
	}
	
	public final void disconnect()
	{
		connection.releaseInterface(usbInterface);
		connection.close();
	}
	
	/**
	 * True only when setEndpoints has filled both endpoints; it does not look at the connection.
	 */
	public final boolean isReady()
	{
		boolean result = true;	
			
		if ((readEndpoint == null) || (writeEndpoint == null))
			return false;
		
		return(result);
	}

	/**
	 * The two values are used as endpoint indexes within the interface chosen by selectInterface,
	 * which must be called first; both endpoints are looked up together.
	 */
	public final void setEndpoints(int readAddr, int writeAddr) 
	{
		readAddress = readAddr;
		writeAddress = writeAddr;
	
		if ((writeAddress != null) && (readAddress != null)) 
		{
			writeEndpoint = usbInterface.getEndpoint(writeAddress);
			readEndpoint = usbInterface.getEndpoint(readAddress);
		}
	}
	
	/**
	 * Builds one HTML page describing each attached device, its interfaces and each interface's
	 * endpoints. With no devices it returns only an empty marker, without the heading.
	 */
	public final String describeDevices()
	{
		String result = "<hr><H2>Details of the attached devices</H2><hr>";
		
	    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

	    if (deviceList.isEmpty())
	    {
	    	result = "... empty ...";
	    	return(result);
	    }

	    for (UsbDevice usbDevice : deviceList.values()) 
	    {
	    	int inter_num = usbDevice.getInterfaceCount();

	    	result += "<h3>Device</h3>Device path: <b>" + usbDevice.getDeviceName() + "</b></br>"
	    			+ "Non-persistent device id: <b>" + usbDevice.getDeviceId() + "</b></br></br>"
	    			+ "Vendor id: <b>" + usbDevice.getVendorId() + "</b></br>"
	    			+ "Product id: <b>" + usbDevice.getProductId() + "</b></br>"
	    			+ "number of interfaces: <b>" + inter_num + "</b><br>";

	        for (int i=0; i<inter_num; i++)
			{
				UsbInterface inter = usbDevice.getInterface(i);
				
				result += "<h3>Details for interface "+ i + "</h3>Class: <b>"
						+ inter.getInterfaceClass() + "</b><br>"
						+ "Android class description: <b>";
					
				// Maps the numeric interface class to readable text; codes not listed, such as 4
				// or 12, fall through to Undefined.
				switch(inter.getInterfaceClass())
				{
					case 0:
						result += "USB class indicating that the class is determined on a per-interface basis.</b></br>";
						break;
					case 1:
						result += "USB class for audio devices.</b></br>";
						break;
					case 2:
						result += "USB class for communication devices.</b></br>";
						break;
					case 3:
						result += "USB class for human interface devices (for example, mice and keyboards).</b></br>";
						break;
					case 5:
						result += "USB class for physical devices.</b></br>";
						break;
					case 6:
						result += "USB class for still image devices (digital cameras).</b></br>";
						break;
					case 7:
						result += "USB class for printers.</b></br>";
						break;
					case 8:
						result += "USB class for mass storage devices.</b></br>";
						break;
					case 9:
						result += "USB class for USB hubs.</b></br>";
						break;
					case 10:
						result += "USB class for CDC devices (communications device class).</b></br>";
						break;
					case 11:
						result += "USB class for content smart card devices.</b></br>";
						break;
					case 13:
						result += "USB class for content security devices.</b></br>";
						break;
					case 14:
						result += "USB class for video devices.</b></br>";
						break;
					case 224:
						result += "USB class for wireless controller devices.</b></br>";
						break;
					case 239:
						result += "USB class for wireless miscellaneous devices.</b></br>";
						break;
					case 254:
						result += "Application specific USB class.</b></br>";
						break;
					case 255:
						result += "Vendor specific USB class.</b></br>";
						break;
					default:
						result += "Undefined</b></br>";
				}
				
						result += "Subclass: <b>" + inter.getInterfaceSubclass() + "</b></br>"
								+ "Protocol: <b>" + inter.getInterfaceProtocol() + "</b>";
			
					int epc =  inter.getEndpointCount();
					
				    result += "<h4>Number of Endpoints: " + epc + "</h4>";
			    	result += "<ul>";
			    	
			    	for (int i1=0; i1<epc; i1++)
			    	{
			    		UsbEndpoint ep = inter.getEndpoint(i1);
			    	
			    		result += "<li>Endpoint #" + i1 + " : <b>" + ep.getEndpointNumber() + "</b>"
			    				+ "<li>Endpoint direction: ";

			    		// Direction 0 is out and 128 is in; any other value prints Undefined.
			    		switch(ep.getDirection())
						{
							case 0:
								result += "USB_DIR_OUT";
								break;
							case 128:
								result += "USB_DIR_IN";
								break;
							default:
								result += "Undefined";
						}
			    		
			    		result += "<li>Endpoint type: ";
			    		
			    		// Types 0 to 3 map to control, isochronous, bulk and interrupt in that
			    		// order.
			    		switch(ep.getType())
			    		{
			    			case 0:
			    				result += "USB_ENDPOINT_XFER_CONTROL";
			    				break;
			    			case 1:
			    				result += "USB_ENDPOINT_XFER_ISOC";
			    				break;
			    			case 2:
			    				result += "USB_ENDPOINT_XFER_BULK";
			    				break;
			    			case 3:
			    				result += "USB_ENDPOINT_XFER_INT";
			    				break;
			    			default:
			    				result += "Undefined";

			    		}
			    	}
		    	result += "</ul></br>Packed description: <br><i>" + inter.toString() + "</i>";	
			}    	
			    	result += "<hr>";
		}
	    return(result);
	}


	/**
	 * Reads at most one packet. The buffer is sized to the endpoint's maximum packet size and
	 * returned whole, so bytes the transfer did not fill stay zero.
	 */
	public final byte[] readData()
	{
		int epSize = readEndpoint.getMaxPacketSize();

	    byte[] bytes = new byte[epSize];

	    connection.bulkTransfer(readEndpoint, bytes, epSize, timeoutMs);
	    
	    return(bytes);
	}

}
