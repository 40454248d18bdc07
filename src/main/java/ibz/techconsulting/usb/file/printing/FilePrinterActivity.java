/*
 * Lets the user pick a file through an external file manager and forwards it to PosPrintActivity
 * for printing. onCreate reads an optional list of allowed extensions and opens the picker.
 * onActivityResult checks the returned path against that list and reopens the picker with a toast
 * when it does not match. A path ending in "txt" is read as text, prefixed with printer setup
 * commands and sent as print data; any other accepted path is sent as an image URI. Every
 * cancelled or empty result finishes the activity.
 */
package ibz.techconsulting.usb.file.printing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import ibz.techconsulting.aps.printer.api.PrinterCommands;
import ibz.techconsulting.printer.aps.usb.PosPrintActivity;
import ibz.techconsulting.printer.aps.usb.R;

/**
 * Print file selected by user.<br>
 */
public class FilePrinterActivity extends Activity {

    /**
     * Semicolon-separated suffixes such as "txt;png", taken from the launching intent; null
     * accepts every file.
     */
    private String allowedExtensions;

    /**
     * Create intent to pick up a file
     */
    private void openFilePicker() {
        // Uses the OpenIntents pick-file action, so a file manager that handles it must be
        // installed; request code 1 is the one onActivityResult matches.
        Intent i = new Intent("org.openintents.action.PICK_FILE");

        i.putExtra("org.openintents.extra.TITLE", getString(R.string.filemanager_open_title));
        i.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.filemanager_open_button));

        try {
            startActivityForResult(i, 1);
        } catch (ActivityNotFoundException e) {
            // Without a handler the activity only shows a toast and stays open with nothing else
            // to do.
            Toast.makeText(this, R.string.no_filemanager_installed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Depend request...
        switch (requestCode)
        {
            // 1. ...on file picker.
            case 1:
                // picked by user
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // obtain the filename
                    Uri fileUri = data.getData();

                    if (fileUri != null) {
                        String filePath = fileUri.getPath();

                        if (filePath != null) {
                            Boolean validExtension = true;

                            // Filter files by extension if applicable
                            if (allowedExtensions!=null){
                                String[] splittedAllowedExtensions = allowedExtensions.split(";");

                                validExtension = false;

                                for (String ext : splittedAllowedExtensions){
                                    // Matching is a case-insensitive suffix test on the whole
                                    // path; for example, "/sdcard/Notes.TXT" matches "txt".
                                    if (filePath.toLowerCase().endsWith(ext.toLowerCase())){
                                        validExtension = true;

                                        break;
                                    }
                                }
                            }

                            // Valid file ?.
                            if (validExtension){
                                // Launch printer.
                                // build print data
                                PrinterCommands prc = new PrinterCommands(1);
                                String print = "";

                                Intent intent;

                                intent = new Intent(this, PosPrintActivity.class);
                                intent.setAction(android.content.Intent.ACTION_SEND);

                                // ESC @: initialize printer
                                print += String.valueOf(Character.toChars(0x1B));
                                print += String.valueOf(Character.toChars(0x40));
                                // The status request is only ever sent with the text payload; the
                                // image branch below never puts this string in the intent.
                                print += prc.requestPrinterStatus();

                                FileContentReader reader = null;

                                // Only paths ending in "txt" get a reader; every other accepted
                                // file, whatever its type, falls through to the image branch.
                                if (filePath.toLowerCase().endsWith("txt"))
                                    reader = new TextFileReader();

                                if (reader != null) {
                                    // Use serialized bytes
                                    print += reader.readText(filePath);

                                    intent.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_DATA");
                                    intent.setType("text/*");

                                    intent.putExtra("ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA", print);
                                    intent.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
                                }
                                else
                                {
                                    // Use compressed image
                                    String path;

                                    path = "file://" + filePath;

                                    intent.addCategory("aps.printer.usb.driver.category.INTENT_CATEGORY_PRINT_IMAGE");
                                    intent.setDataAndType(Uri.parse(path), "image/*");

                                    intent.putExtra("ibz.techconsulting.usbposprinterdriver.INTENT_EXTRA_PRINTING_PROTOCOL", 1);
                                }

                                startActivity(intent);
                                // The activity finishes right after handing off, so each launch
                                // prints one file.
                                finish();
                            } // if
                            else {
                                String message = getString(R.string.filemanager_invalid_extension);
                                message += "\n";
                                message += getString(R.string.filemanager_invalid_extension2);
                                message += " ";
                                message += allowedExtensions;

                                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                                // Open file picker dialog again
                                openFilePicker();
                            } //else
                        } //if
                        else finish();
                    } //if
                    else finish();
                } //if
                else finish();
                break; //case 1
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;

        intent = getIntent();
        allowedExtensions = intent.getStringExtra("allowedExtensions");

        openFilePicker();
    }
}
