/*
 * Hosts the browsing screen. It loads the shared "PrintingWeb" settings, wraps the WebView in an
 * HtmlPrinter that drives the progress bar, and builds a PrintWebController aimed at the
 * configured start URL. On a fresh start it loads that URL only if checkNetwork passes. The
 * options menu reloads the start URL, hands the HtmlPrinter's current HTML document to
 * PrintPreviewActivity, or opens SetupDialogActivity. Across recreation the WebView's own state
 * goes through the bundle, and onCreate reconfigures the view instead of reloading it.
 */
package ibz.techconsulting.usb.browser.printing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ibz.techconsulting.android.utilities.AlertDialogHelper;
import ibz.techconsulting.android.utilities.NetworkStateTracker;
import ibz.techconsulting.htmlprint.HtmlPrinter;
import ibz.techconsulting.printer.aps.usb.R;

/**
 * WEB browser app main activity.
 */
public class NavigationAppActivity extends Activity {

    private WebView webView = null;
    private Context context = null;

    SharedPreferences preferences;
    PrintingPreferences printingPreferences;

    private PrintWebController webController = null;
    private HtmlPrinter pageLoader;
    ProgressBar progressBar = null;

    /**
     * True after a fresh creation; on recreation it is read from the bundle, but only inside the
     * branch that runs when the stored value is false.
     */
    boolean webViewInitState = false;

    /**
     * Network errors check
     * @return true if no network errors.
     */
    private boolean checkNetwork() {
        // Returns false after showing a titled alert for each listed status code of a disconnected
        // network. A connected network, or a disconnected one whose status matches no case,
        // returns true so callers go ahead and load.
        AlertDialogHelper alertDialog;

        alertDialog = new AlertDialogHelper(context, getString(R.string.network_error_tit));

        final ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkStateTracker networkTracker = new NetworkStateTracker(connectivityManager);

        if (!networkTracker.isConnected()) {
            switch(networkTracker.getStatus()) {
                case 6:
                    alertDialog.show(getString(R.string.network_error_undetectable)) ;
                    return false;

                case 4:
                    alertDialog.show(getString(R.string.network_error_no_conections)) ;
                    return false;

                case 7:
                    alertDialog.show(getString(R.string.network_error_searching_roaming)) ;
                    return false;

                case 5:
                    alertDialog.show(getString(R.string.network_error_searching_wifi)) ;
                    return false;

                case 3:
                    alertDialog.show(getString(R.string.network_error_searching_connections)) ;
                    return false;

                case 2:
                    alertDialog.show(getString(R.string.network_error_critical)) ;
                    return false;

                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monitor);
        getActionBar().setDisplayShowTitleEnabled(false);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBarWebViewLoading);
        this.progressBar.setVisibility(View.GONE);

        // Must be set before checkNetwork and the HtmlPrinter use it, since both read this field.
        context = this;

        // SetupDialogActivity and PrintPreviewActivity open the same preference file name, so
        // values saved in setup are read here on the next creation.
        preferences = getSharedPreferences("PrintingWeb", MODE_MULTI_PROCESS);
        printingPreferences = new PrintingPreferences(preferences);
        printingPreferences.loadSettings();

        // Initialize html page viewer
        webView = (WebView)findViewById(R.id.webviewDescription);

        pageLoader = new HtmlPrinter(context, webView, progressBar);

        // The start URL is read once here, so a changed WebStart value takes effect only when the
        // activity is created again.
        webController = new PrintWebController(context, webView, pageLoader, printingPreferences.getStartUrl());

        // Need to restore web view state?
        if (savedInstanceState != null) {
            // A missing key reads as false, so unless true was stored the view is reconfigured
            // with the JavaScript bridge and PrintWebViewClient. It is then left for
            // onRestoreInstanceState to refill; nothing is reloaded from the start URL.
            if (!savedInstanceState.getBoolean("WebViewInitState", false)) {
                // Get init state
                webViewInitState = savedInstanceState.getBoolean("WebViewInitState");

                // Initialize web view
                webController.configureWebView();
            }
        }
        else
        {
            // Set init state
            webViewInitState = true;

            // Check network
            if (checkNetwork())
                webController.loadUrl();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_monitor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        // Starts as true so the three handled items report the event as consumed; only the default
        // case asks the superclass.
        flag = true;
        switch (item.getItemId()) {
            case R.id.menu_web:
                if (checkNetwork())
                    webController.reload();
                break;

            case R.id.menu_print:
                // If document is loading...
                if (pageLoader.isLoading())
                {
                    // Report error
                    String txt = getString(R.string.preview_toast_already_loading);
                    Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Get html content as text
                    // Pass it to preview activity
                    Intent intent = new Intent(this, PrintPreviewActivity.class);

                    // The extra key must match the one PrintPreviewActivity reads in its onCreate.
                    intent.putExtra("ibz.techconsulting.htmlviewer.HTML_PAGE", pageLoader.getHtmlDocument());
                    startActivity(intent);
                }
                break;

            case R.id.menu_setup:
                Intent intent;

                // Launch activity
                intent = new Intent(this, SetupDialogActivity.class);
                startActivity(intent);

                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore Web view state
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save web view state
        webView.saveState(outState);
    }

}
