/*
 * Keeps printer and bitmap settings in public fields mirrored in a SharedPreferences store. The
 * constructor loads every field from its key, falling back to a fixed default when nothing is
 * stored. Each setter assigns one field and then calls saveSetting, which matches the key and
 * commits only that value. Fields assigned directly, such as density, lineSpacing or
 * printerNameValue, reach storage only through save(), which writes every field in one commit.
 */
package ibz.techconsulting.aps.printer.api;

import android.app.Activity;
import android.content.SharedPreferences;

public class PrinterConfiguration extends Activity {
	
	/**
	 * Type names compared by setVendorProductId; usbPrinterType is not among the names it accepts.
	 */
	public static String posPrinterType = "POS";
	public static String apsPrinterType = "APS";
	public static String usbPrinterType = "USBPrinter";
	/**
	 * Loaded from vendorIdKey and productIdKey, and 0 when never stored.
	 */
	public int vendorID = 0;
	public int productID = 0;	
	
	/**
	 * Shared by the constructor, save and saveSetting; every write opens a new editor on it.
	 */
	private SharedPreferences prefs;
	
	/**
	 * These strings are the stored entry names, so changing one leaves values saved under the old
	 * name unread.
	 */
	private static String keyBold = "setBold";
	private static String keyReverse= "setReverse";
	private static String keyUnderline = "setUnderline";
	private static String keyDoubleStrike = "setDoubleStrike";
	private static String keyUpsideDown = "setUpsideDown";
	private static String keyRotation = "setRotation";
	private static String keyTypeFace = "setTypeFace";
	private static String keyBoundaryHeight = "setBoundaryHeight";
	private static String keyBoundaryWidth = "setBoundaryWidth";
	private static String keyDensity = "setDensity";
	private static String keyBmpWidth = "setBmpWidth";
	private static String keyBmpHeight = "setBmpHeight";
	private static String keyBmpScaleWidth = "setBmpScaleWidth";
	private static String keyBmpScaleHeight = "setBmpScaleHeight";
	private static String keyBmpSourceScaling = "setBmpSourceScaling";
	private static String keyBmpThreshold = "setBmpThreshold";
	private static String keyBmpOffset = "setBmpOffset";
	private static String keyBmpQuality = "setBmpQuality";
	private static String keyPrinterWidth = "setPrinterWidth";
	private static String keyDotsEndParagraph = "setDotsEndParagraph";
	private static String keyDotsLineSpacing = "setDotsLineSpacing";
	private static String keyLineSpacing = "setLineSpacing";
	private static String keyDotsCharSpacing = "setDotsCharSpacing";
	private static String keyDotsLeftIndent = "setDotsLeftIndent";
	private static String keyNewLine = "setNewLine";
	private static String keySilentMode = "setSilentMode";
	/**
	 * Public keys name entries that other code can read or write in the same preferences.
	 */
	public static String printerNameKey = "printerName";
	public static String printerAddressKey = "printerAddress";
	public static String vendorIdKey = "VendorID";
	public static String productIdKey = "ProductID";
	public static String fileNameKey = "fileName";
	public static String bitmapKey = "bitmap";
	public static String bitmapTopKey = "bitmapTop";
	public static String bitmapBottomKey = "bitmapBottom";
	
	public boolean bold;
	public boolean reverse;
	public boolean underline;
	public boolean doubleStrike;
	public boolean upsideDown;
	public boolean rotation;
	public int typeFace;
	public int boundaryHeight;
	public int boundaryWidth;
	public int density;
	public int bmpWidth;
	public int bmpHeight;
	public int bmpScaleWidth;
	public int bmpScaleHeight;
	public int bmpSourceScaling;
	public int bmpThreshold;
	public int bmpQuality;
	public int bmpOffset;
	public int printerWidth;
	public int dotsEndParagraph;
	public int dotsLineSpacing;
	public int lineSpacing;
	public int dotsCharSpacing;
	public int dotsLeftIndent;
	public boolean newLine;
	public boolean silentMode;
	public String printerNameValue;
	public String printerAddressValue;
	public String fileNameValue;
	public String bitmapValue;
	public boolean bitmapTopEnabled;
	public boolean bitmapBottomEnabled;
	
