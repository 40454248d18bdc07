/*
 * An activity subclass whose only member is a private log suffix string.
 */
package ibz.techconsulting.android.utilities;

import android.app.Activity;

public class LogUtilities extends Activity {
	private String logSuffix = "_log";
}
