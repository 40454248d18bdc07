/*
 * Builds printer control sequences as Strings with one char per command byte, for ESC/POS style
 * printers. Each builder fills the first few slots of an int array with a prefix byte, an opcode
 * and usually one parameter. Out-of-range parameters are clamped or replaced first. The array and
 * the count of used slots then go to buildString. Every builder is static except
 * buildJustifyCommand, which reads instance state.
 */
package ibz.techconsulting.aps.escpos;

public final class EscPosCommands {
	private int charWidth = 0;
	public boolean bold = false;
	public boolean underline = false;
	public boolean doubleStrike = false;
	public boolean italic = false;
	public boolean emphasized = true;
	public boolean reverse = false;
	public boolean upsideDown = false;
	/**
	 * Read by buildJustifyCommand as its parameter; no code in this class assigns it except this
	 * initializer, so that parameter is 0.
	 */
	private int justification = 0;
	public boolean enabled = true;
	private int printModeFlags = 33;
	public int fontIndex = 1;

	public boolean autoCut = true;
	private int lineSpacingValue = 3;
	private int defaultCodePage = 64;

	public static String initialize() {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x40;
		return buildString(lData, 2);
	}

	public static String setUnderline(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x2d;
		// Values outside 0..2 are sent as 0, so for example -1 or 5 both produce a parameter of 0.
		if ((n < 0) || (n > 2))
			n = 0;
		lData[2] = n;
		return buildString(lData, 3);
	}

	public static String setTextSize(int w, int h) {
		int[] lData = new int[48];
		lData[0] = 0x1d;
		lData[1] = 0x21;
		// Only values above 8 are replaced, by 1. Each value minus one indexes
		// CommandTables.SIZE_MULTIPLIERS, so w and h count from 1.
		if (w > 8)
			w = 1;
		if (h > 8)
			h = 1;
		// Shift binds tighter than bitwise OR, so only the height entry is shifted right by four
		// before being merged with the width entry.
		lData[2] = (CommandTables.SIZE_MULTIPLIERS[w - 1] | CommandTables.SIZE_MULTIPLIERS[h - 1] >> 4);
		return buildString(lData, 3);
	}

	public static String setPrintModeCommand(int font, boolean bold, boolean underline, boolean doubleHeight,
			boolean doubleWidth) {
		// Each flag sets its own bit, so bold and doubleWidth with font 1 give 8 | 32 | 1 = 41.
		int mode = 0;
		if (bold)
			mode = mode | 8;
		if (underline)
			mode = mode | 128;
		if (doubleWidth)
			mode = mode | 32;
		if (doubleHeight)
			mode = mode | 16;
		// Only fonts 0 and 1 are merged into the low bit; any other font leaves it clear, the same
		// result as font 0.
		if ((font == 0) || (font == 1))
			mode |= font;
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x21;
		lData[2] = mode;
		return buildString(lData, 3);
	}

	public static String setFont(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x4d;
		// Any n other than 0 or 1 is sent as 0.
		if ((n != 0) && (n != 1))
			n = 0;
		lData[2] = n;
		return buildString(lData, 3);
	}

	public static String setBold(boolean enable) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x45;
		lData[2] = enable ? 1 : 0;
		return buildString(lData, 3);
	}

	/**
	 * Appends Character.toChars for each of the first aSize entries, so the unused slots of the
	 * 48-entry arrays are ignored. A value from 0 to 0xFFFF becomes one char, and a negative value
	 * makes Character.toChars throw IllegalArgumentException.
	 */
	private static String buildString(int[] aData, int aSize) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < aSize; i++)
			buf.append(Character.toChars(aData[i]));
		return buf.toString();
	}

	public final String buildJustifyCommand() {
		int n = this.justification;

		int[] lData = new int[48];

		lData[0] = 0x1b;
		lData[1] = 0x61; // ESC a n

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

	public static String setItalic(boolean enable) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x62;
		lData[2] = enable ? 1 : 0;
		return buildString(lData, 3);
	}

	public static String printAndFeedLines(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x64;

		// Counts outside 0..255 are replaced by 0.
		if ((n < 0) || (n > 255))
			n = 0;
		lData[2] = n;
		return buildString(lData, 3);
	}

	public static String setDoubleStrike(boolean enable) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x47;
		lData[2] = enable ? 1 : 0;
		return buildString(lData, 3);
	}

	public static String setLineSpacing(int n) {
		// In range this emits the three-char ESC 3 n. Otherwise it emits only ESC followed by 0,
		// with no parameter.
		if ((n >= 0) && (n <= 255)) {
			int[] lData = new int[48];
			lData[0] = 0x1b;
			lData[1] = 0x33;
			lData[2] = n;
			return buildString(lData, 3);
		}
		else {
			int[] lData = new int[48];
			lData[0] = 0x1b;
			lData[1] = 0;
			return buildString(lData, 2);
		}
	}

	public static String setCharSpacing(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x20;
		// Spacing outside 0..255 becomes 0.
		if ((n < 0) || (n > 255))
			n = 0;
		lData[2] = n;
		return buildString(lData, 3);
	}

	
	public static String setUpsideDown(boolean flag) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x7b;
		lData[2] = flag ? 1 : 0;
		return buildString(lData, 3);
	}

	// ESC V n: 90 degree clockwise rotation, n 0 off, 1 or 2 on.
	public static String setRotation(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x56;
		// n is passed through unchecked, so a negative value makes buildString throw.
		lData[2] = n;
		return buildString(lData, 3);
	}

	public static String setAbsolutePosition(int n) {
		int[] lData = new int[48];
		lData[0] = 0x1b;
		lData[1] = 0x24;
		// Splits n into a low byte then the rest, so 300 gives 44 then 1. The high part is not
		// masked: n above 65535 yields a second char above 0xFF, and a negative n makes
		// buildString throw.
		lData[2] = n & 0xFF;
		lData[3] = n >> 8;
		return buildString(lData, 4);
	}

}