	/**
	 * prefs must be non-null, because it is dereferenced at once.
	 */
	public PrinterConfiguration(SharedPreferences prefs)
	{
		this.prefs = prefs;
		// Get all previous saved values if any stored
		bold = this.prefs.getBoolean(keyBold, false);
		reverse  = this.prefs.getBoolean(keyReverse, false);
		underline = this.prefs.getBoolean(keyUnderline, false);
		upsideDown = this.prefs.getBoolean(keyUpsideDown, false);
		rotation = this.prefs.getBoolean(keyRotation, false);
		doubleStrike = this.prefs.getBoolean(keyDoubleStrike, false);
		typeFace = this.prefs.getInt(keyTypeFace, 0);
		boundaryHeight = this.prefs.getInt(keyBoundaryHeight, 0);
		boundaryWidth = this.prefs.getInt(keyBoundaryWidth, 0);
		density = this.prefs.getInt(keyDensity, 0);
		bmpWidth = this.prefs.getInt(keyBmpWidth, 0);
		bmpHeight = this.prefs.getInt(keyBmpHeight, 0);
		bmpScaleWidth = this.prefs.getInt(keyBmpScaleWidth, 0);
		bmpScaleHeight = this.prefs.getInt(keyBmpScaleHeight, 0);
		// density is already loaded above, so when no scaling is stored this falls back to the
		// saved density. Keep this read after the density read, or the fallback would be the
		// field's initial 0.
		bmpSourceScaling = this.prefs.getInt(keyBmpSourceScaling, density);
		// Threshold defaults to 127 and printer width to 350; most other numbers default to 0.
		bmpThreshold = this.prefs.getInt(keyBmpThreshold, 127);
		bmpQuality  = this.prefs.getInt(keyBmpQuality, 0);
		bmpOffset  = this.prefs.getInt(keyBmpOffset, 0);
		printerWidth = this.prefs.getInt(keyPrinterWidth, 350);
		dotsEndParagraph = this.prefs.getInt(keyDotsEndParagraph, 0);
		dotsLineSpacing = this.prefs.getInt(keyDotsLineSpacing, 0);
		lineSpacing = this.prefs.getInt(keyLineSpacing, 0);
		dotsCharSpacing = this.prefs.getInt(keyDotsCharSpacing, 0);
		dotsLeftIndent = this.prefs.getInt(keyDotsLeftIndent, 0);
		newLine = this.prefs.getBoolean(keyNewLine, false);
		// silentMode is the only boolean here that defaults to true.
		silentMode  = this.prefs.getBoolean(keySilentMode, true);
		// Name and address stay null until stored, while fileNameValue and bitmapValue default to
		// an empty string.
		printerNameValue = this.prefs.getString(printerNameKey, null);
		printerAddressValue = this.prefs.getString(printerAddressKey, null);
		fileNameValue = this.prefs.getString(fileNameKey, "");
		bitmapValue = this.prefs.getString(bitmapKey, "");
		bitmapTopEnabled  = this.prefs.getBoolean(bitmapTopKey, false);
		bitmapBottomEnabled  = this.prefs.getBoolean(bitmapBottomKey, false);
		vendorID = this.prefs.getInt(vendorIdKey, 0);
		productID = this.prefs.getInt(productIdKey, 0);
	}
	
	/**
	 * Each setter assigns the field before calling saveSetting, since saveSetting reads the field
	 * rather than an argument; swapping the order would persist the old value.
	 */
	public final void setBold(boolean enable)
	{
		this.bold = enable;
		saveSetting(keyBold);
	}
	
	public final void setReverse(boolean enable)
	{
		this.reverse = enable;
		saveSetting(keyReverse);
	}	
	
	public final void setUnderline(boolean enable)
	{
		this.underline = enable;
		saveSetting(keyUnderline);
	}	
	
	public final void setDoubleStrike(boolean enable)
	{
		this.doubleStrike = enable;
		saveSetting(keyDoubleStrike);
	}
	
	public final void setUpsideDown(boolean enable)
	{
		this.upsideDown = enable;
		saveSetting(keyUpsideDown);
	}
	
	public final void setRotation(boolean enable)
	{
		this.rotation = enable;
		saveSetting(keyRotation);
	}
	
	public final void setTypeFace(int typeFace)
	{
		this.typeFace = typeFace;
		saveSetting(keyTypeFace);
	}

