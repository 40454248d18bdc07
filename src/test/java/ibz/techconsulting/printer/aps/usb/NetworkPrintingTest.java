/*
 * Prints through PosPrintActivity to a loopback TCP server that stands in for a network printer,
 * then compares the exact bytes it received. NetPrinter accepts one connection after another and
 * appends everything it reads to a single buffer, so the bytes of consecutive jobs appear in the
 * order they were sent. shutDown closes the socket and hands back that buffer. Each job starts
 * from an intent carrying protocol 1, the address and the port as a string. The status query is
 * then answered and the print thread awaited.
 */
package ibz.techconsulting.printer.aps.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkPrintingTest {

    /** A network printer on 127.0.0.1: it keeps what every connection sends, in order. */
    static final class NetPrinter extends Thread {
        final ServerSocket server;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        NetPrinter() throws Exception {
            // Port 0 lets the system pick a free port, which tests read back with getLocalPort. A
            // backlog of 10 holds jobs that connect while another connection is still being read.
            server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            // The 200 ms accept timeout makes the loop wake regularly, so it notices a closed
            // socket or the 20 s deadline.
            server.setSoTimeout(200);
            start();
        }

        @Override
        public void run() {
            long end = System.currentTimeMillis() + 20000;
            while (!server.isClosed() && System.currentTimeMillis() < end) {
                // Each connection is read to end of stream before the next accept, so the bytes of
                // two jobs never interleave in the buffer.
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // wait for the next connection
                } catch (Exception e) {
                    // Any other failure ends the thread, including the SocketException that accept
                    // throws when shutDown closes the server socket.
                    return;
                }
            }
        }

        byte[] shutDown() throws Exception {
            server.close();
            // Waiting up to 5 s lets a connection still being read finish writing before the
            // buffer is copied.
            join(5000);
            return received.toByteArray();
        }
    }

    private static Intent netIntent(String category, int port) {
        return new Intent(RuntimeEnvironment.getApplication(), PosPrintActivity.class).setAction(Intent.ACTION_SEND)
                .addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_" + category)
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1)
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_IP_ADDRESS", "127.0.0.1")
                .putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_NET_PORT", String.valueOf(port));
    }

    private static void print(Intent intent) throws Exception {
        PosPrintActivity activity = Robolectric.buildActivity(PosPrintActivity.class, intent).setup().get();
        TestPrinter.answerStatus(activity);
        TestPrinter.finish(activity.printThread);
    }

    @Test
    public void textAndImageReachTheNetworkPrinter() throws Exception {
        NetPrinter printer = new NetPrinter();
        print(netIntent("PRINT_NET_TEXT", printer.server.getLocalPort())
                .putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA", "Table 4\n"));
        Uri uri = TestPrinter.image("logo.png", 16, 2, 8, 16);
        print(netIntent("PRINT_NET_IMAGE", printer.server.getLocalPort()).setData(uri));
        byte[] got = printer.shutDown();

        // Both jobs begin with the same four status bytes. The text job then carries its header,
        // TRAILER and the text, and the image job carries the 16x2 raster followed by four closing
        // bytes.
        byte[] status = { 0x1b, 0x76, 0x1b, 0x49 };
        byte[] textHeader = { 0x1b, 0x21, 0, 0x1b, 0x33, 3, 0x1b, 0x20, 2 };
        assertArrayEquals(PrintingTest.join(status, textHeader, PrintingTest.TRAILER, "Table 4\n",
                status, PrintingTest.RASTER_16x2, new byte[] { 0, (byte) 0xff, 0, (byte) 0xff }), got);
        assertTrue(ShadowToast.showedCustomToast("Printing complete", R.id.toast_text));
    }

    @Test
    public void unreachablePrinterIsReported() throws Exception {
        // Binding and then closing a socket yields a port on which nothing listens, so the print
        // job's connection fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        print(netIntent("PRINT_NET_DATA", port)
                .putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_NET_DATA", "lost\n"));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The failed connection is reported twice, as an alert titled with the I/O error text and
        // as a toast.
        assertEquals("Input/output error", shadowOf(alert).getTitle().toString());
        assertTrue(ShadowToast.showedCustomToast("Input/output error", R.id.toast_text));
    }
}
