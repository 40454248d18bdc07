/*
 * Holds the library version text and converts a file URI string into a local file system path.
 */
package ibz.techconsulting.aps.printer.api;

import java.io.File;
import java.net.URI;

public final class PrinterLibraryUtils {

	public static final String libraryVersion = "APS Pos Printer Library" + " Ver. 1.0.16";
	
    public static String uriToPath(String fileLocation) {

	// File(URI) throws IllegalArgumentException unless the URI is absolute, hierarchical and uses
	// the file scheme.
	File f = new File(URI.create(fileLocation));
    	return (f.getPath());
	}
}
