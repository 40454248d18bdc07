/*
 * The report and the timestamp are produced together when the screen opens and again on each
 * refresh from the menu. The print item builds a test page string from PrinterCommands and sends
 * it through an implicit SEND intent. The Up button returns to InfoActivity.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.TypefaceSet;
import ibz.techconsulting.aps.printer.api.PrinterCommands;
import ibz.techconsulting.aps.printer.api.PrinterConfiguration;

/**
 * Shows the USB report from UsbDeviceHelper in a WebView, with its last update time, and can send
 * a printer test page.
 */
public class MonitorActivity extends Activity {
	
	private SharedPreferences preferences;
	public PrinterConfiguration printerConfig;
	private WebView webView;
	
	
	/**
	 * Set to 1 just before the test page is built, and it selects how the page header is formed.
	 */
	private int printMode;

 	public void onCreate( final Bundle savedInstanceState ){
 		TypefaceSet typeFaces;
 		super.onCreate( savedInstanceState );
 		setContentView( R.layout.activity_monitor );
  		
  		// Restore preferences
 		this.preferences = getSharedPreferences( PrinterConfiguration.usbPrinterType, MODE_PRIVATE );
 		// The configuration is loaded from the same preferences file that the other screens use.
 		this.printerConfig = new PrinterConfiguration( this.preferences );	
  		typeFaces = new TypefaceSet( getAssets(), "Roboto",
 				 TypefaceSet.STYLE_BLACK );
 		final TextView title = (TextView) findViewById( R.id.textViewTitle );
  		title.setTypeface( typeFaces.getRegular() );		
 		webView = (WebView)findViewById(R.id.webviewDescription);	
 		updateInfo = new UsbDeviceHelper( this );
 		// The timestamp label is written just before the report it describes is generated.
 		this.showUpdateText();
 		updateText = updateInfo.describeDevices();
 		
  		webView.getSettings().setSupportZoom( true );
 		webView.setWebViewClient(new WebViewClient());
 		webView.setWebChromeClient(new WebChromeClient());
 
 		webView.setFadingEdgeLength( 15 );
 		webView.setHorizontalFadingEdgeEnabled( true );
 		webView.setVerticalFadingEdgeEnabled( true );
  		webView.loadData(updateText, "text/html", null);
		// Show the Up button in the action bar.	
		ActionBar actionBar = getActionBar();
		actionBar.setTitle( getString(R.string.usb_view_title) );		
		actionBar.setDisplayHomeAsUpEnabled(true);
 	}
 

 	public boolean onCreateOptionsMenu( final Menu menu ){
 		// Inflate the menu; this adds items to the action bar if it is present.
 		getMenuInflater().inflate( R.menu.usb_menu, menu );
 		return true;
 	}

 	
 	final private void showUpdateText(){
 		
 		final TextView v = (TextView)findViewById(R.id.textViewUpdate);
 		// The timestamp is appended directly to the label text, with no separator added.
 		v.setText(getString(R.string.mon_update) + UsbDeviceHelper.timestamp());
 	}
 
 	public boolean onOptionsItemSelected( final MenuItem item ){
 		
 		Intent intent;
 		switch ( item.getItemId() ){
  			// Respond to the action bar's Up/Home button
 			case android.R.id.home:
 				// With FLAG_ACTIVITY_CLEAR_TOP, an InfoActivity already in the back stack is
 				// brought forward and the activities above it are closed.
 				intent = new Intent(this, InfoActivity.class);
 				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				startActivity(intent);

 				return true;
 			case R.id.menu_printer:
 				String initCommand = "";
 				String header = "";
 				PrinterCommands pr = new PrinterCommands( 1 );
 				
 				// Because printMode is 1, the header becomes the init sequence followed by the
 				// status request from PrinterCommands.
 				printMode = 1;		
 				
 				intent = new Intent();
 				PackageManager pm = getPackageManager();
 				intent.setAction( Intent.ACTION_SEND );
 				intent.addCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA" );
 				intent.setType( "text/*" );
 				
 				if (printMode == 1) {
 					// ESC @ initializes the printer
 					initCommand = new StringBuilder().append( Character.toChars( 27 ) ).append( Character.toChars( 64 ) ).toString();
 					header = initCommand + pr.requestPrinterStatus();
 				}
 				else {
 					header = pr.reset();
 				}
 				
 				// The page shows text sizes 2 to 4 and then resets to 1. It then shows face B
 				// (first argument 1) and face A (0) with the combinations named in each line's
 				// label. It ends with the style reset and a new line.
 				String testPage = header + "Usb Pos Printer Driver Test\nSample of text scaling: POS protocol support from 1 to 8 different scaling levels.\n\n"
 						+ pr.setTextSize(2,2) + "Character scale 2\n" + pr.setTextSize(3,3) + "scale 3\n" + pr.setTextSize(4,4) + "scale 4\n\n"
 						+ pr.setTextSize(1,1) + pr.setTextStyle(1, false, false, false, false) + "Character Attributes: Type Face B\n" 
 	 					+ pr.setTextStyle( 1, false, false, true, false ) + "Type Face B + Double Height\n"
 	 					+ pr.setTextStyle( 1, false, false, false, true ) + "Type Face B + Double Width\n"
 	 					+ pr.setTextStyle( 1, false, false, true, true ) + "Type Face B + Double Height + Double Width\n" 						
 						+ pr.setTextStyle(0, false, false, false, false) + "Character Attributes: Type Face A\n"
 						+ pr.setTextStyle(0, false, false, true, false) + "Type Face A + Double Height\n"
 	 					+ pr.setTextStyle( 0, false, false, false, true ) + "Type Face A + Double Width\n"
 	 					+ pr.setTextStyle( 0, false, false, true, true ) + "Type Face A + Double Width + Double Height\n" 
 	 					+ pr.setTextStyle(0, false, false, false, false) + pr.newLine(); 			 				

 				// The whole page goes as a single string extra, marked with protocol 1.
 				intent.putExtra( "ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA", testPage );
 			     
 				intent.putExtra( "ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1 );
 				// Nothing is sent when no activity handles the print intent, but the item is still
 				// reported as handled.
 				if ( pm.queryIntentActivities( intent, 0 ).size() > 0 ) {
 								startActivity( intent );
 								
 				}				
 				
 				
 				return true;
 				
 			case R.id.menu_update:
 				// Refresh repeats what onCreate does: a new report, a new timestamp, and a reload
 				// of the WebView.
 				updateText = updateInfo.describeDevices();
 				this.showUpdateText();
 				webView.loadData(updateText, "text/html", null);
 				return true;
 			default:
 				return super.onOptionsItemSelected( item );
 		}
 	}
 
	/**
	 * Field initializers run at construction, so this is already empty before onCreate fills it
	 * in.
	 */
	private String updateText = "";
	/**
	 * Created in onCreate and reused on every refresh.
	 */
	private UsbDeviceHelper updateInfo;

}