	public final void setBoundaryHeight(int boundaryHeight)
	{
		this.boundaryHeight = boundaryHeight;
		saveSetting(keyBoundaryHeight);
	}
	
	public final void setBoundaryWidth(int boundaryWidth)
	{
		this.boundaryWidth = boundaryWidth;
		saveSetting(keyBoundaryWidth);
	}

	public final void setBmpWidth(int bmpWidth)
	{
		this.bmpWidth = bmpWidth;
		saveSetting(keyBmpWidth);
	}	
	
	public final void setBmpHeight(int bmpHeight)
	{
		this.bmpHeight = bmpHeight;
		saveSetting(keyBmpHeight);
	}	
	
	public final void setBmpThreshold(int bmpThreshold)
	{
		this.bmpThreshold = bmpThreshold;
		saveSetting(keyBmpThreshold);
	}
	
	public final void setBmpQuality(int bmpQuality)
	{
		this.bmpQuality = bmpQuality;
		saveSetting(keyBmpQuality);
	}
	
	public final void setBmpOffset(int offset)
	{
		this.bmpOffset = offset;
		saveSetting(keyBmpOffset);
	}
	
	public final void setPrinterWidth(int printerWidth)
	{
		this.printerWidth = printerWidth;
		saveSetting(keyPrinterWidth);
	}
	
	public final void setDotsEndParagraph(int dots)
	{
		this.dotsEndParagraph = dots;
		saveSetting(keyDotsEndParagraph);
	}	
	
	public final void setDotsLineSpacing(int dots)
	{
		this.dotsLineSpacing = dots;
		saveSetting(keyDotsLineSpacing);
	}
	
	public final void setNewLine(boolean nl)
	{
		this.newLine = nl;
		saveSetting(keyNewLine);
	}
	public final void setSilentMode(boolean mode)
	{
		this.silentMode = mode;
		saveSetting(keySilentMode);
	}

	
	/**
	 * Only the POS and APS type names update and persist the ids. Any other name, usbPrinterType
	 * included, leaves both unchanged, and a null name throws NullPointerException.
	 */
	public final void setVendorProductId(int vendorId, int productId, String printerTypeKey)
	{
		if(printerTypeKey.contentEquals(PrinterConfiguration.posPrinterType) || printerTypeKey.contentEquals(PrinterConfiguration.apsPrinterType)) {
			this.vendorID = vendorId;
			this.productID = productId;
			// Two saveSetting calls mean two separate commits.
			saveSetting(vendorIdKey);
			saveSetting(productIdKey);
		}
    }
	
