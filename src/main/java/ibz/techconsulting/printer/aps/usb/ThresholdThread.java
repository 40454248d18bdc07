/*
 * Converts the original bitmap into a two-tone preview by luminance, one row at a time. After each
 * row it posts the pixel count done so far to the handler, so the UI thread can track progress.
 * Clearing the running flag stops the thread between pixels.
 */
package ibz.techconsulting.printer.aps.usb;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class ThresholdThread extends Thread {
	final ImageConversionSettingActivity activity;
	
	int running;
	int pixelsDone;
	Handler handler;
	
	ThresholdThread(ImageConversionSettingActivity context, Handler handler) {
		this.activity = context;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		this.running = 1;
		// A full pass starts again while running stays 1; ProgressHandler sets it to 0 once it
		// sees the final count.
		while(this.running == 1) {
			this.pixelsDone = 0;
			for(int y = 0; y < this.activity.printerConfig.bmpHeight; ++y) {
				for(int x = 0; x < this.activity.printerConfig.bmpWidth; ++x) {
					if(this.running != 1) {
						return;
					}
					
					int pixel = this.activity.originalBitmap.getPixel(x, y);
					int r = Color.red(pixel);
					int g = Color.green(pixel);
					int b = Color.blue(pixel);
					
					// Weighted luminance: pure red (255, 0, 0) gives 76, so with a threshold of
					// 128 that pixel turns dark gray.
					int br = (int)(r * 0.3 + g * 0.59 + b * 0.11);
					
					if(br < activity.printerConfig.bmpThreshold) {
						this.activity.previewBitmap.setPixel(x, y, Color.DKGRAY);
					} else {
						this.activity.previewBitmap.setPixel(x, y, Color.LTGRAY);
					}
				}
				
				this.pixelsDone = (y + 1) * this.activity.printerConfig.bmpWidth;
				Message msg = this.handler.obtainMessage();
				msg.arg1 = pixelsDone; 
				this.handler.sendMessage(msg);
			}
		}
	}
}
