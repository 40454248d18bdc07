/*
 * Holds the fixed lists that steer page cleaning: the CSS class selectors and tag names that
 * PageParser deletes outright, the tag names that ContentCleaner lets through, and the charset
 * named in HtmlTemplate's meta tag.
 */
package ibz.techconsulting.htmlprint;

import java.util.Locale;

public final class PrintConstants {
	private static final Locale locale = Locale.getDefault();
	
	private static final String[] formattedTags = { "b", "p", "i", "em",
		"strong", "u", "table", "tr", "td", "colspan", "div", "body", "li",
		"h1", "h2", "h3", "h4", "h5", "h6", "a", "ul" };
	private static final String[] hiddenSelectors = { ".mobile-no-print",
		".no-print", ".navbar", ".message", ".script", ".img" };
	private static final String[] removedTags = { "script", "span",
		"meta", "link", "style", "input", "nav" };
	private static final String[] ignoredTags = { "img", "script", "post" };
	
	/**
	 * Returns the shared array itself, so a change made by any caller is seen by every later
	 * caller.
	 */
	public static String[] getHiddenSelectors() {
		return hiddenSelectors;
	}
	
	public static String[] getRemovedTags() {
		return removedTags;
	}
	
	public static String[] getFormattedTags() {
		return formattedTags;
	}
	
	public static String getCharset() {
		return "utf-8";
	}
}
