/*
 * Queries a printer in the background and reports to a Handler through arg1: 3 and 4 announce the
 * status and identity steps, 1 a failure, and 2 completion with the collected text in obj. Each
 * step sends a request built by PrinterCommands with sendData, reads the reply with readData,
 * parses it with handleResponse and stores the result on the activity. The thread does work only
 * when mode is 1, which the handler resets to 0 when it ends the activity.
 */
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
            // output stays null when neither request bit is set, and the done message then carries
            // a null obj.
            String output = null;
            // One PrinterCommands object serves both requests, and each handleResponse call parses
            // the reply to the request just sent.
            PrinterCommands printer = new PrinterCommands(this.activity.protocol);
            if ((this.activity.requestFlags & 0x1) == 1)
            {
                Message gettingStatus = this.handler.obtainMessage();
                gettingStatus.arg1 = 3;
                this.handler.sendMessage(gettingStatus);
                // A failed query sends 1 and ends the run, so 2 is not sent after it.
                try
                {
                    String statusRequest = printer.requestPaperStatus();
                    PrinterStatusActivity.sendData(this.activity, statusRequest);

                    // readData must follow sendData so that the reply read belongs to this paper
                    // status request.
                    printer.handleResponse(PrinterStatusActivity.readData(this.activity));
                    this.activity.printerStatus = printer.getPaperStatus();
                    output = this.activity.getString(R.string.printer_status_header) + "\n" + this.activity.describeStatus(this.activity.printerStatus);
                }
                catch (Exception ex)
                {
                    Message failed = this.handler.obtainMessage();
                    failed.arg1 = 1;
                    this.handler.sendMessage(failed);
                    return;
                }
            }
            if ((this.activity.requestFlags & 0x2) == 2)
            {
                Message gettingIdentity = this.handler.obtainMessage();
                gettingIdentity.arg1 = 4;
                this.handler.sendMessage(gettingIdentity);
                try
                {
                    String identityRequest = printer.requestPrinterId();
                    PrinterStatusActivity.sendData(this.activity, identityRequest);

                    printer.handleResponse(PrinterStatusActivity.readData(this.activity));
                    this.activity.printerIdentity = printer.getDeviceInfo();
                    String identity = null;
                    // A null or empty identity is shown as the printer_identity_unknown text
                    // instead.
                    if ((this.activity.printerIdentity == null) || (this.activity.printerIdentity.length() == 0))
                    {
                        identity = this.activity.getString(R.string.printer_identity_unknown);
                    }
                    else
                    {
                        identity = this.activity.printerIdentity;
                    }
                    // When output already holds status text, a newline separates it from the
                    // identity part. For example, output "S" and identity "X" give "S", a newline,
                    // the identity header, a newline, then "X".
                    output = (output == null ? "" : output + "\n") + this.activity.getString(R.string.printer_identity_header) + "\n" + identity;
                }
                catch (Exception e)
                {
                    Message failed = this.handler.obtainMessage();
                    failed.arg1 = 1;
                    this.handler.sendMessage(failed);
                    return;
                }
            }
            Message done = this.handler.obtainMessage();
            done.arg1 = 2;
            done.obj = output;
            // setPrintStateDone runs before code 2 is posted to the handler.
            PrinterStatusActivity.setPrintStateDone(this.activity);
            this.handler.sendMessage(done);
        }
    }
}
