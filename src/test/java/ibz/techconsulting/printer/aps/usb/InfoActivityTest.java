/*
 * Checks, through Robolectric, that the app's launcher entry resolves to InfoActivity, and that
 * the started screen shows the version and library text and builds its options menu.
 */
package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void launcherIntentStartsMainScreenWithVersionAndMenu() {
        // Limiting the launcher intent to the app's own package makes the lookup return only this
        // app's manifest entry. The name check then proves that the manifest marks InfoActivity as
        // the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ibz.techconsulting.printer.aps.usb");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertEquals(InfoActivity.class.getName(), info.activityInfo.name);

        // The resolved package and class are copied into the same intent, so the activity is built
        // as the launcher would start it. setup() then carries it through create, start and resume
        // before the views are read.
        Activity activity = Robolectric.buildActivity(InfoActivity.class,
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        String text = ((TextView) activity.findViewById(R.id.infoCopyright)).getText().toString();
        assertTrue(text, text.startsWith("Version 2.0 (build 20)"));
        assertTrue(text.contains("APS Pos Printer Library Ver. 1.0.16"));
        assertTrue(text.contains("USB Utilities Ver. 2.0.1"));
        assertTrue(text.contains("Copyright"));

        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.menu_printer_status));
        // Seven is the full item count the menu must inflate, so adding or removing a menu item
        // means changing this number.
        assertEquals(7, menu.size());
    }
}
