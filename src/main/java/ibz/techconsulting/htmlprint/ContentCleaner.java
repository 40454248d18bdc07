package ibz.techconsulting.htmlprint;

final class ContentCleaner {
	private a.b.d.d cleaner;
	final PageParser _parent_;
	
	ContentCleaner(PageParser page) {
		this._parent_ = page;
		this.cleaner = null;
		this.cleaner = new a.b.d.d();
		// Configured once with the formatted tag names from PrintConstants.
		this.cleaner.a(PrintConstants.getFormattedTags());
	}
	
	public final a.b.d.d getCleaner() {
		return this.cleaner;
	}
}
