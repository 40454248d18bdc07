/*
 * Walks a cleaned jsoup document depth-first and builds the printer text in a StringBuilder. For
 * each element, head either writes a link as its text plus url, wrapped at the line width, or
 * calls the matching PrintFormat switch and then appends the element's own text. tail closes the
 * switches and pads table cells. Text is gathered only through each element's ownText, so text
 * nodes add nothing by themselves and a link's words are not repeated in its parent.
 */
package ibz.techconsulting.htmlprint;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

/**
 * head and tail call the same PrintFormat toggles, so a tag that reaches only one of them leaves
 * that style switched on.
 */
final class TextRenderer implements NodeVisitor {
	private PrintFormat formatter;
	private int lineWidth;
	private StringBuilder output;
	
	/**
	 * Counts the characters on the current line, but only link output advances it, so text from
	 * other elements is not counted when a link wraps.
	 */
	private int column;
	private int tabSpacing;
	/**
	 * Length of the own text of the element whose head ran most recently; tail uses it to pad th
	 * and td cells to the tab stop.
	 */
	private int lastTagLength;
	final HtmlPrinter printer;
	
	public TextRenderer(HtmlPrinter printer, PrintFormat printFormat) {
		this.column = 0;
		this.tabSpacing = 0;
		this.lastTagLength = 0;
		this.output = new StringBuilder();
		this.formatter = printFormat;
		this.lineWidth = this.formatter.getLineWidth();
		this.tabSpacing = this.formatter.getTabSpacing();
		this.printer = printer;
	}
	
	private void appendText(String text) {
		this.output.append(text);
	}
	
	@Override
	public void head(Node node, int depth) {
		String name = node.nodeName();
		
		if (name.equals("a")) {
			if (node instanceof Element) {
				String text = PrintFormat.formatLink(
						((Element) node).ownText(),
						node.attr("href"));
				
				// The column restarts at 0 only here or when a word wraps.
				if (text.startsWith("\n")) {
					this.column = 0;
				}
				
				if (text.equals(" ")
						&& ((this.output.length() == 0) || (StringUtil
								.in(this.output.substring(this.output.length() - 1),
										" ", "\n")))) {
					; // do nothing
				} else {
					// With lineWidth 10 and column 0, "Buy now (/b)" is 12 characters long, so it
					// splits into "Buy " and "now " (column 8) and then "(/b)", which overflows
					// and starts a new line at column 4.
					if (text.length() + this.column > this.lineWidth) {
						String delimiter = "\\s+";
						String[] tokens = text.split(delimiter);
						
						for (int i = 0; i < tokens.length; i++) {
							String curWord = tokens[i];
							boolean lastWord = i == tokens.length - 1;
							
							if (!lastWord) {
								curWord += " ";
							}
							
							if (curWord.length() + this.column > this.lineWidth) {
								this.output.append("\n").append(curWord);
								this.column = curWord.length();
							} else {
								this.output.append(curWord);
								this.column += curWord.length();
							}
						}
					} else {
						this.output.append(text);
						this.column += text.length();
					}
				}
			}
		} else {
			if (name.equals("b")) {
				appendText(this.formatter.toggleBold());
			} else if (name.equals("th")) {
				appendText(this.formatter.tableHeaderCell(0));
			} else if (name.equals("u")) {
				appendText(this.formatter.toggleUnderline());
			} else if (name.equals("h1")) {
				appendText(this.formatter.toggleHeading1());
			} else if (name.equals("h2")) {
				appendText(this.formatter.toggleHeading2());
			} else if (name.equals("h3")) {
				appendText(this.formatter.toggleHeading3());
			} else if (name.equals("h4")) {
				appendText(this.formatter.toggleHeading4());
			} else if (name.equals("h5")) {
				appendText(this.formatter.toggleHeading5());
			} else if (name.equals("h6")) {
				appendText(this.formatter.toggleHeading6());
			} else if (name.equals("li")) {
				// li is handled only here and has no closing case in tail.
				appendText(PrintFormat.newLine() + "  * ");
			} else if (name.equals("ul")) {
				appendText(this.formatter.listItem());
			} else if (name.equals("div")) {
				appendText(this.formatter.toggleBlock());
			} else if (name.equals("p")) {
				appendText(this.formatter.toggleParagraph());
			} else if (name.equals("tr")) {
				appendText(this.formatter.toggleTableRow());
			} else if (name.equals("table")) {
				appendText(this.formatter.toggleTable());
			}
			
			// Runs for every element. For <td><b>12</b></td>, the head of td sets 0 and the head
			// of b then sets 2, so with tab spacing 5 the tail of td pads with 3 spaces.
			if (node instanceof Element) {
				appendText(((Element) node).ownText());
				this.lastTagLength = ((Element) node).ownText().length();
			}
		}
	}
	
	@Override
	public void tail(Node node, int depth) {
		String name = node.nodeName();
		
		// A th closes bold after padding to the text length recorded at its own head, or at the
		// head of its last child.
		if (name.equals("th")) {
			appendText(this.formatter.tableHeaderCell(this.lastTagLength));
		} else if (name.equals("td")) {
			appendText(this.formatter.indent(this.lastTagLength));
		} else if (name.equals("b")) {
			appendText(this.formatter.toggleBold());
		} else if (name.equals("colspan")) {
			appendText(this.formatter.indent(0));
		} else if (name.equals("u")) {
			appendText(this.formatter.toggleUnderline());
		} else if (name.equals("h1")) {
			appendText(this.formatter.toggleHeading1());
		} else if (name.equals("h2")) {
			appendText(this.formatter.toggleHeading2());
		} else if (name.equals("h3")) {
			appendText(this.formatter.toggleHeading3());
		} else if (name.equals("h4")) {
			appendText(this.formatter.toggleHeading4());
		} else if (name.equals("h5")) {
			appendText(this.formatter.toggleHeading5());
		} else if (name.equals("h6")) {
			appendText(this.formatter.toggleHeading6());
		} else if (name.equals("ul")) {
			appendText(this.formatter.listItem());
		} else if (name.equals("div")) {
			appendText(this.formatter.toggleBlock());
		} else if (name.equals("p")) {
			appendText(this.formatter.toggleParagraph());
		} else if (name.equals("br")) {
			appendText(PrintFormat.newLine());
		} else if (name.equals("tr")) {
			appendText(this.formatter.toggleTableRow());
		} else if (name.equals("table")) {
			appendText(this.formatter.toggleTable());
		}
	}
	
	@Override
	public String toString() {
		return this.output.toString();
	}
}
