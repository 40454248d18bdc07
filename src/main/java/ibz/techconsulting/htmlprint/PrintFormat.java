/*
 * Tracks which formatting the HTML elements have switched on and turns each switch into command
 * text using the inherited static PrinterCommands helpers. Each toggle flips one flag and returns
 * the command for the new state, so TextRenderer calls the same method from a node's head and from
 * its tail. Tab spacing and line width are fixed at construction.
 */
package ibz.techconsulting.htmlprint;

import ibz.techconsulting.posprinterdriver.api.PrinterCommands;

public final class PrintFormat extends PrinterCommands {
	private int tabSpacing;
	private int lineWidth;
	
	public boolean bold;
	public boolean underline;
	public boolean tableHeader;
	public boolean heading1;
	public boolean heading2;
	public boolean heading3;
	public boolean heading4;
	public boolean heading5;
	public boolean heading6;
	public boolean list;
	public boolean block;
	public boolean paragraph;
	public boolean tableRow;
	public boolean table;
	
	/**
	 * Defaults to 5-column tab stops and a 48-character line.
	 */
	PrintFormat() {
		this.tabSpacing = 5;
		this.lineWidth = 48;
	}
	
	PrintFormat(int tabSpacing, int lineWidth) {
		this.tabSpacing = tabSpacing;
		this.lineWidth = lineWidth;
	}
	
	/**
	 * Link text "Home" with url "/a" gives "Home (/a)".
	 */
	public static String formatLink(String text, String url) {
		return text + " (" + url + ")";
	}
	
	public final String toggleBold() {
		this.bold = !this.bold;
		return bold(this.bold);
	}
	
	/**
	 * Pads a cell out to the tab stop. With tabSpacing 5, length 2 gives 3 spaces, length 5 gives
	 * none, and any longer length also gives an empty string.
	 */
	public final String indent(int length) {
		String output;
		
		if (length > this.tabSpacing) {
			output = "";
		} else {
			output = new String(new char[this.tabSpacing - length]).replace(
					'\0', ' ');
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleUnderline() {
		String output;
		
		this.underline = !this.underline;
		
		output = this.underline ? super.underline(1) : super.underline(0);
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String tableHeaderCell(int length) {
		String output;
		
		// Odd calls open a header cell in bold. Even calls close it, padding to the tab stop first
		// when the text fits: length 3 with spacing 5 adds 2 spaces before bold is turned off.
		this.tableHeader = !this.tableHeader;
		
		if (this.tableHeader) {
			// don't indent when starting a new header cell
			output = bold(true);
		} else if (length > this.tabSpacing) {
			// or for words longer than the default tab spacing
			output = bold(false);
		} else {
			// otherwise try to align the columns
			output = new String(new char[this.tabSpacing - length]).replace(
					'\0', ' ');
			output = output + bold(false);
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleHeading1() {
		String output;
		
		this.heading1 = !this.heading1;
		
		if (this.heading1) {
			// Headings 1 to 3 start on a new line at sizes (4,4), (3,3) and (2,2), and closing
			// resets the size to (1,1).
			output = "\n" + super.characterSize(4, 4);
		} else {
			output = "\n" + super.characterSize(1, 1);
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleHeading2() {
		String output;
		
		this.heading2 = !this.heading2;
		
		if (this.heading2) {
			output = "\n" + super.characterSize(3, 3);
		} else {
			output = "\n" + super.characterSize(1, 1);
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleHeading3() {
		String output;
		
		this.heading3 = !this.heading3;
		
		if (this.heading3) {
			output = "\n" + super.characterSize(2, 2);
		} else {
			output = "\n" + super.characterSize(1, 1);
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleHeading4() {
		String output;
		
		this.heading4 = !this.heading4;
		
		if (this.heading4) {
			// Headings 4 to 6 use textStyle instead of a size change, and the style is reset
			// before the closing newline.
			output = super.newLine()
					+ super.textStyle(0, true, true);
		} else {
			output = super.textStyle(0, false, false)
					+ super.newLine();
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleHeading5() {
		String output;
		
		this.heading5 = !this.heading5;
		
		if (this.heading5) {
			output = super.newLine()
					+ super.textStyle(1, true, true);
		} else {
			output = super.textStyle(0, false, false)
					+ super.newLine();
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleHeading6() {
		String output;
		
		this.heading6 = !this.heading6;
		
		if (this.heading6) {
			output = super.newLine()
					+ super.textStyle(1, false, false);
		} else {
			output = super.textStyle(0, false, false)
					+ super.newLine();
		}
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String listItem() {
		String output;
		// Unlike the toggles, this leaves list unchanged, so while list is false both the head and
		// the tail of a ul add a newline.
		output = !this.list ? super.newLine() : "";
				
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleBlock() {
		String output;
		
		// Because there is only one flag, <div><div>x</div></div> gives "", newline, "", newline
		// across its four calls: the inner opening finds block already true.
		this.block = !this.block;
		
		output = !this.block ? super.newLine() : "";
				
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleParagraph() {
		String output;
		
		this.paragraph = !this.paragraph;
		
		// Opening resets the style with textStyle(0, false, false), and closing ends the line.
		output = !this.paragraph ? super.newLine() : super.textStyle(0, false, false);
		
		return output;
	}
	
	@SuppressWarnings("static-access")
	public final String toggleTableRow() {
		String output;
		
		this.tableRow = !this.tableRow;
		
		output = !this.tableRow ? super.newLine() : "";
		
		return output;
	}
	
	public final String toggleTable() {
		String output;
		
		// Only the flag changes; tables add no text of their own.
		this.table = !this.table;
		
		output = "";
		
		return output;
	}
	
	public final int getLineWidth() {
		return this.lineWidth;
	}
	
	public final int getTabSpacing() {
		return this.tabSpacing;
	}
}
