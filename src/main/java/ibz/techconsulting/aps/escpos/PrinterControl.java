/*
 * Builds printer command strings and tracks one outstanding query to the printer. The request
 * methods record in pendingRequest which reply is expected and return the command to send. The
 * caller then passes the printer's bytes to handleResponse, which stores them as responseByte or
 * responseText and clears the marker; the getters read the stored values. Only one request can be
 * pending, so a second request made before handleResponse replaces the first marker.
 */
package ibz.techconsulting.aps.escpos;

public final class PrinterControl {
	private final int ALIGN_LEFT = 0;
	private final int ALIGN_CENTER = 1;
	private final int ALIGN_RIGHT = 2;
	/**
	 * 0 means no reply is expected, 1 a status byte and 2 an identity text; handleResponse stores
	 * nothing for any other value.
	 */
	private int pendingRequest = 0;
	/**
	 * Stays -1 until a reply arrives. Because data[0] is a signed byte, a reply of 0xFF also reads
	 * back as -1, and any byte above 0x7F comes out negative.
	 */
	private int responseByte = -1;
	/**
	 * Filled by new String(byte[]), which decodes with the platform default charset.
	 */
	private String responseText = "";

	public int charSpacing = 0;
	public boolean bold = false;
	public boolean underline = false;
	public boolean doubleWidth = false;
	public boolean doubleHeight = false;
	public boolean beep = true;
	public boolean reverse = false;
	public boolean upsideDown = false;
	private int printerMode = 0;
	public boolean autoLineFeed = true;
	private int fontFlags = 33;
	public int copies = 1;
	public boolean enabled = true;

	private int heatTime = 3;
	private int heatDots = 128;

	private static String buildString(int[] aData, int aSize) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < aSize; i++)
			buf.append(Character.toChars(aData[i]));
		return buf.toString();
	}

	public static String setLineSpacing(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x33;
		// Spacing outside 3..15 falls back to 3, so 20 sends 3.
		if (n < 3 || n > 15)
			n = 3;
		lData[2] = n;
		return buildString(lData, 3);
	}

	public static String newLine() {
		int[] lData = new int[48]; // 24x2
		lData[0] = 0x20;
		lData[1] = 0x0d;
		lData[2] = 0x0a;
		return buildString(lData, 3);

	}

	public static String cancelJob() {
		int[] lData = new int[48];
		lData[0] = 0x18;
		return buildString(lData, 1);
	}

	public static String setCharSpacingCommand(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x20;
		// Zero, negative or above 16 is replaced by 2.
		if ((n <= 0) || (n > 16))
			n = 2;
		lData[2] = n;
		return buildString(lData, 3);
	}

	public static String setUpsideDownMode(boolean flag) {
		int[] lData = new int[48];
		lData[0] = 27;
		lData[1] = 123;
		lData[2] = flag ? 1 : 0;
		return buildString(lData, 3);
	}

	public static String setBoldMode(boolean enable) {
		int[] lData = new int[48];
		lData[0] = 27;
		lData[1] = 98;
		lData[2] = enable ? 1 : 0;
		return buildString(lData, 3);
	}

	public static String setPrintMode(boolean underline, boolean doubleHeight, boolean doubleWidth) {
		int mode = 0;
		// Setting all three flags gives 128 | 32 | 16 = 176; this method never sets a bold or font
		// bit.
		if (underline)
			mode = mode | 128;
		if (doubleWidth)
			mode = mode | 32;
		if (doubleHeight)
			mode = mode | 16;
		int[] lData = new int[48];
		lData[0] = 27;
		lData[1] = 33;
		lData[2] = mode;
		return buildString(lData, 3);
	}

	// Stores the printer's reply to the last pending request.
	public final void handleResponse(byte[] data) {
		// The marker is cleared even when data is empty or the kind is unknown. An empty reply
		// therefore keeps the previously stored value, and the request has to be issued again.
		if (this.pendingRequest > 0)
			if (this.pendingRequest == 1) {
					if (data.length > 0)
						this.responseByte = data[0];
			} else if (this.pendingRequest == 2){
				if (data.length > 0)
					this.responseText = new String(data);
			}
		this.pendingRequest = 0;
	}

	public final String requestPaperStatus() {
		// Set before the command is returned, so the reply that follows is routed into
		// responseByte.
		this.pendingRequest = 1;
		return requestStatus();
	}

	/**
	 * The same status request as requestPaperStatus, without a pending request, so
	 * handleResponse stores nothing from its reply.
	 */
	public static String requestStatus() {
		int[] cmd = new int[48];
		cmd[0] = 0x1b;
		cmd[1] = 0x76;
		return buildString(cmd, 2);
	}

	/**
	 * Sets the marker so that the next handleResponse keeps the reply as the identity text.
	 */
	public final String requestPrinterId() {
		int[] cmd = new int[48];
		this.pendingRequest = 2;

		cmd[0] = 27;
		cmd[1] = 73;

		return buildString(cmd, 2);
	}
	
	public final int getResponseByte() {
		return this.responseByte;
	}
	
	public final String getResponseText() {
		return this.responseText;
	}

}
