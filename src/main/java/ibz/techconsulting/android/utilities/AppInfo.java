package ibz.techconsulting.android.utilities;

/**
 * Provides current release details
 * about this library.
 *
 */
public class AppInfo {
	
	/**
	 * Both literals are joined at compile time into one constant, so the version is changed only
	 * here.
	 */
	public static final String appTitle = "Sample Works Utilities" + " Ver. 2.0.2";
	
}
