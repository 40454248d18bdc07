/*
 * Runs on the handler's thread and turns StatusQueryThread's messages, chosen by arg1, into UI
 * steps: 3 and 4 change the progress dialog text, 1 ends the activity as failed and 2 ends it as
 * succeeded.
 */
package ibz.techconsulting.printer.aps.usb;

import android.os.Handler;
import android.os.Message;

/**
 * Class used for showing a progress dialog and inform the user there was an error
 */
final class StatusHandler extends Handler
{
    final PrinterStatusActivity activity;

    StatusHandler(PrinterStatusActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // info stays null when the message carries no obj, as with the failure messages from the
        // query thread.
        String info = null;
        if (msg.obj != null)
            info = msg.obj.toString();

        switch (msg.arg1)
        {
            case 1:
                // The printer connection is disconnected only when the activity is not using a
                // socket. Setting worker.mode to 0 gives the value for which StatusQueryThread.run
                // does nothing.
                if (!this.activity.useSocket)
                    this.activity.printerConnection.disconnect();
                this.activity.worker.mode = 0;
                // The result dialog is shown only when silent is nonzero. finishWithResult then
                // reports false here and true in case 2.
                if (this.activity.silent != 0)
                    PrinterStatusActivity.showResult(this.activity, this.activity.printState, info);

                this.activity.finishWithResult(false);
                this.activity.finish();
                break;
            case 2:
                if (!this.activity.useSocket)
                    this.activity.printerConnection.disconnect();
                this.activity.worker.mode = 0;
                if (this.activity.silent != 0)
                    PrinterStatusActivity.showResult(this.activity, this.activity.printState, info);

                this.activity.finishWithResult(true);
                this.activity.finish();
                break;
            case 3:
                this.activity.progressDialog.setMessage(this.activity.getString(R.string.notice_getting_status));
                break;
            case 4:
                this.activity.progressDialog.setMessage(this.activity.getString(R.string.notice_getting_identity));
                break;
        }
    }
}
