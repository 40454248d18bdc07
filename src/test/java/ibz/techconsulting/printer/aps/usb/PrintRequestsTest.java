package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import ibz.techconsulting.usb.file.printing.FilePrinterActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPrinter.class)
public class PrintRequestsTest {

    private static String printError() {
        Intent intent = PrintingTest.printIntent("PRINT_DATA", "Hello\n", 1);
        PosPrintActivity activity = Robolectric.buildActivity(PosPrintActivity.class, intent).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, TestPrinter.bytes().length);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void printErrorsShowTheirAlertAndPrintNothing() {
        TestPrinter.reset();
        assertEquals("No USB printer is set up. Attach a printer first.", printError());

        PrintingTest.configuration().setVendorProductId(1208, 514, "POS");
        assertEquals("The USB printer is not in the devices table.", printError());

        UsbDevice device = TestPrinter.attach(1208, 514);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        assertEquals("The printer \"ESC/POS receipt printer\" is not attached.", printError());
    }

    @Test
    public void testPageFromTheMonitorResolvesThroughTheManifestAndPrints() throws Exception {
        TestPrinter.attach(1208, 514);
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        assertTrue(monitor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_printer)));
        Intent request = shadowOf(monitor).getNextStartedActivity();
        ResolveInfo target = monitor.getPackageManager().resolveActivity(request, 0);
        assertEquals(PosPrintActivity.class.getName(), target.activityInfo.name);

        byte[] got = TestPrinter.print(request.setClassName(monitor, target.activityInfo.name));
        String text = new String(got, "ISO-8859-1");
        assertTrue(text.startsWith("\u001b\u0020\u0002\u001b@\u001bv"));
        assertTrue(text.contains("Usb Pos Printer Driver Test\n"));
        assertTrue(text.endsWith("Type Face A + Double Width + Double Height\n\u001b!\u0000 \r\n"));
    }

    @Test
    public void sharedTextAndImagesArePassedToThePrinter() {
        Uri first = Uri.parse("content://media/1");
        Uri second = Uri.parse("content://media/2");
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared note");
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, first);
        Intent images = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(first, second)));

        Activity share = Robolectric.buildActivity(ShareActivity.class, text).setup().get();
        Intent started = shadowOf(share).getNextStartedActivity();
        assertTrue(started.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_TEXT"));
        assertEquals("Shared note", started.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA"));
        assertTrue(share.isFinishing());

        share = Robolectric.buildActivity(ShareActivity.class, image).setup().get();
        started = shadowOf(share).getNextStartedActivity();
        assertTrue(started.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_IMAGE"));
        assertEquals(first, started.getData());

        share = Robolectric.buildActivity(ShareActivity.class, images).setup().get();
        assertEquals(second, shadowOf(share).getNextStartedActivity().getData());
        assertEquals(first, shadowOf(share).getNextStartedActivity().getData());
        assertEquals(PosPrintActivity.class.getName(), started.getComponent().getClassName());
    }

    private static Intent pickFile(String path) {
        Intent files = new Intent(RuntimeEnvironment.getApplication(), FilePrinterActivity.class)
                .putExtra("allowedExtensions", "txt;jpg;bmp;png");
        Activity activity = Robolectric.buildActivity(FilePrinterActivity.class, files).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("org.openintents.action.PICK_FILE", picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void filePrinterPrintsTextFilesAsDataAndImagesAsImages() throws Exception {
        TestPrinter.attach(1208, 514);
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileWriter writer = new FileWriter(note)) {
            writer.write("line 1\nline 2");
        }
        Intent print = pickFile(note.getPath());
        assertTrue(print.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA"));
        byte[] got = TestPrinter.print(print);
        assertArrayEquals(PrintingTest.join(PrintingTest.TRAILER, "\u001b@\u001bvline 1\nline 2\n"), got);

        Uri image = TestPrinter.image("photo.png", 8, 1, 0, 8);
        print = pickFile(image.getPath());
        assertTrue(print.hasCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_IMAGE"));
        assertEquals(image, print.getData());
    }

    @Test
    public void filePrinterRefusesAnotherExtensionAndOpensThePickerAgain() {
        Intent files = new Intent(RuntimeEnvironment.getApplication(), FilePrinterActivity.class)
                .putExtra("allowedExtensions", "txt;jpg;bmp;png");
        Activity activity = Robolectric.buildActivity(FilePrinterActivity.class, files).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/report.pdf")));
        assertEquals("The file type cannot be printed.\nAllowed extensions: txt;jpg;bmp;png", ShadowToast.getTextOfLatestToast());
        assertEquals("org.openintents.action.PICK_FILE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void sampleSizeFitsTheImageIntoThePrinterWidth() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = -1;
        assertEquals(-1, PosPrintActivity.calculateSampleSize(options, 384));
        options.outWidth = 300;
        assertEquals(1, PosPrintActivity.calculateSampleSize(options, 384));
        options.outWidth = 384;
        assertEquals(1, PosPrintActivity.calculateSampleSize(options, 384));
        options.outWidth = 1000;
        assertEquals(3, PosPrintActivity.calculateSampleSize(options, 384));
    }

    @Test
    public void controlSequencesOfTheDataAreCopiedWhole() throws Exception {
        TestPrinter.attach(1208, 514);
        // ESC z is no known command: the ESC is dropped. GS k runs to its 0. ESC E 1 is copied.
        String data = "A\u001bzB\u001dk\u00041234\u0000C\u001bE\u0001D";
        byte[] got = TestPrinter.print(PrintingTest.printIntent("PRINT_DATA", data, 1));
        assertArrayEquals(PrintingTest.join(PrintingTest.TRAILER, "AzB\u001dk\u00041234\u0000C\u001bE\u0001D"), got);
    }

    @Test
    public void printResultCodesShowTheirToasts() {
        TestPrinter.attach(1208, 514);
        PosPrintActivity activity = Robolectric.buildActivity(PosPrintActivity.class,
                new Intent(Intent.ACTION_SEND)).setup().get();
        String[] expected = { "Printing complete", "The file does not exist", "The path is a directory",
                "Input/output error", "The file is hidden", "The path is not a file", "The image is too big" };
        for (int code = 1; code <= 7; code++) {
            PosPrintActivity.showPrintResult(activity, code);
            assertTrue(expected[code - 1], ShadowToast.showedCustomToast(expected[code - 1], R.id.toast_text));
        }
        int shown = ShadowToast.shownToastCount();
        PosPrintActivity.showPrintResult(activity, 0);
        assertEquals(shown, ShadowToast.shownToastCount());

        activity.setupMode = true;
        PosPrintActivity.showPrintResult(activity, 1);
        assertTrue(ShadowToast.showedCustomToast("Setup complete", R.id.toast_text));
        assertTrue(!activity.setupMode);
    }

    @Test
    public void settingsCommandWrapsTheValues() {
        assertEquals("\u001dNS\u0000\u0001\u0002\u001bs", PosPrintActivity.buildSettingsCommand(new int[] { 1, 2 }));
        assertEquals("\u001dNS\u0000\u001bs", PosPrintActivity.buildSettingsCommand(new int[0]));
    }
}