	/**
	 * One editor collects every field, including those set by direct assignment, and a single
	 * commit writes them together.
	 */
	public final void save()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keyBold, bold);
		editor.putBoolean(keyReverse, reverse);
		editor.putBoolean(keyUnderline, underline);
		editor.putBoolean(keyDoubleStrike, doubleStrike);
		editor.putBoolean(keyUpsideDown, upsideDown);
		editor.putBoolean(keyRotation, rotation);
		editor.putInt(keyTypeFace, typeFace);
		editor.putInt(keyBoundaryHeight, boundaryHeight);
		editor.putInt(keyBoundaryWidth, boundaryWidth);
		editor.putInt(keyDensity, density);
		editor.putInt(keyBmpWidth, bmpWidth);
		editor.putInt(keyBmpHeight, bmpHeight);
		editor.putInt(keyBmpScaleWidth, bmpScaleWidth);
		editor.putInt(keyBmpScaleHeight, bmpScaleHeight);
		editor.putInt(keyBmpSourceScaling, bmpSourceScaling);
		editor.putInt(keyBmpThreshold, bmpThreshold);
		editor.putInt(keyBmpOffset, bmpOffset);
		editor.putInt(keyBmpQuality, bmpQuality);
		editor.putInt(keyPrinterWidth, printerWidth);
		editor.putInt(keyDotsEndParagraph, dotsEndParagraph);
		editor.putInt(keyDotsLineSpacing, dotsLineSpacing);
		editor.putInt(keyLineSpacing, lineSpacing);
		editor.putInt(keyDotsCharSpacing, dotsCharSpacing);
		editor.putInt(keyDotsLeftIndent, dotsLeftIndent);
		editor.putBoolean(keyNewLine, newLine);
		editor.putBoolean(keySilentMode, silentMode);
		editor.putString(printerNameKey, printerNameValue);
		editor.putString(printerAddressKey, printerAddressValue);
		editor.putString(fileNameKey, fileNameValue);
		editor.putString(bitmapKey, bitmapValue);
		editor.putBoolean(bitmapTopKey, bitmapTopEnabled);
		editor.putBoolean(bitmapBottomKey, bitmapBottomEnabled);
		editor.putInt(vendorIdKey, vendorID);
		editor.putInt(productIdKey, productID);
		editor.commit();
	}
	
	/**
	 * Compares the key with each constant by content. The keys are distinct, so at most one branch
	 * writes, and an unknown key commits an empty edit.
	 */
	private void saveSetting(String key)
	{
		SharedPreferences.Editor editor = prefs.edit();
		if (key.contentEquals(keyBold)){ editor.putBoolean(key, bold); }
		if (key.contentEquals(keyReverse)){ editor.putBoolean(key, reverse); }
		if (key.contentEquals(keyUnderline)){ editor.putBoolean(key, underline); }
		if (key.contentEquals(keyDoubleStrike)){ editor.putBoolean(key, doubleStrike); }
		if (key.contentEquals(keyUpsideDown)){ editor.putBoolean(key, upsideDown); }
		if (key.contentEquals(keyRotation)){ editor.putBoolean(key, rotation); }
		if (key.contentEquals(keyTypeFace)){ editor.putInt(key, typeFace); }
		if (key.contentEquals(keyBoundaryHeight)){ editor.putInt(key, boundaryHeight); }
		if (key.contentEquals(keyBoundaryWidth)){ editor.putInt(key, boundaryWidth); }
		if (key.contentEquals(keyDensity)){ editor.putInt(key, density); }
		if (key.contentEquals(keyBmpWidth)){ editor.putInt(key, bmpWidth); }
		if (key.contentEquals(keyBmpHeight)){ editor.putInt(key, bmpHeight); }
		if (key.contentEquals(keyBmpScaleWidth)){ editor.putInt(key, bmpScaleWidth); }
		if (key.contentEquals(keyBmpScaleHeight)){ editor.putInt(key, bmpScaleHeight); }
		if (key.contentEquals(keyBmpSourceScaling)){ editor.putInt(key, bmpSourceScaling); }
		if (key.contentEquals(keyBmpThreshold)){ editor.putInt(key, bmpThreshold); }
		if (key.contentEquals(keyBmpQuality)){ editor.putInt(key, bmpQuality); }
		if (key.contentEquals(keyBmpOffset)){ editor.putInt(key, bmpOffset); }
		if (key.contentEquals(keyPrinterWidth)){ editor.putInt(key, printerWidth); }
		if (key.contentEquals(keyDotsEndParagraph)){ editor.putInt(key, dotsEndParagraph); }
		if (key.contentEquals(keyDotsLineSpacing)){ editor.putInt(key, dotsLineSpacing); }
		if (key.contentEquals(keyLineSpacing)){ editor.putInt(key, lineSpacing); }
		if (key.contentEquals(keyDotsCharSpacing)){ editor.putInt(key, dotsCharSpacing); }
		if (key.contentEquals(keyDotsLeftIndent)){ editor.putInt(key, dotsLeftIndent); }
		if (key.contentEquals(keyNewLine)){ editor.putBoolean(key, newLine); }
		if (key.contentEquals(keySilentMode)){ editor.putBoolean(key, silentMode); }
		if (key.contentEquals(printerNameKey)){ editor.putString(key, printerNameValue); }
		if (key.contentEquals(printerAddressKey)){ editor.putString(key, printerAddressValue); }
		if (key.contentEquals(fileNameKey)){ editor.putString(key, fileNameValue); }
		if (key.contentEquals(bitmapKey)){ editor.putString(key, bitmapValue); }
		if (key.contentEquals(bitmapTopKey)){ editor.putBoolean(key, bitmapTopEnabled); }
		if (key.contentEquals(bitmapBottomKey)){ editor.putBoolean(key, bitmapBottomEnabled); }
		if (key.contentEquals(vendorIdKey)){ editor.putInt(key, vendorID); }
		if (key.contentEquals(productIdKey)){ editor.putInt(key, productID); }
		// commit writes synchronously, so the value is stored by the time the setter returns.
		editor.commit();
	}	
}
