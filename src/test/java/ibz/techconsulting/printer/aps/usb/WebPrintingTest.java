package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;

import ibz.techconsulting.htmlprint.HtmlPrinter;
import ibz.techconsulting.htmlprint.PrinterReference;
import ibz.techconsulting.usb.browser.printing.NavigationAppActivity;
import ibz.techconsulting.usb.browser.printing.PrintPreviewActivity;
import ibz.techconsulting.usb.browser.printing.SetupDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPrinter.class)
public class WebPrintingTest {
    static final String PAGE = "<html><head><title>Menu</title><script>var x;</script></head><body>"
            + "<h1>Menu</h1><p>Soup <b>3.50</b></p><div class=\"no-print\">Ads</div>"
            + "<ul><li>Tea</li></ul><a href=\"/pay\">Pay now</a></body></html>";

    static SharedPreferences webPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrintingWeb", Context.MODE_PRIVATE);
    }

    /** What the page script hands to the bridge and the WebView reports while loading. */
    static void loadPage(WebView webView, String html) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "http://127.0.0.1/menu", null);
        ((PrinterReference) shadowOf(webView).getJavascriptInterface("HTMLOUT")).setHTMLString(html);
        client.onPageFinished(webView, "http://127.0.0.1/menu");
    }

    static String render(String html) {
        HtmlPrinter printer = new HtmlPrinter(RuntimeEnvironment.getApplication(), null, webPreferences());
        new PrinterReference(printer).setHTMLString(html);
        printer.print();
        return printer.getPrintedText();
    }

    @Test
    public void webPageIsLoadedAndHandedToThePreview() {
        webPreferences().edit().putString("WebStart", "http://127.0.0.1/menu").commit();
        NavigationAppActivity activity = Robolectric.buildActivity(NavigationAppActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webviewDescription);
        assertEquals("http://127.0.0.1/menu", shadowOf(webView).getLastLoadedUrl());

        loadPage(webView, "<head><title>Menu</title></head><body><p>Soup</p></body>");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.setHTMLString("));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_web));
        assertEquals("http://127.0.0.1/menu", shadowOf(webView).getLastLoadedUrl());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_print));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String page = preview.getStringExtra("ibz.techconsulting.htmlviewer.HTML_PAGE");
        assertTrue(page.startsWith("<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'>"));
        assertTrue(page.endsWith("</head><body><p>Soup</p></body>"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setup));
        assertEquals(SetupDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Loads the page into a new preview, presses print and returns the text handed to PosPrintActivity. */
    static Intent previewPrint(String html) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintPreviewActivity.class)
                .putExtra("ibz.techconsulting.htmlviewer.HTML_PAGE", html);
        PrintPreviewActivity activity = Robolectric.buildActivity(PrintPreviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webViewPreview);
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        loadPage(webView, html);
        activity.findViewById(R.id.buttonPrintPreview).performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosPrintActivity.class.getName(), print.getComponent().getClassName());
        assertTrue(print.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA"));
        return print;
    }

    static final String MENU_TEXT = "\u001bR\u0000\u001bt\u0000Menu\n\u001d!3Menu\n\u001d!\u0000\u001b!\u0000Soup"
            + "\u001bE\u00013.50\u001bE\u0000 \r\n \r\n \r\n  * Tea \r\n";

    @Test
    public void previewPrintsThePageAsPrinterText() throws Exception {
        webPreferences().edit().putBoolean("DemoMode", false).commit();
        TestPrinter.attach(1208, 514);
        Intent print = previewPrint(PAGE);
        String text = MENU_TEXT + "Pay now (/pay)\n\n\n\n\n";
        assertEquals(text, print.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA"));
        assertArrayEquals(PrintingTest.join(PrintingTest.TRAILER, text), TestPrinter.print(print));
    }

    @Test
    public void setupIsStoredAndUsedByTheNextPrint() {
        webPreferences().edit().putBoolean("DemoMode", false).commit();
        SetupDialogActivity setup = Robolectric.buildActivity(SetupDialogActivity.class).setup().get();
        Spinner charsets = setup.findViewById(R.id.spinnerLanguage);
        charsets.setSelection(3);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) setup.findViewById(R.id.editTextTabs)).setText("8");
        ((EditText) setup.findViewById(R.id.editTextLines)).setText("2");
        ((EditText) setup.findViewById(R.id.editTextPageWidth)).setText("10");
        setup.findViewById(R.id.buttonSetupSave).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(3, webPreferences().getInt("CharacterSet", 0));
        assertEquals(8, webPreferences().getInt("TabSpacing", 0));

        String text = previewPrint(PAGE).getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
        assertEquals(MENU_TEXT.replace("\u001bR\u0000", "\u001bR\u0003") + "Pay now \n(/pay)\n\n", text);
    }

    @Test
    public void emptyOrMissingPageShowsItsAlert() {
        render("");
        assertEquals("The page is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        render(null);
        assertEquals("There is no page to print.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void headingsAndStylesBecomePrinterCommands() {
        String text = render("<body><h2>B</h2><h3>C</h3><h4>D</h4><h6>F</h6><u>x</u></body>");
        assertEquals("\u001bR\u0000\u001bt\u0000"
                + "\n\u001d!\"B\n\u001d!\u0000"
                + "\n\u001d!\u0011C\n\u001d!\u0000"
                + " \r\n\u001b!\u0030D\u001b!\u0000 \r\n"
                + " \r\n\u001b!\u0001F\u001b!\u0000 \r\n"
                + "\u001b-\u0001x\u001b-\u0000", text);
    }

    @Test
    public void tableCellsArePaddedToTheTabSpacing() {
        String text = render("<table><tr><th>Qty</th><td>2</td><td>Coffee</td></tr></table>");
        assertEquals("\u001bR\u0000\u001bt\u0000\u001bE\u0001Qty  \u001bE\u00002    Coffee \r\n", text);
    }

    @Test
    public void hiddenSelectorsAndRemovedTagsAreNotPrinted() {
        String text = render("<p>Shown<span>inner</span></p><div class=\"mobile-no-print\">Hidden</div>"
                + "<script>code()</script><nav>Links</nav><p class=\"message\">Flash</p>");
        assertEquals("\u001bR\u0000\u001bt\u0000\u001b!\u0000Shown \r\n", text);
    }

}
