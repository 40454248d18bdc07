/*
 * An information screen that shows the version and library details and serves as the menu hub for
 * the driver's screens. Settings screens are reached through implicit SEND intents, each with its
 * own category. The monitor, browser and file screens are started directly. The printer status
 * screen is started for a result, and onActivityResult shows that result in a small dialog.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.AppInfo;
import ibz.techconsulting.android.utilities.TypefaceSet;
import ibz.techconsulting.aps.printer.api.PrinterLibraryUtils;
import ibz.techconsulting.usb.browser.printing.NavigationAppActivity;
import ibz.techconsulting.usb.file.printing.FilePrinterActivity;

public class InfoActivity extends Activity {
    private Context context;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode,
            final Intent data) {
        // Receives the result of the status request started from the menu with request code 0. A
        // missing or empty identity is replaced by the "unknown" text. The status string is shown
        // as received. Back on the status screen returns no data, and then nothing is shown.
        if ( data == null ) {
            return;
        }
        String identity;

        identity = data.getStringExtra( "ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTER_IDENTITY" );
        if ( identity == null || identity.length() == 0 ) {
            identity = getString( R.string.printer_identity_unknown );
        }
        final String status = data.getStringExtra( "ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTER_STATUS_STRING" );

        // A new dialog is built for each result, without a title, and it closes when the user
        // touches outside it.
        final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.printer_status );
        dialog.setCanceledOnTouchOutside( true );

        final TextView statusTitle = (TextView) dialog.findViewById( R.id.textViewStatusTitle );
        final TextView identityTitle = (TextView) dialog.findViewById( R.id.textViewIdentityTitle );

        identityTitle.setText( R.string.printer_identity_header );
        statusTitle.setText( R.string.printer_status_header );

        final TextView statusText = (TextView) dialog.findViewById( R.id.textViewStatus );
        final TextView identityText = (TextView) dialog.findViewById( R.id.textViewIdentity );

        identityText.setText( identity );
        statusText.setText( status );

        dialog.show();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        PackageInfo pInfo;
        String info = getString( R.string.info_desc_version );

        try {
        	pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            info += pInfo.versionName + " (" + getString(R.string.info_desc_build) +" " + pInfo.versionCode + ") \n"
            		+ PrinterLibraryUtils.libraryVersion + "\n" + UsbDeviceHelper.VERSION + "\n" +  AppInfo.appTitle + "\n" + getString( R.string.control_copyright );
        }  catch ( final PackageManager.NameNotFoundException e ) {
        	e.printStackTrace();
        }

        setContentView( R.layout.info );

        final TypefaceSet typeFaces = new TypefaceSet( getAssets(), "Roboto", TypefaceSet.STYLE_CONDENSED
                | TypefaceSet.STYLE_BLACK | TypefaceSet.STYLE_LIGHT );
        final TextView title = (TextView) findViewById( R.id.textViewTitle );
        final TextView contact = (TextView) findViewById( R.id.textViewContact );
        final TextView url = (TextView) findViewById( R.id.textViewUrl );
        final TextView author = (TextView) findViewById( R.id.textViewAuthor );
        final TextView copyright = (TextView) findViewById( R.id.infoCopyright );
        copyright.setText( info );
        
        url.setTypeface( typeFaces.getRegular() );
        copyright.setTypeface( typeFaces.getCondensed() );
        contact.setTypeface( typeFaces.getRegular() );
        author.setTypeface( typeFaces.getLight() );
        title.setTypeface( typeFaces.getLight() );

        final ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled( false );
        setTheme( R.style.AppTheme_Light );
        this.context = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu( final Menu menu ) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.main_menu, menu );
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        // For the character, image and device-settings items, the implicit intent is started only
        // when some activity resolves it. When none does, nothing happens, but the item still
        // counts as handled.
        final Intent intent = new Intent();
        PackageManager packageManager = null;

        packageManager = getPackageManager();
        switch ( item.getItemId() ) {
        case R.id.menu_character:
            intent.setAction( Intent.ACTION_SEND );
            intent.addCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_CHARACTER_SETTINGS" );
            if ( packageManager.queryIntentActivities( intent, 0 ).size() > 0 ) {
                startActivity( intent );
            }
            return true;
        case R.id.menu_image:
            intent.setAction( Intent.ACTION_SEND );
            // This action and category are what ImageConversionSettingActivity checks for before
            // it stays open.
            intent.addCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_IMAGE_SETTINGS" );
            if ( packageManager.queryIntentActivities( intent, 0 ).size() > 0 ) {
                startActivity( intent );
            }
            return true;

        case R.id.menu_usb:
        	startActivity( new Intent( this, MonitorActivity.class ) );
        	return true;
        case R.id.menu_weblaunch:
        	startActivity( new Intent( this, NavigationAppActivity.class ) );
            return true;

        case R.id.menu_file:
			final Intent fileIntent = new Intent( this, FilePrinterActivity.class );
			// Permitted file extensions are passed as one semicolon-separated string.
			fileIntent.putExtra("allowedExtensions", "txt;jpg;bmp;png" );
			startActivity( fileIntent );
			return true;
			
        case R.id.menu_settings:
            intent.setAction( Intent.ACTION_SEND );
            intent.addCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_DEVICE_SETTINGS" );
            // Protocol 1 is passed to the settings screen, the same value the status request below
            // sends.
            intent.putExtra( "ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1 );
            if ( packageManager.queryIntentActivities( intent, 0 ).size() > 0 ) {
                startActivity( intent );
            }
            return true;

        case R.id.menu_printer_status:
            // An explicit intent that also carries the status and identity categories and silent
            // set to 0. Request code 0 leads to onActivityResult.
            final Intent statusIntent = new Intent( this, PrinterStatusActivity.class );
            statusIntent.setAction( Intent.ACTION_SEND );
            statusIntent.addCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_STATUS" );
            statusIntent.addCategory( "aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_IDENTITY" );
            statusIntent.putExtra( "ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1 );
            statusIntent.putExtra( "ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_SILENT", 0 );
            startActivityForResult( statusIntent, 0 );
            return true;

        default:
            // Returning false lets the framework handle items not listed here.
            return false;
        }
    }

}
