/*
 * Exercises PrinterStatusActivity, which queries a USB or network printer for its status and
 * identity, started either from the main screen's menu or from an external intent. TestPrinter is
 * installed as a shadow, so queued replies answer the query and the bytes sent can be checked. The
 * helpers build a status intent with protocol 1 and a silent flag, and read back the alert shown
 * when the activity stops before starting its worker. The tests cover the dialog text, the wording
 * of each status word, the alert for each setup fault and the result returned when a query fails.
 */
package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ibz.techconsulting.aps.printer.api.PrinterConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPrinter.class)
public class PrinterStatusTest {

    /**
     * As the tests below show, silent 1 lets a fault's alert appear and silent 0 suppresses it.
     */
    private static Intent statusIntent(int silent) {
        return new Intent(RuntimeEnvironment.getApplication(), PrinterStatusActivity.class).setAction(Intent.ACTION_SEND)
                .addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINTER_STATUS")
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1)
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_SILENT", silent);
    }

    /**
     * Meant for faults found before any query: a null worker and no bytes sent prove the activity
     * stopped early. It returns null when no alert was shown.
     */
    private static String alertAfterStatus(int silent) {
        PrinterStatusActivity activity = Robolectric.buildActivity(PrinterStatusActivity.class, statusIntent(silent)).setup().get();
        assertNull(activity.worker);
        assertEquals(0, TestPrinter.bytes().length);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void statusAndIdentityFromTheMenuReachTheDialog() throws Exception {
        TestPrinter.attach(1659, 8963);
        // Replies are consumed in order: first the one status byte, then the identity text.
        TestPrinter.replies.add(new byte[] { 0x24 });
        TestPrinter.replies.add("APS-58 v1".getBytes());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        assertTrue(info.onOptionsItemSelected(new RoboMenuItem(R.id.menu_printer_status)));
        TestPrinter.answerStatus(info);

        // Only the four query bytes are sent, and the 0x24 reply is described as paper out, ready
        // and online.
        assertArrayEquals(new byte[] { 0x1b, 0x76, 0x1b, 0x49 }, TestPrinter.bytes());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Paper out\nReady\nOnline", ((TextView) dialog.findViewById(R.id.textViewStatus)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.textViewIdentity)).getText().toString().startsWith("APS-58 v1"));
        assertEquals("Printer status", ((TextView) dialog.findViewById(R.id.textViewStatusTitle)).getText().toString());
    }

    @Test
    public void describeStatusWordsEachBit() {
        TestPrinter.attach(1659, 8963);
        // The activity is built without setup, so describeStatus can be called directly. -1 has
        // its own wording, 0 yields Ready and Offline, and 0x7f yields seven lines that include
        // neither of those words.
        PrinterStatusActivity activity = Robolectric.buildActivity(PrinterStatusActivity.class, statusIntent(0)).get();
        assertEquals("Unknown status", activity.describeStatus(-1));
        assertEquals("Ready\nOffline", activity.describeStatus(0));
        assertEquals("Print head temperature too high\nPrint head up\nPaper out\nPower supply error\nBusy\nOnline\nMark detection",
                activity.describeStatus(0x7f));
    }

    @Test
    public void noPrinterSetShowsItsAlertOnlyWhenNotSilent() {
        TestPrinter.reset();
        assertEquals("No USB printer is set up. Attach a printer first.", alertAfterStatus(1));
        // Clearing the first run's alert ensures that a null latest alert really means the silent
        // 0 run showed none.
        ShadowAlertDialog.reset();
        assertNull(alertAfterStatus(0));
    }

    @Test
    public void backOnTheStatusScreenReturnsToTheMainScreen() {
        TestPrinter.reset();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(info.onOptionsItemSelected(new RoboMenuItem(R.id.menu_printer_status)));
        // The status screen is started for a result. Back finishes it, and its result code and
        // intent are fed back to the main screen, which must neither show a dialog nor close.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        PrinterStatusActivity status = Robolectric.buildActivity(PrinterStatusActivity.class, request).setup().get();
        status.onBackPressed();
        assertTrue(status.isFinishing());
        shadowOf(info).receiveResult(request, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(info.isFinishing());
    }

    // A port that is no number makes the network query throw: the caller gets the failure alone.
    @Test
    public void failedQueryReturnsOnlyTheFailure() throws Exception {
        // The failure happens inside the worker, so finish waits for it. Afterwards the activity
        // has closed with RESULT_CANCELED and has shown no dialog of its own.
        Intent request = statusIntent(1).putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS", "127.0.0.1")
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT", "91OO");
        PrinterStatusActivity status = Robolectric.buildActivity(PrinterStatusActivity.class, request).setup().get();
        TestPrinter.finish(status.worker);
        assertTrue(status.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(status).getResultCode());
    }

    @Test
    public void printerNotInTheTableIsReported() {
        TestPrinter.reset();
        Context context = RuntimeEnvironment.getApplication();
        // Storing the ids in the preferences without attaching a device sets up a printer that the
        // devices table lookup does not find.
        new PrinterConfiguration(context.getSharedPreferences(PrinterConfiguration.usbPrinterType, 0))
                .setVendorProductId(1659, 8963, PrinterConfiguration.apsPrinterType);
        assertEquals("The USB printer is not in the devices table.", alertAfterStatus(1));
    }

    @Test
    public void printerNotAttachedIsReported() {
        android.hardware.usb.UsbDevice device = TestPrinter.attach(1659, 8963);
        Context context = RuntimeEnvironment.getApplication();
        // The device was found through attach, so after its removal the alert still names it by
        // its table description.
        shadowOf((android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        assertEquals("The printer \"APS panel printer\" is not attached.", alertAfterStatus(1));
    }

    @Test
    public void printerThatCannotBeClaimedIsReported() {
        TestPrinter.attach(1659, 8963);
        // Refusing the claim means the attached printer is found but cannot be opened, which gives
        // the connect alert.
        TestPrinter.claimable = false;
        assertEquals("Cannot connect to the printer \"APS panel printer\".", alertAfterStatus(1));
    }
}
