/*
 * Receives content shared from other apps, turns it into print requests for PosPrintActivity and
 * then finishes without showing anything. Text comes from EXTRA_TEXT, then the driver's
 * printable-data extra, and last from the first clip URI read in full. A single image URI gets one
 * print-image intent, and multiple images get one intent each. Any exception while starting the
 * print activity is swallowed.
 */
package ibz.techconsulting.printer.aps.usb;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShareActivity extends Activity {

	private void printImage(Uri uri){
		try{
			Intent intent = new Intent(this, PosPrintActivity.class);
			intent.setAction(Intent.ACTION_SEND);
			// The image is passed as the intent data URI rather than as an extra.
			intent.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_IMAGE");
	        intent.setData(uri);
			startActivity(intent);
		}catch(Exception e){
		}
	}

	private void printText(String text){
		try{
			Intent intent = new Intent(this, PosPrintActivity.class);
			intent.setAction(Intent.ACTION_SEND);
			intent.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_TEXT");
	        intent.putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA", text);
	        // Shared text is always sent with protocol 1.
	        intent.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
			startActivity(intent);
		}catch(Exception e){
		}
	}
	
	/**
	 * Reads in 1000-character chunks with the default charset. Any failure returns null, so the
	 * caller prints nothing.
	 */
	private String readUriText(Uri uri) {
		String text = "";
        try (InputStreamReader inputStream = new InputStreamReader(getContentResolver().openInputStream(uri))) {
        	int count = 0;
        	// read returns -1 at end of stream, which ends the loop; a null stream from the
        	// resolver makes the reader constructor throw, so the method returns null.
        	do {
	        	char []buf = new char[1000];
	        	count = inputStream.read(buf, 0, 1000);
	        	if (count > 0) {
	        		text += String.valueOf(buf, 0, count);
	        	}
        	} while (count > 0);
        } catch (Exception e) {
        	text = null;
        }
        return text;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {  
            	String text = intent.getStringExtra(Intent.EXTRA_TEXT); 
            	if (text != null) {
                	printText(text);
                } else if (intent.getType().startsWith("text")){
                	text = intent.getStringExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA");
                	
                	if (text != null) {
                    	printText(text);
                    } else {
                    	// fall back to the first shared content URI
                    	ClipData clip = intent.getClipData();
                    	// Only the first clip item is used; any further items are ignored.
                    	if (clip != null && clip.getItemCount() > 0) {
	                    	Uri uri = clip.getItemAt(0).getUri();
	                    	text = readUriText(uri);
	                    	if (text != null) {
	                        	printText(text);
	                        } 
                    	}
                    }
                }
            } else if (type.startsWith("image/")) {
            	// A share without an EXTRA_STREAM URI prints nothing.
            	Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                	printImage(uri);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) { 
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                	// Each image becomes a separate print intent, started in list order.
                	for (Uri uri: imageUris) {
                    	printImage(uri);
                    }
                }
            }
        }
        // Reached on every path, including unsupported actions or types, so the activity never
        // stays on screen.
        finish();
    }
	
}
