package ibz.techconsulting.posprinterdriver.api;

import ibz.techconsulting.aps.escpos.EscPosCommands;

/**
 * ESC/POS text commands for the HTML printer. PrintFormat extends it and calls the static members
 * for each format change; the commands EscPosCommands has are taken from there.
 */
public class PrinterCommands {

	public static String bold(boolean enable) {
		return EscPosCommands.setBold(enable);
	}

	public static String underline(int n) {
		return EscPosCommands.setUnderline(n);
	}

	public static String characterSize(int width, int height) {
		return EscPosCommands.setTextSize(width, height);
	}

	public static String newLine() {
		return EscPosCommands.newLine();
	}

	/**
	 * ESC ! with the font and the double height and width bits, bold and underline off.
	 */
	public static String textStyle(int font, boolean doubleHeight, boolean doubleWidth) {
		return EscPosCommands.setPrintModeCommand(font, false, false, doubleHeight, doubleWidth);
	}

	// ESC R n: international character set
	public static String characterSet(int n) {
		return new String(new char[] { 0x1b, 'R', (char) n });
	}

	// ESC t n: character code table
	public static String characterCode(int n) {
		return new String(new char[] { 0x1b, 't', (char) n });
	}
}
