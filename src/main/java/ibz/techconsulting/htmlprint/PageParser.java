/*
 * Parses a page source with jsoup and records a status: 7 for null, 6 for empty, 1 once parsed.
 * cleanDocument then deletes elements from the parsed document by CSS class and by tag name, and
 * runs the ContentCleaner whitelist over it. It needs status 1, because the document is null
 * otherwise.
 */
package ibz.techconsulting.htmlprint;

import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Cleaner;
import org.jsoup.select.Collector;
import org.jsoup.select.Evaluator;
import org.jsoup.select.Selector;

public final class PageParser {
	private Document document;
	private Document results;
	private int status;
	private boolean parsed;
	
	PageParser(String htmlSource) {
		this.document = null;
		this.results = null;
		this.parsed = false;
		this.status = 0;
		
		if (htmlSource == null) {
			this.status = 7;
		} else if (htmlSource.isEmpty()) {
			this.status = 6;
		} else {
			if (htmlSource == null) {
				this.status = 7;
			} else if (htmlSource.isEmpty()) {
				this.status = 6;
			} else {
				this.document = Jsoup.parse(htmlSource, "");
				this.status = 1;
			}
		}
	}
	
	public final void cleanDocument() {
		// Class selectors are applied first; each matching element is removed together with its
		// children.
		for (int i = 0; i < PrintConstants.getHiddenSelectors().length; i++) {
			String query = PrintConstants.getHiddenSelectors()[i];
			Selector.select(query, this.document).remove();
		}
		
		// Tag names are lowercased and trimmed before matching, and Validate.notEmpty throws on an
		// empty or null entry.
		for (int i = 0; i < PrintConstants.getRemovedTags().length; i++) {
			String query = PrintConstants.getRemovedTags()[i];
			Validate.notEmpty(query);
			Collector.collect(new Evaluator.Tag(query
					.toLowerCase().trim()), this.document).remove();
		}
		
		ContentCleaner cleaner = new ContentCleaner(this);
		this.results = new Cleaner(cleaner.getCleaner()).clean(this.document);
	}
	
	public final int getStatus() {
		return this.status;
	}
	
	public final Document getDocument() {
		return this.document;
	}
}
