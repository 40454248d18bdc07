/*
 * Holds the two URL scheme prefixes, secure first, which StorageWorker reads.
 */
package ibz.techconsulting.android.utilities;

final class UrlPrefixes extends AppInfo {
	
	 static final String urlPrefixes [] = {
			"https://",
			"http://",
			};
	  
}
