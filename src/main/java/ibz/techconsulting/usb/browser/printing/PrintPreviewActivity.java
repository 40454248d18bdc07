/*
 * Shows the HTML passed in by the browser screen and, on Print, turns it into text for a POS
 * printer. onCreate reads the page from the intent, builds an HtmlPrinter bound to the preview
 * WebView and the shared preferences, and loads the page through PrintWebController.loadHtml.
 * onClick then has the printer render the page and adds an optional demo footer and blank feed
 * lines. It encodes the result with TextEncoder and sends it to PosPrintActivity.
 */
package ibz.techconsulting.usb.browser.printing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import ibz.techconsulting.htmlprint.HtmlPrinter;
import ibz.techconsulting.htmlprint.TextEncoder;
import ibz.techconsulting.printer.aps.usb.PosPrintActivity;
import ibz.techconsulting.printer.aps.usb.R;

/**
* Print preview activity
*/
public class PrintPreviewActivity extends Activity implements View.OnClickListener {

   private Context context = null;

   SharedPreferences preferences;
   String html = "";

   WebView webView = null;
   PrintWebController webController = null;
   Button printButton = null;
   private PrintingPreferences printingPreferences;
   private HtmlPrinter pageLoader;

   boolean pageReady = false;

   @Override
   public void onClick(View view) {
      if (view.getId() == R.id.buttonPrintPreview) {

         // Printing is refused with a toast while HtmlPrinter still reports the page as loading.
         if (pageLoader.isLoading())
         {
            // Report error
            String txt = getString(R.string.preview_toast_already_loading);
            Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
         }
         else
         {
            String data = "";

            pageLoader.print();
            data += pageLoader.getPrintedText();

            // Demo mode footer
            if (printingPreferences.readBoolean("DemoMode"))
            {
               data += "Printing Browser\n";
               data += "Sample Devices(c) 2016-2017 Example Software\n";
               data += "for Sample Devices\n";
            }

            // Add feed lines
            int lines = printingPreferences.readInt("FeedLines", 5);
            for (int i = 0; i < lines; i++) data += "\n";

            // Print page
            Intent intent = new Intent(this, PosPrintActivity.class);
            intent.setAction(android.content.Intent.ACTION_SEND);

            intent.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA");
            intent.setType("text/*");

            // The whole string, footer and feed lines included, is encoded in one call and sent
            // under this extra key, with the print-data category and text MIME type set above.
            intent.putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA", TextEncoder.encode(data));

            context.startActivity(intent);
         }
      }
   }

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();

      html = intent.getStringExtra("ibz.techconsulting.htmlviewer.HTML_PAGE");

       setContentView(R.layout.print_preview);

       context = this;

       preferences = getSharedPreferences("PrintingWeb", MODE_MULTI_PROCESS);
       printingPreferences = new PrintingPreferences(preferences);
       printingPreferences.loadSettings();

      // Prepare buttons
      printButton = (Button)findViewById(R.id.buttonPrintPreview);
      printButton.setOnClickListener(this);

      // Initialize html page viewer
      webView = (WebView)findViewById(R.id.webViewPreview);

      // Unlike the one on the browser screen, this HtmlPrinter takes the shared preferences
      // instead of a progress bar.
      pageLoader = new HtmlPrinter(context, webView, preferences);

      // The start URL is passed to the controller, but loadHtml does not use it.
      webController = new PrintWebController(context, webView, pageLoader, printingPreferences.getStartUrl());

      // Setup content
      pageReady = true;
      webController.loadHtml(html);
   }
}
