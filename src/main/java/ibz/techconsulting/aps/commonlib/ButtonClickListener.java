/*
 * Handles taps on the three dialog buttons of UsbConnectionActivity, reading and setting that
 * activity's package-visible fields. OK and Ignore both close the activity. Send reads the
 * description and email inputs. If both are filled, it builds an HTML report with the device
 * listing from a new helper. If either is empty, it shows an alert instead.
 */
package ibz.techconsulting.aps.commonlib;

import android.util.Log;
import android.view.View;

import ibz.techconsulting.android.usb.UsbDeviceHelper;
import ibz.techconsulting.android.utilities.AlertDialogHelper;
import ibz.techconsulting.printer.aps.usb.R;

final class ButtonClickListener implements View.OnClickListener {

    final UsbConnectionActivity activity;

    ButtonClickListener(UsbConnectionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Dispatches on the view id, so one instance can serve all three buttons; any other id
        // falls to default and does nothing.
        switch (v.getId()) {
            case R.id.usb_print_ok:
                if(UsbConnectionActivity.DEBUG) Log.i(UsbConnectionActivity.TAG, "mDialogButtonsListener: pressed ok");
                activity.finish();
                break;
            case R.id.usb_print_ignore:
                if(UsbConnectionActivity.DEBUG) Log.i(UsbConnectionActivity.TAG, "mDialogButtonsListener: pressed ignore");
                activity.finish();
                break;
            case R.id.usb_print_send:
                if(UsbConnectionActivity.DEBUG) Log.i(UsbConnectionActivity.TAG, "mDialogButtonsListener: pressed send");
                String description = activity.descriptionInput.getText().toString();
                String email = activity.emailInput.getText().toString();

                // Both inputs must be non-empty; text of only spaces still passes, since isEmpty
                // checks length alone.
                if (!description.isEmpty() && !email.isEmpty()) {
                    String bodyLarge = "<h1>USB Auto-Sense Device Monitor</h1>Device description: <b>" + description + "</b><br>" +
                            "Sender email: <b><a href=mailto:" + email + ">" + email + "</a></b><p>Created with " + activity.appTitle + "</p>";

                    // A new UsbDeviceHelper replaces the mailer on each Send press.
                    UsbConnectionActivity.setMailer(activity, new UsbDeviceHelper(v.getContext()));
                    // describeDevices is called on the helper just stored, and its text is
                    // appended after the HTML header.
                    String deviceReport = activity.mailer.describeDevices();

                    bodyLarge += deviceReport;
                    break;
                } else {
                    // Either empty field lands here: an alert with the empty-field text under the
                    // attention title, and the activity stays open.
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper(activity.context, activity.getResources().getString(R.string.empty_field));
                    alertDialogHelper.show(activity.getResources().getString(R.string.attention));
                }
                break;
            default:
                break;
        }
    }
}
