/*
 * Supplies the head that getHtmlDocument puts in front of a page: a meta tag declaring the
 * PrintConstants charset, and a stylesheet that hides headers, footers, action divs and no-print
 * elements and removes table cell borders.
 */
package ibz.techconsulting.htmlprint;

public final class HtmlTemplate {
	public static final String headerTags = "<meta http-equiv='Content-Type' content='text/html; charset="
		+ PrintConstants.getCharset() + "'>";
	
	public static String getHeader() {
		// Ends after "</head>" with no body tag, because the caller appends the rest of the page
		// source.
		return "<html>"
				+ "<head>"
				+ headerTags
				+ "<style type=\"text/css\">"
				+ "body { margin: 0; padding: 0; "
				+ "font-family: \"Trebuchet MS\", Helvetica, sans-serif;font-size: 10px;}"
				+ "header, footer, #flashMessage, div.actions{ display: none; }"
				+ ".no-print{ display: none; }"
				+ ".mobile-no-print{ display: none; }"
				+ ".print-only{ display: block; }"
				+ ".container, .navbar-fixed-top .container, .navbar-fixed-bottom .container{ width: auto; }"
				+ "table tr td, table tr th{ border: none; padding: 0 0 0 4px; }"
				+ "</style>"
				+ "</head>";
	}
}
