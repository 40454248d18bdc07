/*
 * Drives the device monitor, the image conversion settings screen and the app's crash handling
 * through Robolectric. The monitor test plugs in a fake USB device and reads the HTML report
 * loaded into the WebView. It then removes the device, refreshes, and checks the Up navigation.
 * The image tests open the settings screen from the main menu with a chosen image or none, and
 * wait for the background conversion through convert. They then check the bitmaps, the labels and
 * the values written to the printer configuration. The last test throws from a plain thread and
 * expects a log file and a SendLog activity.
 */
package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import ibz.techconsulting.aps.printer.api.PrinterConfiguration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorImageCrashTest {

    @Test
    public void monitorShowsTheAttachedDevicesAndRefreshes() {
        // plugIn returns the device, so the same object can later be removed from the shadow
        // UsbManager.
        android.hardware.usb.UsbDevice device = TestPrinter.plugIn(1208, 514);
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        WebView webView = monitor.findViewById(R.id.webviewDescription);
        String report = shadowOf(webView).getLastLoadData().data;
        assertTrue(report.startsWith("<hr><H2>Details of the attached devices</H2><hr><h3>Device</h3>"));
        assertTrue(report.contains("Vendor id: <b>1208</b>"));
        assertTrue(report.contains("USB class for printers."));
        assertTrue(report.contains("<li>Endpoint direction: USB_DIR_IN<li>Endpoint type: USB_ENDPOINT_XFER_BULK"));
        String update = ((TextView) monitor.findViewById(R.id.textViewUpdate)).getText().toString();
        // The label must be "Last update: " followed by word characters, a two-digit field, a
        // four-digit year and an hh:mm:ss time, so changing the date format breaks this pattern.
        assertTrue(update, update.matches("Last update: \\w+/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        android.content.Context context = RuntimeEnvironment.getApplication();
        // Once the device is removed, the update item reloads the report, and with no device left
        // the WebView receives only the placeholder text.
        shadowOf((android.hardware.usb.UsbManager) context.getSystemService(android.content.Context.USB_SERVICE)).removeUsbDevice(device);
        assertTrue(monitor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update)));
        assertEquals("... empty ...", shadowOf(webView).getLastLoadData().data);

        // Home acts as Up: it must start InfoActivity with CLEAR_TOP, so that activities above an
        // existing main screen are cleared instead of a second copy being stacked.
        assertTrue(monitor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(monitor).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Pumps the main thread until the conversion thread has ended. */
    private static void convert(ImageConversionSettingActivity activity) throws InterruptedException {
        // Robolectric runs anything posted to the main looper only when that looper is idled. The
        // loop therefore alternates idling and 5 ms sleeps until the conversion thread ends or 20
        // seconds pass.
        Thread worker = activity.conversionThread;
        long end = System.currentTimeMillis() + 20000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle delivers whatever the thread posted just before it ended. The progress bar
        // standing at its maximum then shows that the conversion ran to the end rather than the
        // wait timing out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.progressDialog.getMax(), activity.progressDialog.getProgress());
    }

    /**
     * Opens the main screen, chooses the image item and checks that the emitted intent resolves
     * through the manifest to ImageConversionSettingActivity. That intent, with the class name and
     * the image URI added (null meaning no image), then starts the settings screen, and its first
     * conversion is awaited.
     */
    private static ImageConversionSettingActivity openImageSettings(Uri image) throws InterruptedException {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(info.onOptionsItemSelected(new RoboMenuItem(R.id.menu_image)));
        Intent request = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageConversionSettingActivity.class.getName(),
                info.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        request.setClassName(info, ImageConversionSettingActivity.class.getName()).setData(image);
        ImageConversionSettingActivity activity = Robolectric.buildActivity(ImageConversionSettingActivity.class, request).setup().get();
        convert(activity);
        assertFalse(activity.progressDialog.isShowing());
        return activity;
    }

    @Test
    public void imageSettingsConvertTheImageAndStoreTheChoices() throws Exception {
        // The 16x2 test image, per the pixel checks below, previews as light gray up to column 7
        // and dark gray from column 8 on row 1.
        ImageConversionSettingActivity activity = openImageSettings(TestPrinter.image("logo.png", 16, 2, 8, 16));
        ImageView view = activity.findViewById(R.id.imageViewBitmapSample);
        // Before the toggle, the view holds the original bitmap object itself, not a copy.
        assertSame(activity.originalBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals("Current size: 16x2", ((TextView) activity.findViewById(R.id.textViewBitmapCurrentSize)).getText().toString());
        assertEquals(Color.LTGRAY, activity.previewBitmap.getPixel(7, 1));
        assertEquals(Color.DKGRAY, activity.previewBitmap.getPixel(8, 1));

        ((ToggleButton) activity.findViewById(R.id.toggleButtonPreviewSwitch)).setChecked(true);
        // Checking the preview toggle swaps the view's drawable to the converted bitmap.
        assertSame(activity.previewBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());

        SeekBar threshold = activity.findViewById(R.id.seekBarThreshold);
        // The end of a drag is simulated by calling onStopTrackingTouch after setProgress; that
        // call is what starts the new conversion awaited below. Progress 10 is shown as threshold
        // 30, so the label is not the raw seek bar value.
        threshold.setProgress(10);
        activity.onStopTrackingTouch(threshold);
        convert(activity);
        assertEquals("Threshold: 30", ((TextView) activity.findViewById(R.id.textViewThresholdTit)).getText().toString());

        SeekBar offset = activity.findViewById(R.id.seekBarOffset);
        offset.setProgress(10);
        activity.onStopTrackingTouch(offset);
        activity.findViewById(R.id.optionQuality2Height).performClick();

        // The stored configuration holds the displayed threshold 30, the raw offset progress 10
        // and quality code 2 for the 2-height option, so each control writes its value as it
        // changes.
        PrinterConfiguration stored = PrintingTest.configuration();
        assertEquals(30, stored.bmpThreshold);
        assertEquals(10, stored.bmpOffset);
        assertEquals(2, stored.bmpQuality);
    }

    // Native graphics, so that a file that is no image decodes to nothing, as on a device.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void sampleImageIsShownWithoutAnImageAndEachQualityButtonStoresItsCode() throws Exception {
        // With no image, the screen falls back to a 200x120 sample that is dark gray at its centre
        // and light gray at its corner, and the preview is a separate bitmap from the original.
        ImageConversionSettingActivity activity = openImageSettings(null);
        assertEquals("Current size: 200x120", ((TextView) activity.findViewById(R.id.textViewBitmapCurrentSize)).getText().toString());
        assertEquals(Color.DKGRAY, activity.previewBitmap.getPixel(100, 60));
        assertEquals(Color.LTGRAY, activity.previewBitmap.getPixel(0, 0));
        assertNotSame(activity.originalBitmap, activity.previewBitmap);

        // Each option stores its own code: 2-width 1, expanded 3, full 0. A screen opened again
        // afterwards must check the button of the last stored code, which is full.
        int[] buttons = { R.id.optionQuality2Width, R.id.optionQualityExpanded, R.id.optionQualityFull };
        int[] codes = { 1, 3, 0 };
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(codes[i], PrintingTest.configuration().bmpQuality);
        }
        ImageConversionSettingActivity reopened = openImageSettings(null);
        assertTrue(((android.widget.RadioButton) reopened.findViewById(R.id.optionQualityFull)).isChecked());

        // A file that is no image shows the sample as well.
        java.io.File notes = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        // Under native graphics this text file fails to decode, and the screen again shows the
        // 200x120 sample instead of failing.
        java.nio.file.Files.write(notes.toPath(), "not an image".getBytes());
        ImageConversionSettingActivity text = openImageSettings(Uri.fromFile(notes));
        assertEquals("Current size: 200x120", ((TextView) text.findViewById(R.id.textViewBitmapCurrentSize)).getText().toString());
    }

    @Test
    public void offsetIsShownInDotsAndMillimetresOfTheConfiguredPrinter() throws Exception {
        // With this device attached, the offset maximum is 384. Progress 10 reads as 80 dots and
        // 10.0 mm, so each step is 8 dots and 8 dots make one millimetre.
        TestPrinter.attach(1208, 514);
        ImageConversionSettingActivity activity = openImageSettings(null);
        assertEquals("384", ((TextView) activity.findViewById(R.id.textViewOffsetMaxVal)).getText().toString());
        SeekBar offset = activity.findViewById(R.id.seekBarOffset);
        offset.setProgress(10);
        assertEquals("Offset: 80 (10.0 mm)", ((TextView) activity.findViewById(R.id.textViewOffsetTit)).getText().toString());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndOpensSendLog() throws Exception {
        // Mounted external storage lets the crash handling write Log.txt under
        // DriverDatabaseHelper.rootDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This thread has no handler of its own, so the default uncaught-exception handler
        // receives the exception. join makes sure that handler has run before the log is read.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("printer thread failed");
        });
        crashing.start();
        crashing.join();

        String log = new String(Files.readAllBytes(new File(DriverDatabaseHelper.rootDirectory, "Log.txt").toPath()));
        assertTrue(log, log.contains("java.lang.IllegalStateException: printer thread failed"));
        // The handler starts SendLog from the application context, and an activity built from that
        // intent must stay open.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendLog.class.getName(), started.getComponent().getClassName());
        SendLog sendLog = Robolectric.buildActivity(SendLog.class, started).setup().get();
        assertFalse(sendLog.isFinishing());
    }
}
