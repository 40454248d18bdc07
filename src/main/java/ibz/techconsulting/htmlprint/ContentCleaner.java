/*
 * Builds the jsoup Whitelist that PageParser.cleanDocument hands to a Cleaner, allowing only the
 * tag names from PrintConstants.getFormattedTags and no attributes.
 */
package ibz.techconsulting.htmlprint;

import org.jsoup.safety.Whitelist;

final class ContentCleaner {
	private Whitelist cleaner;
	final PageParser page;
	
	ContentCleaner(PageParser page) {
		this.page = page;
		this.cleaner = new Whitelist();
		this.cleaner.addTags(PrintConstants.getFormattedTags());
	}
	
	public final Whitelist getCleaner() {
		return this.cleaner;
	}
}
