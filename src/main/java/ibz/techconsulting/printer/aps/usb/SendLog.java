/*
 * Shows the send_log layout in a window with no title bar that does not close on outside touches;
 * its click handler does nothing.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class SendLog extends Activity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.send_log);
	}
	
    @Override
    public void onClick(View v) {
    }
	
}
