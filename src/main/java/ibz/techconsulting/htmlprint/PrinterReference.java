package ibz.techconsulting.htmlprint;

import android.webkit.JavascriptInterface;

/**
 * The HTMLOUT bridge: the page script hands its HTML to the HtmlPrinter through setHTMLString.
 */
public final class PrinterReference { 
	final HtmlPrinter printer;
	
	public PrinterReference(HtmlPrinter printer) {
		this.printer = printer;
	}

	@JavascriptInterface
	public void setHTMLString(String html) {
		this.printer.htmlSource = html;
	}
}
