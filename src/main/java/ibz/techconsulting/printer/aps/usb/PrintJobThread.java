/*
 * Sends one print job from a background thread, over USB or over one TCP socket in network mode.
 * It reports progress to a Handler in arg1: 2 converting, 3 printing image, 5 printing text, 6 a
 * failed part, 7 completion, with a result code in arg2. The printMode bits choose the parts and
 * their order: bit 8 prints an image before the text, bit 2 or 4 prints the text, and bit 1 prints
 * an image after it. Images are subsampled, thresholded to one dot per pixel and packed for the
 * activity's printing protocol. Every byte goes out through write.
 */
package ibz.techconsulting.printer.aps.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.net.Socket;
import common.util.array.bytes.ByteArrayUtils;
import ibz.techconsulting.aps.printer.api.PrinterCommands;
import ibz.techconsulting.aps.unicode.UnicodeMapper;

/**
 * Class used to create a background thread to process a print job
 * @see     Handler
 */
final class PrintJobThread extends Thread
{
    /**
     * The activity supplies the job's settings, data and USB connection. The thread reads them,
     * and it also appends to and replaces the activity's printableData.
     */
    final PosPrintActivity activity;
    /**
     * run does nothing unless mode is 1; PrintHandler sets it back to 0 when it ends the job.
     */
    int mode;
    private Handler handler;
    // In network mode every write goes to this stream, one TCP connection for the whole job.
    private OutputStream netOut;

