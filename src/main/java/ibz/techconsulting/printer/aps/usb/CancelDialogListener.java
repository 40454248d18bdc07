package ibz.techconsulting.printer.aps.usb;

import android.content.DialogInterface;

/**
 * Class used for cancelling the dialog when its button is clicked
 */
final class CancelDialogListener implements DialogInterface.OnClickListener
{
    final PrinterStatusActivity activity;

    CancelDialogListener(PrinterStatusActivity activity)
    {
        this.activity = activity;
    }

    /**
     * This only cancels the dialog; the stored activity is not used here.
     */
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.cancel();
    }
}
