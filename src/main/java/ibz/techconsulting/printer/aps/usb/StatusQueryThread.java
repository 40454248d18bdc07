package ibz.techconsulting.printer.aps.usb;

import android.os.Handler;
import android.os.Message;
import ibz.techconsulting.aps.printer.api.PrinterCommands;

/**
 * Class used to create a background thread to process the status query
 */
final class StatusQueryThread extends Thread
{
    final PrinterStatusActivity activity;
    int mode;
    private Handler handler;

    StatusQueryThread(PrinterStatusActivity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Does nothing unless mode is 1. requestFlags bit 1 queries paper status and bit 2 queries
     * identity. When both are set, output holds the status text, then the identity text.
     */
    public final void run()
    {
        if (this.mode == 1)
        {
            String output = null;
            PrinterCommands printer = new PrinterCommands(this.activity.protocol);
            if ((this.activity.requestFlags & 0x1) == 1)
            {
                Message message = this.handler.obtainMessage();
                message.arg1 = 3;
                this.handler.sendMessage(message);
                // A failed query sends 1 and ends the run, so 2 is not sent after it.
                try
                {
                    String recovered = printer.requestPaperStatus();
                    PrinterStatusActivity.sendData(this.activity, recovered);

                    printer.handleResponse(PrinterStatusActivity.readData(this.activity));
                    this.activity.printerStatus = printer.getPaperStatus();
                    output = this.activity.getString(R.string.printer_status_header) + "\n" + this.activity.describeStatus(this.activity.printerStatus);
                }
                catch (Exception ex)
                {
                    Message message2 = this.handler.obtainMessage();
                    message2.arg1 = 1;
                    this.handler.sendMessage(message2);
                    return;
                }
            }
            if ((this.activity.requestFlags & 0x2) == 2)
            {
                Message message3 = this.handler.obtainMessage();
                message3.arg1 = 4;
                this.handler.sendMessage(message3);
                try
                {
                    String add = printer.requestPrinterId();
                    PrinterStatusActivity.sendData(this.activity, add);

                    printer.handleResponse(PrinterStatusActivity.readData(this.activity));
                    this.activity.printerIdentity = printer.getDeviceInfo();
                    String identity = null;
                    // A null or empty identity falls back to the unknown-identity string.
                    if ((this.activity.printerIdentity == null) || (this.activity.printerIdentity.length() == 0))
                    {
                        identity = this.activity.getString(R.string.printer_identity_unknown);
                    }
                    else
                    {
                        identity = this.activity.printerIdentity;
                    }
                    output = (output == null ? "" : output + "\n") + this.activity.getString(R.string.printer_identity_header) + "\n" + identity;
                }
                catch (Exception e)
                {
                    Message message4 = this.handler.obtainMessage();
                    message4.arg1 = 1;
                    this.handler.sendMessage(message4);
                    return;
                }
            }
            Message message5 = this.handler.obtainMessage();
            message5.arg1 = 2;
            message5.obj = output;
            // setPrintStateDone runs before code 2 is posted to the handler.
            PrinterStatusActivity.setPrintStateDone(this.activity);
            this.handler.sendMessage(message5);
        }
    }
}
