/*
 * Turns the HTML that a WebView page sends back into one string of printer commands and text.
 * PrintWebViewClient flips loading and the progress bar around each page load, and
 * PrinterReference stores the page markup in htmlSource. print() then parses that source with
 * PageParser, strips unwanted elements, walks the result with a TextRenderer and keeps the output
 * for getPrintedText. getHtmlDocument returns the same source with its head replaced by
 * HtmlTemplate's print stylesheet.
 */
package ibz.techconsulting.htmlprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.jsoup.nodes.Document;
import org.jsoup.select.NodeTraversor;
import ibz.techconsulting.android.utilities.AlertDialogHelper;
import ibz.techconsulting.posprinterdriver.api.PrinterCommands;
import ibz.techconsulting.printer.aps.usb.R;
import ibz.techconsulting.usb.browser.printing.PrintingPreferences;

public final class HtmlPrinter {
	private PrintingPreferences preferences;
	WebView webView;
	private PrinterCommands printerDriver;
	boolean loading = false;
	ProgressBar progressBar = null;
	String htmlSource;
	private String printedText = "";

	private int tabSpacing = 0;
	private int lineWidth = 0;
	private int characterSet = 0;
	private int characterCode = 0;
	private Context context;
	
	public HtmlPrinter(Context context, WebView webView,
			SharedPreferences preferences) {
		this.context = context;
		this.webView = webView;
		this.progressBar = null;
		loadPreferences(preferences);
		this.printerDriver = new PrinterCommands();
	}
	
	public HtmlPrinter(Context context, WebView webView,
			ProgressBar progressBar) {
		this.context = context;
		this.webView = webView;
		this.progressBar = progressBar;
		// No preferences are read on this path, so tab spacing, line width, character set and
		// character code all stay 0.
		loadPreferences(null);
		this.printerDriver = new PrinterCommands();
	}
	
	private void loadPreferences(SharedPreferences preferences) {
		if (preferences != null) {
			this.preferences = new PrintingPreferences(preferences);
			this.preferences.loadSettings();

			this.tabSpacing = this.preferences.readInt("TabSpacing", 5);
			this.lineWidth = this.preferences.getPageWidth();
			this.characterSet = this.preferences.readInt("CharacterSet", 0);
			this.characterCode = this.preferences.readInt("CharacterCode", 0);
		} else {
			this.preferences = null;
		}
	}
	
	public final String getHtmlDocument() {
		String doc;
		
		if (this.htmlSource == null) {
			doc = "";
		} else if (this.htmlSource.isEmpty()) {
			doc = "";
		} else {
			doc = this.htmlSource;
			// Cuts through the end of the first "</head>", which is 7 characters long:
			// "<head>t</head><body>x" keeps "<body>x". With no "</head>" the whole source is kept.
			int pos = doc.contains("</head>") ? doc.indexOf("</head>") + 7 : 0;
			
			doc = doc.substring(pos);
			doc = HtmlTemplate.getHeader() + doc;
		}
		
		return doc;
	}
	
	public final boolean isLoading() {
		return this.loading;
	}
	
	public final void print() {
		PageParser page = new PageParser(this.htmlSource);
		// Cleared first so that a failed print leaves getPrintedText returning an empty string.
		this.printedText = "";
		
		switch (page.getStatus()) {
		case 1:
			PrintFormat fmt = new PrintFormat(this.tabSpacing,
					this.lineWidth);
			TextRenderer renderer = new TextRenderer(this, fmt);
			
			// The character set and character code commands lead the output, before any rendered
			// text.
			this.printedText = PrinterCommands.characterSet(this.characterSet)
					+ PrinterCommands.characterCode(this.characterCode);
			page.cleanDocument();
			Document doc = page.getDocument();
			new NodeTraversor(renderer).traverse(doc);
			this.printedText = this.printedText + renderer.toString();
			break;
		default:
			AlertDialogHelper ad = new AlertDialogHelper(
					this.context, this.context.getString(R.string
							.preview_error_tit));
			// PageParser sets 6 for an empty source and 7 for a null one; any other status shows
			// no message.
			switch (page.getStatus()) {
			case 6:
				ad.show(this.context.getString(R.string
						.preview_page_empty));
				break;
			case 7:
				ad.show(this.context.getString(R.string
						.preview_page_null));
				break;
			default:
				break;
			}
			break;
		}
	}
	
	public final String getPrintedText() {
		return this.printedText;
	}
}
