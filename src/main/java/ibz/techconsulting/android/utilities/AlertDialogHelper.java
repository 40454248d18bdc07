/*
 * Shows a simple alert with a message, an optional title and an error icon, wiring its OK button
 * to a listener that only dismisses it.
 */
package ibz.techconsulting.android.utilities;

import android.app.AlertDialog;
import android.content.Context;

import ibz.techconsulting.printer.aps.usb.R;

public final class AlertDialogHelper {
	
	  private int iconResId = R.drawable.ic_alert_error;
	  private String title;

	  private Context context;

	  public AlertDialogHelper(Context cont,String titl){
		  title = titl;
	    context = cont;
	  }
	  
	  /**
	   * A new dialog is built and shown on each call, so repeated calls stack separate dialogs.
	   */
	  public final void show(String msg){
	    AlertDialog.Builder b = new AlertDialog.Builder(context);

	    b.setMessage(msg);
	    if (! title.isEmpty()) b.setTitle(title);
	    if (iconResId != 0) b.setIcon(iconResId);

	    // Cancelable, so the back button also closes the dialog.
	    b.setCancelable(true);
	    b.setPositiveButton(android.R.string.ok, new AlertClickListener(this));
	    
	    AlertDialog d = b.create();
	    d.show();
	  }
}
