/*
 * Handles clicks on the USB connection activity's buttons, choosing the action by the clicked
 * view's id. Send reads the device description and sender email fields and shows a warning dialog
 * if either is empty. Otherwise it builds an HTML report in a StringBuilder: the summary header
 * first, then the device listing of a new UsbDeviceHelper. Ignore and confirm both just finish the
 * activity.
 */
package ibz.techconsulting.printer.aps.usb;

import android.util.Log;
import android.view.View;
import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.AlertDialogHelper;

/**
 * Listen for buttonclicks, determine origins of messages
 */
final class DialogButtonListener implements View.OnClickListener
{
    final UsbConnectionActivity activity;
    DialogButtonListener(UsbConnectionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.send:
                if (UsbConnectionActivity.debugEnabled)
                    Log.i(UsbConnectionActivity.logTag, "mDialogButtonsListener: pressed send");

                // Both fields are read again on every click, so the check below sees what the user
                // has typed at that moment.
                String deviceDescription = this.activity.deviceDescriptionEdit.getText().toString();
                String senderMail = this.activity.mailEdit.getText().toString();
                // Both fields are mandatory, and one empty field is enough to show the warning and
                // build nothing. Text made only of spaces passes, since only isEmpty is checked.
                if ((deviceDescription.isEmpty()) || (senderMail.isEmpty()))
                {
                    AlertDialogHelper alertDialog = new AlertDialogHelper(this.activity.context, this.activity.getString(R.string.alert_dialog_warning_title));
                    alertDialog.show(this.activity.getString(R.string.alert_dialog_mandatory));
                }
                else
                {
                    // This is the HTML report header. The UsbDeviceHelper output is appended after
                    // it in body.
                    String summary = "<h1>USB Auto-Sense Device Monitor</h1>Device description: <b>" +
                            deviceDescription + "</b><br>" + "Sender email: <b><a href=mailto:" +
                            senderMail + ">" + senderMail + "</a></b><p>"
                            + "Created with " + this.activity.versionString + "</p>";

                    // A new UsbDeviceHelper is created on every send and stored on the activity,
                    // replacing any earlier one.
                    this.activity.helper = new UsbDeviceHelper(v.getContext());
                    // The body holds the summary first, then the describeDevices text of the
                    // helper just created.
                    StringBuilder body = new StringBuilder();
                    body.append(summary);
                    body.append(this.activity.helper.describeDevices());
                }
            break;
            // Ignore and confirm behave the same way and finish the activity; only their debug log
            // lines differ.
            case R.id.ignore:
                if (UsbConnectionActivity.debugEnabled)
                    Log.i(UsbConnectionActivity.logTag, "mDialogButtonsListener: pressed ignore");

                this.activity.finish();
            break;
            case R.id.confirm:
                if (UsbConnectionActivity.debugEnabled)
                    Log.i(UsbConnectionActivity.logTag, "mDialogButtonsListener: pressed ok");

                this.activity.finish();
            break;
        }
    }
}
