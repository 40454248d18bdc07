/*
 * Stands in for UsbDeviceConnection so the app's USB code talks to an in-memory printer: OUT bulk
 * transfers are appended to the static received buffer, and IN transfers take the next queued
 * reply, or zero bytes when none is queued. The static helpers build a fake printer device and
 * register it with the UsbManager, let the attach screen store it, write PNG test images, and
 * drive PosPrintActivity through its status round trip. That last step joins the worker threads
 * and drains the main looper. All state is static and shared by every connection instance, and
 * plugIn clears it. Tests call attach before print so the stored configuration names the device.
 */
package ibz.techconsulting.printer.aps.usb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * The printer for the tests: Robolectric's USB connection shadow, extended so that an IN transfer
 * answers with the next queued reply and every OUT transfer is kept in {@link #received}.
 */
@Implements(UsbDeviceConnection.class)
public class TestPrinter extends ShadowUsbDeviceConnection {
    /**
     * Written by worker threads and read by the test thread; bulkTransfer and bytes both
     * synchronize on this object.
     */
    static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    static final Deque<byte[]> replies = new ArrayDeque<>();
    /**
     * When false, claimInterface fails without ever reaching the superclass.
     */
    static boolean claimable = true;

    static void reset() {
        received.reset();
        replies.clear();
        claimable = true;
    }

    /**
     * Per-connection flag that lets releaseInterface refuse to release an interface this
     * connection never claimed.
     */
    private boolean claimed;

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        // The && short-circuits, so with claimable false the interface stays unclaimed in the
        // superclass as well.
        claimed = claimable && super.claimInterface(usbInterface, force);
        return claimed;
    }

    // Releasing an interface that is not claimed fails, as on a device.
    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        // claimed is cleared even when release fails, so a second release in a row returns false.
        boolean wasClaimed = claimed;
        claimed = false;
        return wasClaimed && super.releaseInterface(usbInterface);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        synchronized (received) {
            // 128 is the IN direction bit of the endpoint address, so this branch answers reads
            // and the other branch records writes.
            if (endpoint.getDirection() == 128) {
                // With the queue empty the read returns 0 bytes. The returned count is the reply's
                // own length, not the requested length.
                byte[] reply = replies.isEmpty() ? new byte[0] : replies.poll();
                System.arraycopy(reply, 0, buffer, 0, reply.length);
                return reply.length;
            }
            // Only the first length bytes of the caller's buffer are recorded.
            received.write(buffer, 0, length);
            return length;
        }
    }

    static byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** A printer with endpoint 0 IN and endpoint 1 OUT on interface 0, attached to the UsbManager. */
    static UsbDevice plugIn(int vendor, int product) {
        reset();
        // Class 7 is the USB printer class; the last three arguments are class, subclass and
        // protocol.
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        // Address 0x81 has the direction bit set, making it the IN endpoint, while 0x02 is OUT.
        // Type 2 is bulk, with 64-byte packets.
        usbInterface.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0) });
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[] { usbInterface });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, product, 0, 0, 0, "maker", "printer",
                "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        Context context = RuntimeEnvironment.getApplication();
        // The second argument grants permission for the device, so the app can open it without
        // asking.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Plugs the printer in and lets the app's attach screen store it, as Android would. */
    static UsbDevice attach(int vendor, int product) {
        UsbDevice device = plugIn(vendor, product);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
        // setup runs the attach screen's onCreate with the device extra, which is where it is
        // looked up and stored.
        Robolectric.buildActivity(UsbConnectionActivity.class, attached).setup();
        return device;
    }

    /** A PNG file of the given size whose dark pixels are the given columns of each row. */
    static android.net.Uri image(String name, int width, int height, int darkFrom, int darkTo) throws java.io.IOException {
        // Columns from darkFrom up to but not including darkTo are black and the rest white. For
        // example, width 16 with range 8 to 16 darkens the right half of every row.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, x >= darkFrom && x < darkTo ? 0x000000 : 0xffffff);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The format name is the last three characters of the file name, so "logo.png" is written
        // as png.
        javax.imageio.ImageIO.write(image, name.substring(name.length() - 3), file);
        return android.net.Uri.fromFile(file);
    }

    /** Runs a print intent through PosPrintActivity and its status round trip; returns what the printer got after the status requests. */
    static byte[] print(Intent intent) throws InterruptedException {
        // setup runs onCreate, which starts the status activity for a result that answerStatus
        // then consumes.
        PosPrintActivity activity = Robolectric.buildActivity(PosPrintActivity.class, intent).setup().get();
        // The status result is delivered before printThread is read and joined.
        answerStatus(activity);
        finish(activity.printThread);
        byte[] all = bytes();
        // For protocol 1 the first 4 received bytes are dropped. For example, 10 received bytes
        // yield bytes 4 to 9.
        int start = activity.printingProtocol == 1 ? 4 : 0;
        return java.util.Arrays.copyOfRange(all, start, all.length);
    }

    /** Waits for a worker thread, then runs what it posted to the main thread. */
    static void finish(Thread worker) throws InterruptedException {
        // The join gives up after 10 seconds; if the worker is still running, the caller sees only
        // what has been written so far.
        worker.join(10000);
        // Idling runs what the worker posted to the main thread, such as toasts, so tests can then
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the status activity that the caller started for a result and hands the result back. */
    static PrinterStatusActivity answerStatus(Activity caller) throws InterruptedException {
        // This throws if the caller started no activity for a result.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        PrinterStatusActivity status = Robolectric.buildActivity(PrinterStatusActivity.class, request).setup().get();
        // worker is null when the status activity started no thread, and then nothing needs
        // joining.
        if (status.worker != null) {
            finish(status.worker);
        }
        // Hands the status activity's result code and data to the caller's onActivityResult, as
        // the system would on finish.
        shadowOf(caller).receiveResult(request, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        return status;
    }
}
