package ibz.techconsulting.htmlprint;

import java.nio.charset.Charset;

/**
 * Encodes text for the printer's default code table, PC437 (code 0). Each char of the result is
 * one byte of the encoding, as the print job narrows every char to a byte.
 */
public final class TextEncoder {

	public static String encode(String text) {
		byte[] bytes = text.getBytes(Charset.forName("IBM437"));
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			chars[i] = (char) (bytes[i] & 0xFF);
		return new String(chars);
	}
}
