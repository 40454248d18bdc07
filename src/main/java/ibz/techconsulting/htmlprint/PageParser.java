package ibz.techconsulting.htmlprint;

import a.b.c.ad;
import app.selector.ao;
import app.selector.as;

public final class PageParser {
	private a.b.b.e document;
	private a.b.b.e results;
	private int status;
	private boolean parsed;
	
	PageParser(String htmlSource) {
		this.document = null;
		this.results = null;
		this.parsed = false;
		this.status = 0;
		
		if (htmlSource == null) {
			// Status codes read by HtmlPrinter.print are 7 for null, 6 for empty and 1 for parsed.
			this.status = 7;
		} else if (htmlSource.isEmpty()) {
			this.status = 6;
		} else {
			if (htmlSource == null) {
				this.status = 7;
			} else if (htmlSource.isEmpty()) {
				this.status = 6;
			} else {
				this.document = ad.a(htmlSource, "");
				this.status = 1;
			}
		}
	}
	
	/**
	 * Requires status 1, because otherwise document is null.
	 */
	public final void cleanDocument() {
		// Selectors run first, then tag removals, and the cleaner runs last.
		for (int i = 0; i < PrintConstants.getHiddenSelectors().length; i++) {
			a.b.b.e doc = this.document;
			String query = PrintConstants.getHiddenSelectors()[i];
			as.a(query, doc).a();
		}
		
		for (int i = 0; i < PrintConstants.getRemovedTags().length; i++) {
			a.b.b.e doc = this.document;
			String query = PrintConstants.getRemovedTags()[i];
			a.b.a.d.a(query);
			// Tag names are lowercased and trimmed before matching.
			a.b.e.a_2.a(new ao(query
					.toLowerCase().trim()), doc).a();
		}
		
		ContentCleaner cleaner = new ContentCleaner(this);
		// The result goes to results, so getDocument still returns the tree from before this step.
		this.results = new a.b.d.a_2(cleaner.getCleaner()).a(this.document);
	}
	
	public final int getStatus() {
		return this.status;
	}
	
	public final a.b.b.e getDocument() {
		return this.document;
	}
}
