package ibz.techconsulting.htmlprint;

/**
 * Only holds the HtmlPrinter it is given, in a package-visible field.
 */
public final class PrinterReference { 
	final HtmlPrinter printer;
	
	public PrinterReference(HtmlPrinter printer) {
		this.printer = printer;
	}
}
