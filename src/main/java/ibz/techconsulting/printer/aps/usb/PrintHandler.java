package ibz.techconsulting.printer.aps.usb;

import android.os.Handler;
import android.os.Message;

/**
 * Class used for showing a progress dialog and inform the user there was an error
 * @see     PrintJobThread
 */
final class PrintHandler extends Handler
{
    final PosPrintActivity activity;

    PrintHandler(PosPrintActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // arg1 codes come from PrintJobThread: 2 converting, 3 printing image, 5 printing text, 6
        // error, 7 done. Any other value is ignored.
        switch (msg.arg1)
        {
            // Codes 6 and 7 act the same way. The result reported is the one the message carries
            // in arg2, 0 (nothing shown) when the sender gave none.
            case 6:
                if (!this.activity.networkMode)
                    this.activity.usbConnection.disconnect();

                this.activity.printThread.mode = 0;
                PosPrintActivity.showPrintResult(this.activity, msg.arg2);
                this.activity.finish();
            break;
            case 7:
                if (!this.activity.networkMode)
                    this.activity.usbConnection.disconnect();

                this.activity.printThread.mode = 0;
                PosPrintActivity.showPrintResult(this.activity, msg.arg2);
                this.activity.finish();
            break;
            case 2:
                this.activity.progressDialog.setMessage(this.activity.getString(R.string.notice_converting_image));
            break;
            case 3:
                this.activity.progressDialog.setMessage(this.activity.getString(R.string.notice_printing_image));
            break;
            case 5:
                this.activity.progressDialog.setMessage(this.activity.getString(R.string.notice_printing_text));
            break;
        }
    }
}
