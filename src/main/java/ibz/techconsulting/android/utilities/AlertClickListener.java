/*
 * Click handler for the alert's OK button; it does nothing itself, so the dialog simply closes
 * through the button's default dismissal.
 */
package ibz.techconsulting.android.utilities;

import android.content.DialogInterface;

final class AlertClickListener implements DialogInterface.OnClickListener {

	final AlertDialogHelper owner;
	
	AlertClickListener(AlertDialogHelper owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which){ 
    // ok button clicked
  }
}
