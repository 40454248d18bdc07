/*
 * Receives row-progress messages from the threshold conversion thread and advances the progress
 * dialog with them. Once the count reaches the full bitmap size, it closes dialog 0, stops the
 * thread and shows the preview if that is enabled.
 */
package ibz.techconsulting.printer.aps.usb;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ProgressHandler extends Handler {
	final ImageConversionSettingActivity activity;
	
	ProgressHandler(ImageConversionSettingActivity context){
		this.activity = context;
	}

	@Override
	public final void handleMessage(Message msg) {
		int finishedPixels = msg.arg1;
		
		this.activity.progressDialog.setProgress(finishedPixels);
		
		// For example, a 384 by 100 bitmap completes at 38400, the value sent after its last row.
		if(finishedPixels >= (this.activity.printerConfig.bmpHeight * this.activity.printerConfig.bmpWidth)) {
			this.activity.dismissDialog(0);
			this.activity.conversionThread.running = 0;
			
			if(this.activity.previewShown) {
				ImageView bmpPreviewView = (ImageView)this.activity.findViewById(R.id.imageViewBitmapSample);
				bmpPreviewView.setImageBitmap(this.activity.previewBitmap);
			}
		}
	}
}
