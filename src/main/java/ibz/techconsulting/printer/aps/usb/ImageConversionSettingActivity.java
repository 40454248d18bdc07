/*
 * Lets the user tune how an image is turned into a printer bitmap and see the result. It only
 * proceeds for a SEND intent carrying the image-settings category. The image comes from the
 * intent's data. If that is not a readable regular file or does not decode, the bundled sample
 * image is used instead. Settings are kept in a PrinterConfiguration built from the shared
 * preferences, and the printable width is read from a device database row that matches the
 * configured vendor and product codes. Each conversion runs on a ThresholdThread that is started
 * when the progress dialog is prepared. The threshold and offset seek bars, the quality radio
 * buttons and the preview toggle all report back through this activity's listener methods.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import ibz.techconsulting.android.utilities.TypefaceSet;
import ibz.techconsulting.aps.printer.api.PrinterConfiguration;
import ibz.techconsulting.aps.dblib.DevicesContentProvider;
import ibz.techconsulting.aps.printer.api.PrinterLibraryUtils;

import java.io.File;
import java.io.InputStream;

public class ImageConversionSettingActivity extends Activity
		implements
		android.content.DialogInterface.OnCancelListener,
		CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener
{
	
	/**
	 * Seek bars start at zero, so each one stores its value minus these minimums. For example, a
	 * threshold of 128 is kept as progress 108.
	 */
	private static int thresholdMin = 20, offsetMin = 0;
	/**
	 * The threshold range 20..250 gives the threshold seek bar a maximum of 230. maxWidthBytes is
	 * both the default and the upper limit for widthBytes.
	 */
	static int thresholdMax = 250, maxWidthBytes = 48;
	SharedPreferences preferences;
	
	/**
	 * Stays null when no database row matches the configured vendor and product codes. The
	 * defaults for widthBytes and pixelsPerMm are then kept.
	 */
	private DeviceRecord deviceInfo = null;
	/**
	 * Width in bytes of 8 pixels each. It also sets the offset seek bar's range, which is counted
	 * in bytes.
	 */
	int widthBytes;
	/**
	 * Opened once in onCreate and decoded only by the fallback branches that use the sample image.
	 */
	private InputStream sampleStream;
	String imagePath;
	private SeekBar thresholdSeekBar, offsetSeekBar;
	private TextView thresholdTitle, offsetTitle;
	private ToggleButton previewSwitch;
	/**
	 * Zero means no device record was found, and onProgressChanged then leaves the millimetre
	 * figure out of the offset label.
	 */
	private double pixelsPerMm;
	Bitmap originalBitmap, previewBitmap;
	/**
	 * Tracks which bitmap the preview toggle currently shows.
	 */
	boolean previewShown = false;
	private RadioButton qualityFullButton, quality2WidthButton,
			quality2HeightButton, qualityExpandedButton;
	
	/**
	 * Replaced by a new thread each time the progress dialog is prepared. onCancel stops the
	 * current one.
	 */
	ThresholdThread conversionThread;
	
	/**
	 * Created on first use and reused, so the cancel listener set in onCreateDialog stays attached
	 * to it.
	 */
	ProgressDialog progressDialog;
	
	PrinterConfiguration printerConfig;
	
	/*
	 * Object for accessing the library of functions
	 */
	PrinterLibraryUtils printerHelper = new PrinterLibraryUtils();
	
	/**
	 * Each call leads to a new conversion, because showDialog(0) makes the activity run
	 * onPrepareDialog, and that method starts a fresh ThresholdThread.
	 */
	private void showProgressDialog()
	{
		
		if ( progressDialog == null ) {
			progressDialog = new ProgressDialog( this );
		}
		showDialog( 0 );
		return;
	}
	
	/**
	 * Handler passed to the conversion thread
	 */
	final Handler progressHandler = new ProgressHandler( this );
	
	/**
	 * Only the progress dialog is handled here. Setting running to -1 and interrupting the thread
	 * ask the current conversion to stop.
	 */
	public void onCancel( final DialogInterface dialog )
	{
		if ( progressDialog.equals( dialog ) ) {
			this.conversionThread.running = -1;
			this.conversionThread.interrupt();
		}
	}
	
	/**
	 * The preview toggle swaps the displayed bitmap. Each quality button maps to a value from 0 to
	 * 3.
	 */
	public void onCheckedChanged( final CompoundButton buttonView,
			final boolean isChecked )
	{
		final ImageView sampleView = (ImageView) findViewById( R.id.imageViewBitmapSample );
		
		if ( buttonView.getId() == previewSwitch.getId() ) {
			if ( isChecked ) {
				sampleView.setImageBitmap( previewBitmap );
				this.previewShown = true;
			} else {
				sampleView.setImageBitmap( originalBitmap );
				this.previewShown = false;
			}
		} else {
			if ( buttonView.getId() == qualityFullButton.getId() ) {
				// The callback also fires for the button that becomes unchecked, so quality is
				// written only for the button now checked. A quality change does not start a new
				// conversion.
				if ( qualityFullButton.isChecked() ) {
					printerConfig.setBmpQuality( 0 );
				}
			} else {
				if ( buttonView.getId() == quality2WidthButton.getId() ) {
					if ( quality2WidthButton.isChecked() ) {
						printerConfig.setBmpQuality( 1 );
					}
				} else {
					if ( buttonView.getId() == quality2HeightButton.getId() ) {
						if ( quality2HeightButton.isChecked() ) {
							printerConfig.setBmpQuality( 2 );
						}
					} else {
						if ( buttonView.getId() == qualityExpandedButton.getId() ) {
							if ( qualityExpandedButton.isChecked() ) {
								printerConfig.setBmpQuality( 3 );
							}
						}
					}
				}
			}
		}
		return;
	}
	
	/**
	 * The order of steps matters. The device record must be read before the seek bar ranges are
	 * set, and the bitmap dimensions must be stored before showProgressDialog, because
	 * onPrepareDialog uses them as the progress maximum.
	 */
	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		int quality;
		String where;
		TypefaceSet typeFaces;
		super.onCreate( savedInstanceState );
		
		final Intent sentIntent = getIntent();
		final String action = sentIntent.getAction();
		this.imagePath = "";
		
		// Restore preferences
		this.preferences = getSharedPreferences(
				PrinterConfiguration.usbPrinterType, MODE_PRIVATE );
		printerConfig = new PrinterConfiguration( preferences );
		this.pixelsPerMm = 0;
		
		this.widthBytes = ImageConversionSettingActivity.maxWidthBytes;
		where = "(vendor_code='" + printerConfig.vendorID
				+ "' AND product_code='" + printerConfig.productID + "')";
		// The selection string is built from the configuration's vendor and product codes. Only
		// the first matching row is read into the DeviceRecord.
		final Cursor deviceCursor = getContentResolver().query(
				DevicesContentProvider.CONTENT_URI,
				DevicesContentProvider.COLUMNS, where, null, null );
		if ( deviceCursor.getCount() > 0 ) {
			this.deviceInfo = new DeviceRecord( deviceCursor );
			this.deviceInfo.moveToFirst();
			this.deviceInfo.readFromCursor();
		} else {
			this.deviceInfo = null;
		}
		deviceCursor.close();
		
		if ( this.deviceInfo != null ) {
			// The byte width is the horizontal dpi divided by 8, rounded up, then capped at 48.
			// For example, 203 dpi gives ceil(25.375) = 26 bytes.
			this.pixelsPerMm = (double) this.deviceInfo.getHorizontalDpi()
					/ (double) this.deviceInfo.getWidth();
			this.widthBytes = (int) Math.ceil( (double) this.deviceInfo
					.getHorizontalDpi() / 8. );
			if ( this.widthBytes > ImageConversionSettingActivity.maxWidthBytes ) {
				this.widthBytes = ImageConversionSettingActivity.maxWidthBytes;
			}
		}
		
		// finish() does not stop this method, so every step below still runs even when the action
		// is not SEND.
		if ( "android.intent.action.SEND".equals( action ) == false ) {
			finish();
		}
		
		// The intent data is converted to a file path. When the data is null, the path is set to
		// the empty string, which fails the isFile test below and so selects the sample image.
		if ( sentIntent.hasCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_IMAGE_SETTINGS" ) ) {
			this.imagePath = sentIntent.getDataString();
			if ( this.imagePath != null ) {
				printerConfig.bitmapValue = PrinterLibraryUtils.uriToPath( imagePath );
			} else {
				printerConfig.bitmapValue = "";
			}
		} else {
			finish();
		}
		
		typeFaces = new TypefaceSet( getAssets(), "Roboto",
				TypefaceSet.STYLE_BOLD | TypefaceSet.STYLE_LIGHT
						| TypefaceSet.STYLE_THIN );
		setContentView( R.layout.image_conversion_settings );
		final TextView textPpmm = (TextView) findViewById( R.id.textViewDpiDensity );
		final TextView textCurrent = (TextView) findViewById( R.id.textViewBitmapCurrentSize );
		thresholdTitle = (TextView) findViewById( R.id.textViewThresholdTit );
		offsetTitle = (TextView) findViewById( R.id.textViewOffsetTit );
		final TextView textPreview = (TextView) findViewById( R.id.textViewPreviewSwitch );
		
		final TextView textThresholdMin = (TextView) findViewById( R.id.textThresholdMinVal );
		final TextView textThresholdMax = (TextView) findViewById( R.id.textViewThresholdMaxVal );
		
		final TextView textOffsetMin = (TextView) findViewById( R.id.textViewOffsetMinVal );
		final TextView textOffsetMax = (TextView) findViewById( R.id.textViewOffsetMaxVal );
		
		final TextView textQualityTit = (TextView) findViewById( R.id.textViewQualityTit );
		
		qualityFullButton = (RadioButton) findViewById( R.id.optionQualityFull );
		quality2WidthButton = (RadioButton) findViewById( R.id.optionQuality2Width );
		quality2HeightButton = (RadioButton) findViewById( R.id.optionQuality2Height );
		qualityExpandedButton = (RadioButton) findViewById( R.id.optionQualityExpanded );
		
		textPpmm.setTypeface( typeFaces.getLight() );
		textCurrent.setTypeface( typeFaces.getLight() );
		thresholdTitle.setTypeface( typeFaces.getBold() );
		offsetTitle.setTypeface( typeFaces.getBold() );
		textPreview.setTypeface( typeFaces.getThin() );
		textThresholdMin.setTypeface( typeFaces.getThin() );
		textThresholdMax.setTypeface( typeFaces.getThin() );
		textOffsetMin.setTypeface( typeFaces.getThin() );
		textOffsetMax.setTypeface( typeFaces.getThin() );
		textQualityTit.setTypeface( typeFaces.getBold() );
		qualityFullButton.setTypeface( typeFaces.getThin() );
		quality2WidthButton.setTypeface( typeFaces.getThin() );
		quality2HeightButton.setTypeface( typeFaces.getThin() );
		qualityExpandedButton.setTypeface( typeFaces.getThin() );
		this.sampleStream = getResources().openRawResource(
				R.drawable.sample_image );
		
		// Dithering and RGB_565 apply only to decodeFile. The sample image is decoded with default
		// options.
		final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		if ( printerConfig.bitmapValue != null ) {
			final File img = new File( printerConfig.bitmapValue );
			// Directories, hidden files and anything that is not a regular file all fall back to
			// the sample image.
			if ( img.isDirectory() || img.isHidden() || !img.isFile() ) {
				this.originalBitmap = BitmapFactory.decodeStream(
						this.sampleStream );
			} else {
				this.originalBitmap = BitmapFactory.decodeFile(
						printerConfig.bitmapValue, bitmapOptions );
				// A file that is no image falls back to the sample image as well.
				if ( this.originalBitmap == null ) {
					this.originalBitmap = BitmapFactory.decodeStream( this.sampleStream );
				}
			}
		} else {
			this.originalBitmap = BitmapFactory.decodeStream( this.sampleStream );
		}
		
		// A mutable copy in the same pixel format as the original, kept as the preview bitmap. The
		// preview toggle shows it.
		previewBitmap = this.originalBitmap.copy(
				this.originalBitmap.getConfig(), true );
		// The dimensions stored here feed the size label and the progress maximum set in
		// onPrepareDialog.
		printerConfig.setBmpWidth( this.originalBitmap.getWidth() );
		
		printerConfig.setBmpHeight( this.originalBitmap.getHeight() );
		
		// Starts the first conversion before the controls below are wired up.
		showProgressDialog();
		
		textThresholdMin.setText( Integer
				.toString( ImageConversionSettingActivity.thresholdMin ) );
		textThresholdMax.setText( Integer
				.toString( ImageConversionSettingActivity.thresholdMax ) );
		textOffsetMin.setText( Integer
				.toString( ImageConversionSettingActivity.offsetMin ) );
		// The maximum offset label is shown in pixels, for example 48 × 8 = 384.
		textOffsetMax.setText( Integer.toString( this.widthBytes * 8 ) );
		
		textPpmm.setText( getString( R.string.config_bitmap_dpi ) + " "
				+ printerConfig.density );
		textCurrent.setText( getString( R.string.config_bitmap_current_size )
				+ " " + printerConfig.bmpWidth + "x" + printerConfig.bmpHeight );
		final ImageView sampleView = (ImageView) findViewById( R.id.imageViewBitmapSample );
		sampleView.setImageBitmap( this.originalBitmap );
		this.thresholdSeekBar = (SeekBar) findViewById( R.id.seekBarThreshold );
		this.thresholdSeekBar.setOnSeekBarChangeListener( this );
		this.thresholdTitle.setText( getString( R.string.config_bitmap_threshold )
				+ " " + printerConfig.bmpThreshold );
		this.thresholdSeekBar.setMax( ImageConversionSettingActivity.thresholdMax
				- ImageConversionSettingActivity.thresholdMin );
		this.thresholdSeekBar
				.setProgress( printerConfig.bmpThreshold
						- ImageConversionSettingActivity.thresholdMin );
		
		this.offsetSeekBar = (SeekBar) findViewById( R.id.seekBarOffset );
		this.offsetSeekBar.setOnSeekBarChangeListener( this );
		this.offsetTitle.setText( getString( R.string.config_bitmap_offset )
				+ " " + printerConfig.bmpOffset );
		// The offset seek bar counts bytes. With a width of 26 bytes, its progress runs from 0 to
		// 26.
		this.offsetSeekBar.setMax( this.widthBytes
				- ImageConversionSettingActivity.offsetMin );
		this.offsetSeekBar.setProgress( printerConfig.bmpOffset
				- ImageConversionSettingActivity.offsetMin );
		
		quality = printerConfig.bmpQuality;
		// Buttons are checked before their listener is attached, so the initial state does not
		// write back into the configuration.
		qualityFullButton.setChecked( quality == 0 );
		qualityFullButton.setOnCheckedChangeListener( this );
		quality2WidthButton.setChecked( quality == 1 );
		quality2WidthButton.setOnCheckedChangeListener( this );
		quality2HeightButton.setChecked( quality == 2 );
		quality2HeightButton.setOnCheckedChangeListener( this );
		qualityExpandedButton.setChecked( quality == 3 );
		qualityExpandedButton.setOnCheckedChangeListener( this );
		
		this.previewSwitch = (ToggleButton) findViewById( R.id.toggleButtonPreviewSwitch );
		this.previewSwitch.setOnCheckedChangeListener( this );
		return;
	}
	
	/**
	 * Dialog id 0 is the horizontal progress dialog with this activity as its cancel listener. Any
	 * other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog( final int id )
	{
		Dialog result;
		switch ( id ) {
			case 0:
				this.progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
				this.progressDialog.setOnCancelListener( this );
				this.progressDialog.setTitle( getString( R.string.notice_bitmap_conversion_tit ) );
				this.progressDialog.setMessage( getString( R.string.notice_bitmap_conversion ) );
				result = this.progressDialog;
				break;
			default:
				result = null;
				break;
		}
		return result;
	}
	
	/**
	 * Runs on every showDialog(0). The maximum is the pixel count, for example 384 × 200 = 76800,
	 * and a new conversion thread is started each time.
	 */
	@Override
	protected void onPrepareDialog( final int id, final Dialog dialog )
	{
		switch ( id ) {
			case 0:
				this.progressDialog.setProgress( 0 );
				this.progressDialog.setMax( printerConfig.bmpHeight
						* printerConfig.bmpWidth );
				this.conversionThread = new ThresholdThread( this,
						this.progressHandler );
				this.conversionThread.start();
				break;
		}
		return;
	}
	
	/**
	 * Only the labels change while the user drags; the configuration is updated in
	 * onStopTrackingTouch.
	 */
	public void onProgressChanged( final SeekBar seekBar, final int progress,
			final boolean fromUser )
	{
		if ( seekBar.getId() == this.thresholdSeekBar.getId() ) {
			this.thresholdTitle.setText( getString( R.string.config_bitmap_threshold )
					+ " "
					+ ( ImageConversionSettingActivity.thresholdMin + progress ) );
		} else {
			if ( seekBar.getId() == this.offsetSeekBar.getId() ) {
				// Offset progress counts bytes and the label shows pixels. For example, progress 5
				// gives 40, and with pixelsPerMm = 8 the label reads "40 (5.0 mm)" in the default
				// locale's number format.
				final int currentOffset = ( ImageConversionSettingActivity.offsetMin + progress ) * 8;
				String newOffset = getString( R.string.config_bitmap_offset )
						+ " " + currentOffset;
				if ( this.pixelsPerMm != 0 ) {
					newOffset += " ("
							+ String.format( "%.1f",
									(double) currentOffset / this.pixelsPerMm )
							+ " mm)";
				}
				this.offsetTitle.setText( newOffset );
			}
		}
		return;
	}
	
	public void onStartTrackingTouch( final SeekBar seekBar )
	{
	}
	
	/**
	 * A value is written only when it differs from the stored one. A new threshold starts a new
	 * conversion, while a new offset is only stored.
	 */
	public void onStopTrackingTouch( final SeekBar seekBar )
	{
		if ( seekBar.getId() == this.thresholdSeekBar.getId() ) {
			
			if ( printerConfig.bmpThreshold != ( seekBar.getProgress() + ImageConversionSettingActivity.thresholdMin ) ) {
				printerConfig
						.setBmpThreshold( ( seekBar.getProgress() + ImageConversionSettingActivity.thresholdMin ) );
				
				showProgressDialog();
			}
		} else {
			if ( seekBar.getId() == this.offsetSeekBar.getId() ) {
				if ( printerConfig.bmpOffset != ( seekBar.getProgress() + ImageConversionSettingActivity.offsetMin ) ) {
					printerConfig
							.setBmpOffset( ( seekBar.getProgress() + ImageConversionSettingActivity.offsetMin ) );
				}
			}
		}
	}
}