    // Each char up to 0xFF goes out as that one byte, so command values of 0x80 and more stay as they are.
    private void write(String s)
    {
        // For example, the char 0x9B becomes the single byte 0x9B, where UTF-8 would give two
        // bytes.
        write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void write(byte[] bytes)
    {
        // netOut stays null unless run opens a socket, so outside network mode every write goes to
        // the USB connection.
        if (this.netOut == null) {
            this.activity.usbConnection.write(bytes);
            return;
        }
        // A failed socket write is printed and the job goes on with the next write; no message is
        // sent for it.
        try {
            this.netOut.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    PrintJobThread(PosPrintActivity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
    }

    public final void run()
    {
        if (this.mode == 1)
        {
            PrinterCommands printerCommands = new PrinterCommands(this.activity.printingProtocol);
            // socket stays null in USB mode, and that decides at the end whether there is a socket
            // to close.
            Socket socket = null;
            // partFailed records that an image part has already sent code 6, so the final done
            // message is left out.
            boolean partFailed = false;
            if (this.activity.networkMode)
            {
                // An unreachable printer ends the job with the I/O error (result 4).
                try {
                    // The port string is parsed with Integer.parseInt. Only IOException, from
                    // connecting or from getting the stream, is caught here.
                    socket = new Socket(this.activity.ipAddress, Integer.parseInt(this.activity.port));
                    this.netOut = socket.getOutputStream();
                } catch (IOException e) {
                    Message failed = this.handler.obtainMessage();
                    failed.arg1 = 6;
                    failed.arg2 = 4;
                    this.handler.sendMessage(failed);
                    return;
                }
            }
            // Bit 8 of printMode selects the image printed before any text. The same steps appear
            // again below for bit 1, after the text.
            if ((activity.printMode & 8) == 8)
            {
                Message converting = this.handler.obtainMessage();
                converting.arg1 = 2;
                this.handler.sendMessage(converting);
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode, with inJustDecodeBounds set, only fills in the image size
                    // in options. This lets calculateSampleSize pick a subsampling factor against
                    // printerWidth before the real decode.
                    options.inJustDecodeBounds = true;
                    Uri targetUri = Uri.parse(this.activity.imageUri);
                    BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(targetUri), null, options);
                    int sampleSize = PosPrintActivity.calculateSampleSize(options, this.activity.printerConfiguration.printerWidth);
                    options.inJustDecodeBounds = false;
                    PosPrintActivity.configureBitmapOptions(options, sampleSize);
                    // The stream is opened a second time because the first decode has already read
                    // the first one.
                    Bitmap bmpBinary = BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(targetUri), null, options);
                    int width = bmpBinary.getWidth();
                    int height = bmpBinary.getHeight();
                    // numPixels is the length of the dot array, one entry per pixel in row-major
                    // order.
                    int numPixels = width * height;
                    int pos = 0;
                    // If the decoded image is still wider than printerWidth, none of it is sent.
                    // Code 6 with result 7 is reported instead.
                    if (width > this.activity.printerConfiguration.printerWidth)
                    {
                        Message msg = this.handler.obtainMessage();
                        msg.arg1 = 6;
                        msg.arg2 = 7;
                        this.handler.sendMessage(msg);
                        partFailed = true;
                    }
                    else
                    {
                        byte[] dithered = new byte[numPixels];
                        for (int y = 0; y < height; y++)
                            for (int x = 0; x < width; x++)
                            {
                                int nPixelColor = bmpBinary.getPixel(x, y);
                                // The pixel is reduced to a luminance from 0 to 255 with the
                                // weights 0.3, 0.59 and 0.11; pure red, for example, gives 76.
                                nPixelColor = (int)(Color.red(nPixelColor) * 0.3D + Color.green(nPixelColor) * 0.59D + Color.blue(nPixelColor) * 0.11D);
                                // Pixels darker than bmpThreshold become 1, a printed dot, and all
                                // others become 0. pos walks the array in the same row-major order
                                // as y and x.
                                if (nPixelColor < this.activity.printerConfiguration.bmpThreshold)
                                {
                                    dithered[pos] = 1;
                                    pos++;
                                }
                                else
                                {
                                    dithered[pos] = 0;
                                    pos++;
                                }
                            }
                        Message printingImage = this.handler.obtainMessage();
                        printingImage.arg1 = 3;
                        this.handler.sendMessage(printingImage);
                        // Line spacing is set to 0 before the image data so that the rows or bands
                        // of the image follow each other without gaps.
                        String imageSpace = printerCommands.setLineSpacing(0);
                        write(imageSpace);
                        int z;
                        int value;
                        int k;
                        // Protocol 1 takes one header and then the image as rows of packed bytes.
                        // Any other protocol takes it as 24-dot bands, each with its own header.
                        if (this.activity.printingProtocol == 1)
                        {
                            byte[] bitmapHeader = printerCommands.getBitmapHeader(width, height, this.activity.printerConfiguration.density, this.activity.printerConfiguration.bmpThreshold);
                            write(bitmapHeader);
                            // widthBytes is width divided by 8, rounded up. A width of 10 gives 2
                            // bytes, and the second uses only its top two bits.
                            int widthBytes = width / 8;
                            if (width % 8 != 0)
                                widthBytes++;
                            byte[] printImageData = new byte[widthBytes];
                            value = 0;
                            for (k = 0; k < height; k++)
                            {
                                for (z = 0; z < width; z++)
                                {
                                    // Moving into a new byte stores the finished previous byte and
                                    // starts again from 0. At z 0 this also clears the value left
                                    // over from the row before.
                                    if (z % 8 == 0)
                                    {
                                        if (z != 0)
                                            printImageData[z / 8 - 1] = (byte)value;
                                        value = 0;
                                    }
                                    // Sets the bit for pixel z of row k, MSB first.
                                    value |= (byte)(dithered[(k * width + z)] << 7 - z % 8);
                                }
                                // The last byte, full or not, is stored after the row.
                                printImageData[(z - 1) / 8] = (byte)value;
                                // The same buffer is reused for every row, and each row overwrites
                                // all widthBytes entries before it is written.
                                write(printImageData);
                            }
                        } else {
                            int offset = 0;
                            // Each pass covers rows offset to offset + 23, and rows at or past
                            // height read as 0 through the j bound below. For example, height 30
                            // gives passes at offsets 0 and 24, and the second pass has rows 30 to
                            // 47 blank.
                            while (offset <= height)
                            {
                                byte[] bitmapHeader = printerCommands.getBitmapHeader(width, height, 0, 0);
                                write(bitmapHeader);
                                // Within a band, each column is sent as 3 bytes from top to
                                // bottom. Each byte holds 8 vertical dots, with the top dot in the
                                // most significant bit.
                                for (int column = 0; column < width; column++)
                                    for (k = 0; k < 3; k++)
                                    {
                                        byte[] printImageData = { 0 };
                                        for (z = 0; z < 8; z++)
                                        {
                                            // i is the image row. Because offset is a multiple of
                                            // 24, (k + offset / 8) * 8 + z equals offset + 8k + z,
                                            // so offset 24, k 1 and z 2 give row 34.
                                            int i = (k + offset / 8) * 8 + z;
                                            int j = i * width + column;
                                            byte b = 0;
                                            if (j < numPixels)
                                                b = dithered[j];
                                            printImageData[0] = ((byte)(printImageData[0] | (byte)(b << 7 - z)));
                                        }
                                        write(printImageData);
                                    }
                                // A line end is sent after every band, not once per image.
                                write(printerCommands.newLine());
                                offset += 24;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception while decoding or packing, such as a stream that cannot be
                    // opened or a null bitmap, sends code 6 with arg2 left at 0 and skips the rest
                    // of this image.
                    Message errorMessage = this.handler.obtainMessage();
                    errorMessage.arg1 = 6;
                    this.handler.sendMessage(errorMessage);
                    partFailed = true;
                }
            }
            // The text part runs when bit 2 or bit 4 is set; both bits lead to the same steps.
            if (((activity.printMode & 2) == 2) || ((activity.printMode & 4) == 4))
            {
                Message printingText = this.handler.obtainMessage();
                printingText.arg1 = 5;
                this.handler.sendMessage(printingText);

                // Header and footer go out together before the body. The line end and the paragraph
                // feed are appended to the end of printableData, so they follow the body.
                String header = PosPrintActivity.buildTextFormatCommands(this.activity, printerCommands) + PosPrintActivity.buildTrailerCommands(this.activity, printerCommands);
                // The header string is written at once, and the body below goes out in a separate
                // write.
                write(header);
                // These appends change the activity's own printableData, so they stay in it after
                // the job.
                if (this.activity.printerConfiguration.newLine)
                    this.activity.printableData += printerCommands.newLine();

                if (this.activity.printerConfiguration.dotsEndParagraph != 0)
                    this.activity.printableData += printerCommands.printAndFeedLines(this.activity.printerConfiguration.dotsEndParagraph);

                // Outside setup mode, printableData is sent as the job's text. In setup mode it is
                // replaced by the command built from networkSettings.
                if (!this.activity.setupMode)
                {
                    byte[] lFormLineBuff = new byte[0];
                    byte[] preconverted = new byte[0];
                    int escape = 0x1B;
                    int prefix = 0x1F;

                    // Only the first four entries are checked as control chars. Entries 4 and 5
                    // are compared with the char that follows one of them.
                    int[] controlByteArray = new int[] { escape, prefix, 0x1D, 0x1C, 68, 107 };
                    int control = this.activity.printingProtocol;

                    // control sequences are copied as one chunk, other characters one byte at a time
                    int i = 0;
                    // Every char ends up in preconverted as its low 8 bits; the loop only decides
                    // how many chars go into each chunk.
                    while (i < this.activity.printableData.length())
                    {
                        if ((this.activity.printableData.charAt(i) == controlByteArray[0]) || (this.activity.printableData.charAt(i) == controlByteArray[1]) || (this.activity.printableData.charAt(i) == controlByteArray[2]) || (this.activity.printableData.charAt(i) == controlByteArray[3]))
                        {
                            // The chunk length for a control char comes from
                            // UnicodeMapper.lookupCode, which is given that char and the next one.
                            int code = UnicodeMapper.lookupCode(this.activity.printableData.charAt(i), this.activity.printableData.charAt(i + 1));
                            // When the second char equals entry 4 or 5, the length is instead
                            // counted up to and including the next NUL. For ESC, 68, 'a', 'b',
                            // NUL, the loop runs 4 times and code becomes 5, which covers all five
                            // chars.
                            if ((this.activity.printableData.charAt(i + 1) == controlByteArray[4]) || (this.activity.printableData.charAt(i + 1) == controlByteArray[5]))
                            {
                                code = 1;
                                int j = i;
                                while (this.activity.printableData.charAt(j) != 0)
                                {
                                    j++;
                                    code++;
                                }
                            }
                            // A length of 0 or less skips the control char without sending it. A
                            // sequence cut short by the end of the data is copied up to that end.
                            if (code > 0)
                            {
                                lFormLineBuff = new byte[Math.min(code, this.activity.printableData.length() - i)];
                                for (int j = 0; j < lFormLineBuff.length; j++, i++)
                                    lFormLineBuff[j] = (byte)this.activity.printableData.charAt(i);
                            }
                            else
                            {
                                lFormLineBuff = new byte[0];
                                i++;
                            }
                        }
                        else
                        {
                            lFormLineBuff = new byte[] { (byte)this.activity.printableData.charAt(i) };
                            i++;
                        }
                        // Each chunk is joined onto preconverted, and the whole body goes out in
                        // one write after the loop.
                        preconverted = ByteArrayUtils.concat(preconverted, lFormLineBuff);
                    }
                    write(preconverted);
                } else {
                    // printableData is overwritten with the settings command, so the line end and
                    // feed appended above are not sent in this mode.
                    this.activity.printableData = PosPrintActivity.buildSettingsCommand(this.activity.networkSettings);
                    // Each char is cast to a byte, which keeps its low 8 bits.
                    byte[] converted = new byte[this.activity.printableData.length()];
                    for (int i = 0; i < converted.length; i++)
                        converted[i] = (byte)this.activity.printableData.charAt(i);
                    write(converted);
                }
            }
            // Bit 1 prints the image after the text, with the same steps as the bit 8 part above.
            if ((this.activity.printMode & 1) == 1)
            {
                Message converting = this.handler.obtainMessage();
                converting.arg1 = 2;
                this.handler.sendMessage(converting);
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Uri targetUri = Uri.parse(this.activity.imageUri);
                    BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(targetUri), null, options);
                    int sampleSize = PosPrintActivity.calculateSampleSize(options, this.activity.printerConfiguration.printerWidth);
                    options.inJustDecodeBounds = false;
                    PosPrintActivity.configureBitmapOptions(options, sampleSize);
                    Bitmap bmpBinary = BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(targetUri), null, options);
                    int width = bmpBinary.getWidth();
                    int height = bmpBinary.getHeight();
                    int numPixels = width * height;
                    int pos = 0;
                    // An image that is still wider than printerWidth after subsampling sends code
                    // 6 with result 7, and none of it is printed.
                    if (width > this.activity.printerConfiguration.printerWidth)
                    {
                        Message msg = this.handler.obtainMessage();
                        msg.arg1 = 6;
                        msg.arg2 = 7;
                        this.handler.sendMessage(msg);
                        partFailed = true;
                    }
                    else
                    {
                        byte[] dithered = new byte[numPixels];
                        for (int y = 0; y < height; y++)
                            for (int x = 0; x < width; x++)
                            {
                                int nPixelColor = bmpBinary.getPixel(x, y);
                                nPixelColor = (int)(Color.red(nPixelColor) * 0.3D + Color.green(nPixelColor) * 0.59D + Color.blue(nPixelColor) * 0.11D);
                                if (nPixelColor < this.activity.printerConfiguration.bmpThreshold)
                                {
                                    dithered[pos] = 1;
                                    pos++;
                                }
                                else
                                {
                                    dithered[pos] = 0;
                                    pos++;
                                }
                            }
                        Message printingImage = this.handler.obtainMessage();
                        printingImage.arg1 = 3;
                        this.handler.sendMessage(printingImage);

                        String imageSpace = printerCommands.setLineSpacing(0);
                        write(imageSpace);

                        int i;
                        int value;
                        if (this.activity.printingProtocol == 1)
                        {
                            byte[] bitmapHeader = printerCommands.getBitmapHeader(width, height, this.activity.printerConfiguration.density, this.activity.printerConfiguration.bmpThreshold);
                            write(bitmapHeader);
                            int widthBytes = width / 8;
                            // columnFill is the number of pixels in the last byte of a row when
                            // the width is not a multiple of 8.
                            int columnFill = width % 8;
                            if (columnFill != 0)
                                widthBytes++;
                            byte[] printImageData = new byte[widthBytes];
                            value = 0;
                            for (int row = 0; row < height; row++)
                            {
                                for (i = 0; i < width; i++)
                                {
                                    // A byte is stored each time a multiple of 8 is crossed, plus
                                    // the last one after the loop. Together these fill all
                                    // widthBytes entries of the reused buffer for each row.
                                    if (i % 8 == 0)
                                    {
                                        if (i != 0)
                                            printImageData[i / 8 - 1] = (byte)value;
                                        value = 0;
                                    }
                                    // Sets the bit for pixel i of the row, MSB first; for example,
                                    // i 10 sets bit 5 of byte 1.
                                    value |= (byte)(dithered[(row * width + i)] << 7 - i % 8);
                                }
                                // After the loop, i equals width, so (i - 1) / 8 is the index of
                                // the last byte, full or partial; width 10 gives index 1.
                                printImageData[(i - 1) / 8] = (byte)value;
                                write(printImageData);
                            }

                        } else {
                            int offset = 0;
                            // This uses the same banding as above: 24 rows per pass, row t =
                            // offset + 8k + i, and rows past the image read as 0.
                            while (offset <= height)
                            {
                                byte[] bitmapHeader = printerCommands.getBitmapHeader(width, height, 0, 0);
                                write(bitmapHeader);

                                for (int column = 0; column < width; column++)
                                    for (int k = 0; k < 3; k++)
                                    {
                                        byte[] printImageData = { 0 };
                                        for (i = 0; i < 8; i++)
                                        {
                                            int t = (k + offset / 8) * 8 + i;
                                            int p = t * width + column;

                                            byte v = 0;
                                            // dithered has length numPixels, so this is the same
                                            // bound as in the bit 8 part.
                                            if (p < dithered.length)
                                                v = dithered[p];
                                            printImageData[0] = ((byte)(printImageData[0] | (byte)(v << 7 - i)));
                                        }
                                        write(printImageData);
                                    }
                                write(printerCommands.newLine());
                                offset += 24;
                            }

                        }
                    }
                }
                catch (Exception e)
                {
                    // As above, a failure anywhere in this image sends code 6 without a result and
                    // marks the job as failed.
                    Message errorMessage = this.handler.obtainMessage();
                    errorMessage.arg1 = 6;
                    this.handler.sendMessage(errorMessage);
                    partFailed = true;
                }
            }
            // This is reached after all selected parts. The result code goes with each message in
            // arg2, and a part that reported 6 has given the job's result, so no done message follows.
            if (socket != null)
            {
                // The socket is closed only after every selected part has been written, so all
                // parts share one connection.
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A failed part has already sent code 6, which ends the job in PrintHandler, so no
            // second final message is sent.
            if (partFailed)
                return;
            // Code 7 with result 1 reports a job in which no part failed. A failed socket write
            // does not count as a failure, since write only prints it.
            Message done = this.handler.obtainMessage();
            done.arg1 = 7;
            done.arg2 = 1;
            this.handler.sendMessage(done);
        }
    }
}
