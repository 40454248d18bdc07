package ibz.techconsulting.printer.aps.usb;

import java.io.IOException;

/**
 * Class used for showing an error string when an IOException error is generated
 */
final class IoErrorReporter implements Runnable
{
    final PrinterStatusActivity activity;
    final IOException exception;
    IoErrorReporter(PrinterStatusActivity activity, IOException exception)
    {
        this.activity = activity;
        this.exception = exception;
    }

    /**
     * Shows the IOException message in the error dialog when run. getMessage can return null.
     */
    public final void run()
    {
        PrinterStatusActivity.showIoErrorDialog(this.activity, this.exception.getMessage());
    }
}
