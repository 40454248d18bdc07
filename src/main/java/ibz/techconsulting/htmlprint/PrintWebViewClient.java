/*
 * Keeps HtmlPrinter's loading flag and progress bar in step with WebView page loads. On each
 * finished page it asks the page script to send its markup back through the HTMLOUT bridge.
 */
package ibz.techconsulting.htmlprint;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PrintWebViewClient extends WebViewClient {
	final HtmlPrinter printer;
	
	public PrintWebViewClient(HtmlPrinter printer) {
		super();
		this.printer = printer;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The html element's innerHTML is wrapped in head tags, so the page's own "</head>" is the
		// first one that getHtmlDocument finds.
		this.printer.webView
		.loadUrl("javascript:window.HTMLOUT.setHTMLString('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		this.printer.loading = false;
		
		if (this.printer.progressBar != null) {
			this.printer.progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.printer.loading = true;
		
		if (this.printer.progressBar != null) {
			this.printer.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
