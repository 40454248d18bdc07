package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import ibz.techconsulting.aps.printer.api.PrinterConfiguration;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPrinter.class)
public class PrintingTest {
    static final String CATEGORY = "aps.printer.usb.driver.category.INTENT_CATEGORY_";

    static Intent printIntent(String category, String data, int protocol) {
        return new Intent(RuntimeEnvironment.getApplication(), PosPrintActivity.class).setAction(Intent.ACTION_SEND)
                .addCategory(CATEGORY + category)
                .putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA", data)
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", protocol);
    }

    static PrinterConfiguration configuration() {
        Context context = RuntimeEnvironment.getApplication();
        return new PrinterConfiguration(context.getSharedPreferences(PrinterConfiguration.usbPrinterType, 0));
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static byte[] join(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof String ? ((String) part).getBytes() : (byte[]) part;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    // The trailer commands of protocol 1 with the default configuration: ESC SP 2 (line spacing 0 sends none).
    static final byte[] TRAILER = { 0x1b, 0x20, 2 };
    // Line spacing 0 (sent as 3 by protocol 1), then the raster header of a 16x2 image.
    static final byte[] RASTER_16x2 = { 0x1b, 0x33, 3, 0x1b, 0x2a, 4, 0, 0, 0, 0x7f, 2 };

    @Test
    public void rawDataIsPrintedAfterTheStatusRoundTrip() throws Exception {
        TestPrinter.attach(1208, 514);
        // The table gives GS V 4 chars, but the data ends after the 3 of the cut GS V 1.
        String data = "\u001b@TABLE 9\nTotal 12.50\n\u001dV\u0001";
        byte[] got = TestPrinter.print(printIntent("PRINT_DATA", data, 1));
        assertArrayEquals(join(TRAILER, data), got);
        assertEquals("Printing complete", lastToast());
    }

    @Test
    public void textIsPrintedWithTheStoredFormatting() throws Exception {
        TestPrinter.attach(1208, 514);
        PrinterConfiguration config = configuration();
        config.setBold(true);
        config.setUnderline(true);
        config.setDotsLineSpacing(5);
        byte[] got = TestPrinter.print(printIntent("PRINT_TEXT", "Total 9.99\n", 1));
        // ESC ! underline, ESC 3 5 from the stored line spacing, ESC SP 2.
        byte[] header = { 0x1b, 0x21, (byte) 0x80, 0x1b, 0x33, 5, 0x1b, 0x20, 2 };
        assertArrayEquals(join(header, TRAILER, "Total 9.99\n"), got);

        // ESC/POS: ESC ! font 1 + bold 8 + underline 128, ESC M 1, ESC $ 0 0, ESC E 1, ESC 3 5, ESC SP 0,
        // ESC G 0, ESC a 0; the trailer ESC SP 0, ESC $ 0 0 and the stored line spacing ESC 3 8 once.
        config.setTypeFace(1);
        RuntimeEnvironment.getApplication().getSharedPreferences(PrinterConfiguration.usbPrinterType, 0).edit()
                .putInt("setLineSpacing", 8).commit();
        TestPrinter.received.reset();
        got = TestPrinter.print(printIntent("PRINT_TEXT", "Total 9.99\n", 0));
        byte[] escPos = { 0x1b, 0x21, (byte) 0x89, 0x1b, 0x4d, 1, 0x1b, 0x24, 0, 0, 0x1b, 0x45, 1, 0x1b, 0x33, 5,
                0x1b, 0x20, 0, 0x1b, 0x47, 0, 0x1b, 0x61, 0, 0x1b, 0x20, 0, 0x1b, 0x24, 0, 0, 0x1b, 0x33, 8 };
        assertArrayEquals(join(escPos, "Total 9.99\n"), got);
    }

    @Test
    public void imageIsThresholdedAndSentAsRaster() throws Exception {
        TestPrinter.attach(1208, 514);
        Uri uri = TestPrinter.image("logo.png", 16, 2, 8, 16);
        byte[] got = TestPrinter.print(printIntent("PRINT_IMAGE", null, 1).setData(uri));
        assertArrayEquals(join(RASTER_16x2, new byte[] { 0, (byte) 0xff, 0, (byte) 0xff }), got);
        assertEquals("Printing complete", lastToast());
    }

    @Test
    public void imageIsSentInBandsOfTwentyFourDotsForEscPos() throws Exception {
        TestPrinter.attach(1208, 514);
        Uri uri = TestPrinter.image("dots.png", 2, 2, 0, 1);
        byte[] got = TestPrinter.print(printIntent("PRINT_IMAGE", null, 0).setData(uri));
        // ESC 3 0, ESC * 33 width 2, then 3 bytes a column (rows 0 and 1 of column 0 dark), then " \r\n".
        byte[] expected = { 0x1b, 0x33, 0, 0x1b, 0x2a, 33, 2, 0, (byte) 0xc0, 0, 0, 0, 0, 0, 0x20, 0x0d, 0x0a };
        assertArrayEquals(expected, got);

        // A band 384 dots wide: width low byte 0x80, high byte 1.
        configuration().setPrinterWidth(384);
        TestPrinter.received.reset();
        got = TestPrinter.print(printIntent("PRINT_IMAGE", null, 0).setData(TestPrinter.image("wide.png", 384, 1, 0, 1)));
        assertArrayEquals(new byte[] { 0x1b, 0x2a, 33, (byte) 0x80, 1 }, java.util.Arrays.copyOfRange(got, 3, 8));
    }

    // Any image is wider than a printer width of 0.
    @Test
    public void imageWiderThanThePrinterIsReported() throws Exception {
        TestPrinter.attach(1208, 514);
        configuration().setPrinterWidth(0);
        Uri uri = TestPrinter.image("wide.png", 20, 2, 0, 20);
        byte[] got = TestPrinter.print(printIntent("PRINT_IMAGE", null, 1).setData(uri));
        assertEquals(0, got.length);
        assertTrue(ShadowToast.showedCustomToast("The image is too big", R.id.toast_text));
        assertEquals("The image is too big", lastToast());
    }

    @Test
    public void imageOnTopComesBeforeTheTextAndImageBelowAfterTheData() throws Exception {
        TestPrinter.attach(1208, 514);
        Uri uri = TestPrinter.image("logo.png", 16, 2, 8, 16);
        byte[] rows = { 0, (byte) 0xff, 0, (byte) 0xff };
        byte[] header = { 0x1b, 0x21, 0, 0x1b, 0x33, 3, 0x1b, 0x20, 2 };

        byte[] got = TestPrinter.print(printIntent("PRINT_TEXT_IMAGE_TOP", "Below\n", 1).setData(uri));
        assertArrayEquals(join(RASTER_16x2, rows, header, TRAILER, "Below\n"), got);

        TestPrinter.attach(1208, 514);
        got = TestPrinter.print(printIntent("PRINT_DATA_IMAGE", "Above\n", 1).setData(uri));
        assertArrayEquals(join(TRAILER, "Above\n", RASTER_16x2, rows), got);
    }

    @Test
    public void networkSettingsCommandReachesThePrinter() throws Exception {
        TestPrinter.attach(1208, 514);
        Intent intent = printIntent("NETWORK_SETTINGS", null, 1)
                .putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA", new int[] { 1, 2 });
        byte[] got = TestPrinter.print(intent);
        assertArrayEquals(join(TRAILER, new byte[] { 29, 78, 83, 0, 1, 2, 27, 115 }), got);
        assertEquals("Setup complete", lastToast());
    }
}
