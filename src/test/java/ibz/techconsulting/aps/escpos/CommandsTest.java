package ibz.techconsulting.aps.escpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import ibz.techconsulting.aps.printer.api.PrinterCommands;
import ibz.techconsulting.aps.printer.api.PrinterConfiguration;
import ibz.techconsulting.aps.unicode.UnicodeMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    private static String s(int... chars) {
        StringBuilder b = new StringBuilder();
        for (int c : chars) b.append((char) c);
        return b.toString();
    }

    @Test
    public void escPosCommandsKeepTheirRanges() {
        assertEquals(s(0x1d, 0x21, 0x12), EscPosCommands.setTextSize(2, 3));
        assertEquals(s(0x1d, 0x21, 0x00), EscPosCommands.setTextSize(9, 1));
        assertEquals(s(0x1b, 0x21, 137), EscPosCommands.setPrintModeCommand(1, true, true, false, false));
        assertEquals(s(0x1b, 0x21, 0x30), EscPosCommands.setPrintModeCommand(2, false, false, true, true));
        assertEquals(s(0x1b, 0x2d, 0), EscPosCommands.setUnderline(3));
        assertEquals(s(0x1b, 0x4d, 0), EscPosCommands.setFont(5));
        assertEquals(s(0x1b, 0x64, 0), EscPosCommands.printAndFeedLines(256));
        assertEquals(s(0x1b, 0x33, 255), EscPosCommands.setLineSpacing(255));
        assertEquals(s(0x1b, 0), EscPosCommands.setLineSpacing(300));
        assertEquals(s(0x1b, 0x24, 0x2c, 0x01), EscPosCommands.setAbsolutePosition(300));
        assertEquals(s(0x1b, 0x56, 1), EscPosCommands.setRotation(1));
    }

    @Test
    public void printerControlKeepsOnlyTheReplyToAPendingRequest() {
        PrinterControl control = new PrinterControl();
        assertEquals(s(0x1b, 0x76), PrinterControl.requestStatus());
        control.handleResponse(new byte[] { 0x20 });
        assertEquals(-1, control.getResponseByte());

        assertEquals(s(0x1b, 0x76), control.requestPaperStatus());
        control.handleResponse(new byte[] { 0x24, 0x11 });
        assertEquals(0x24, control.getResponseByte());
        control.handleResponse(new byte[] { 0x01 });
        assertEquals(0x24, control.getResponseByte());
        control.requestPaperStatus();
        control.handleResponse(new byte[0]);
        assertEquals(0x24, control.getResponseByte());

        assertEquals(s(0x1b, 0x49), control.requestPrinterId());
        control.handleResponse("APS-58".getBytes());
        assertEquals("APS-58", control.getResponseText());

        assertEquals(s(0x1b, 0x33, 3), PrinterControl.setLineSpacing(20));
        assertEquals(s(0x1b, 0x20, 2), PrinterControl.setCharSpacingCommand(0));
        assertEquals(s(27, 33, 0xb0), PrinterControl.setPrintMode(true, true, true));
    }

    @Test
    public void printerCommandsFollowTheirMode() {
        PrinterCommands pos = new PrinterCommands(0);
        PrinterCommands aps = new PrinterCommands(1);
        assertEquals(s(0x1b, 0x40), pos.reset());
        assertEquals("", aps.reset());
        assertEquals("", pos.requestPrinterStatus());
        assertEquals(s(0x1b, 0x76), aps.requestPrinterStatus());
        assertEquals(s(0x1b, 0x56, 2), pos.setRotate(true));
        assertEquals(s(0x1d, 0x21, 0x11), pos.setTextSize(2, 2));
        assertEquals("", aps.setTextSize(2, 2));
        assertEquals(s(0x1d, 0x21, 0x10), pos.setDoubleWidth(true));
        assertEquals(s(27, 33, 32), aps.setDoubleWidth(true));

        pos.handleResponse(new byte[] { 0x24 });
        assertEquals(-1, pos.getPaperStatus());
        assertEquals("", pos.getDeviceInfo());
        aps.requestPaperStatus();
        aps.handleResponse(new byte[] { 0x24 });
        assertEquals(0x24, aps.getPaperStatus());
        aps.requestPrinterId();
        aps.handleResponse("APS-58".getBytes());
        assertEquals("APS-58", aps.getDeviceInfo());

        assertArrayEquals(new byte[] { 0x1b, 0x2a, 33, 0x5e, 0x01 }, pos.getBitmapHeader(350, 100, 9, 9));
        assertArrayEquals(new byte[] { 0x1b, 0x2a, 0x30, 0x11, 0x00, 8, 127, 44 }, aps.getBitmapHeader(350, 100, 8, 127));
    }

    @Test
    public void unicodeMapperGivesTheSequenceLengths() {
        assertEquals(2, UnicodeMapper.lookupCode((char) 27, '@'));
        assertEquals(3, UnicodeMapper.lookupCode((char) 27, '!'));
        assertEquals(3, UnicodeMapper.lookupCode((char) 28, '!'));
        assertEquals(0x20, UnicodeMapper.lookupCode((char) 29, 'k'));
        assertEquals(2, UnicodeMapper.lookupCode((char) 31, '@'));
        assertEquals(-1, UnicodeMapper.lookupCode((char) 27, 'z'));
        assertEquals(0, UnicodeMapper.lookupCode('A', '@'));
    }

    @Test
    public void printerConfigurationStoresEachSettingAndTheWholeSet() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrinterConfiguration.usbPrinterType, Context.MODE_PRIVATE);
        PrinterConfiguration config = new PrinterConfiguration(prefs);
        assertEquals(127, config.bmpThreshold);
        assertEquals(350, config.printerWidth);
        assertEquals(true, config.silentMode);

        config.setBmpThreshold(90);
        config.setSilentMode(false);
        config.setVendorProductId(1, 2, PrinterConfiguration.usbPrinterType);
        PrinterConfiguration reloaded = new PrinterConfiguration(prefs);
        assertEquals(90, reloaded.bmpThreshold);
        assertEquals(false, reloaded.silentMode);
        assertEquals(0, reloaded.vendorID);

        config.density = 8;
        config.printerNameValue = "Kitchen";
        config.save();
        reloaded = new PrinterConfiguration(prefs);
        assertEquals(8, reloaded.density);
        assertEquals("Kitchen", reloaded.printerNameValue);
    }
}
