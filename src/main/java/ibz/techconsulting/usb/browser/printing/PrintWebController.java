/*
 * Prepares a WebView for printing pages and loads content into it. configureWebView, loadHtml and
 * loadUrl each turn on JavaScript and remove fading edges. Each also exposes a PrinterReference
 * wrapping the shared HtmlPrinter to page scripts as HTMLOUT and installs a PrintWebViewClient
 * around that printer; loadHtml also enables zoom. reload does none of this and only loads the
 * stored start URL again, so one of the other three must have run on the same view first for the
 * bridge and client to be present.
 */
package ibz.techconsulting.usb.browser.printing;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ibz.techconsulting.htmlprint.HtmlPrinter;
import ibz.techconsulting.htmlprint.PrintWebViewClient;
import ibz.techconsulting.htmlprint.PrinterReference;

import java.util.Objects;

/**
 * Controller. Prepare WEB view and send pages to text document loader object for
 * compose final text content.
 */
public final class PrintWebController {

   /**
    * Configured web view, use it to display html content
    */
   private WebView webView = null;

   /**
    * Reference to context
    */
   private Context context = null;

   /**
    * Reference to html printer.
    */
   private HtmlPrinter printer = null;

   /**
    * default Url.
    */
   private String url = "";

   /**
    * Constructor.
    * @param context Reference to context
    * @param webView Preconfigured web view
    * @param printer Reference to page loader.
    * @param url default Url.
    */
   PrintWebController(Context context, WebView webView, HtmlPrinter printer, String url) {
      this.context = context;
      this.webView = webView;
      this.printer = printer;
      this.url = url;
   }

   /**
    * Configure web view
    */
   public final void configureWebView() {
      // Javascript enabled on webView
      webView.getSettings().setJavaScriptEnabled(true);

      // To maintain the internal navigation of the link displays is the same web comment
      webView.setWebViewClient(new WebViewClient());

      // Disable fading edges
      webView.setFadingEdgeLength(0);
      webView.setHorizontalFadingEdgeEnabled(false);
      webView.setVerticalFadingEdgeEnabled(false);

      // Com intreface to communicate java code with webpages
      webView.addJavascriptInterface(new PrinterReference(Objects.requireNonNull(printer)), "HTMLOUT");

      // Specify web view client
      webView.setWebViewClient(new PrintWebViewClient(Objects.requireNonNull(printer)));
   }

   /**
    * Load html page from string.
    * @param html Html page content as string.
    */
   public final void loadHtml(String html) {
      final WebSettings webSettings = webView.getSettings();

      // Enable JavaScript
      webSettings.setJavaScriptEnabled(true);

      // Enable zoom
      webSettings.setSupportZoom(true);
      webSettings.setDisplayZoomControls(true);

      // Disable fading edges
      webView.setFadingEdgeLength(0);
      webView.setHorizontalFadingEdgeEnabled(false);
      webView.setVerticalFadingEdgeEnabled(false);

      // funcionara webView de javascript ala comunicacion java<-->pagina html
      webView.addJavascriptInterface(new PrinterReference(Objects.requireNonNull(printer)), "HTMLOUT");

      webView.setWebViewClient(new PrintWebViewClient(Objects.requireNonNull(printer)));

      // Clear view cache
      webView.clearCache(true);

      // Load from string
      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
   }

    /**
     * Load default url.
     */
   public final void loadUrl() {
      // Confi webview
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);

      // Disable fading edges
      webView.setFadingEdgeLength(0);
      webView.setHorizontalFadingEdgeEnabled(false);
      webView.setVerticalFadingEdgeEnabled(false);

      // Com intreface to communicate java code with webpages
      webView.addJavascriptInterface(new PrinterReference(Objects.requireNonNull(printer)), "HTMLOUT");

      // To maintain the internal navigation of the link displays is the same web comment
      webView.setWebViewClient(new PrintWebViewClient( Objects.requireNonNull(printer)));

      // Clear cache
      webView.clearCache(true);

      // Launch page
      webView.loadUrl(url);
      // After the load starts only the in-memory cache is cleared; the earlier call with true
      // already removed the disk files.
      webView.clearCache(false);
   }

   /**
    * reload current page
    */
   public final void reload() {
      // clear cache
      webView.clearCache(false);

      // Launch page
      webView.loadUrl(url);
  }
}
