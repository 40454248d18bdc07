/*
 * Typed access to the shared printing preferences, adding the start URL and page width keys, with
 * their defaults, to what LivePreferences provides.
 */
package ibz.techconsulting.usb.browser.printing;

import android.content.SharedPreferences;

import ibz.techconsulting.android.utilities.LivePreferences;

public class PrintingPreferences extends LivePreferences {

    public PrintingPreferences(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    /**
     * Return default start up url
     */
    public final String getStartUrl() {
        return readString("WebStart", "http://www.google.com");
    }

    /**
     * Return page width
     */
    public final int getPageWidth() {
        // Also the width the setup screen shows when nothing is stored.
        return readInt("PageWidth", 48);
    }
}
