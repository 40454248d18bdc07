/*
 * Edits the printing settings shared with the browser and preview screens. onCreate fills a
 * character set spinner and three number fields from the stored values. Picking a spinner item
 * only records its position in charSet and shows a toast. Nothing is stored until Save is pressed,
 * when onClick writes the character set position, tab spacing, feed lines and page width and then
 * closes the activity.
 */
package ibz.techconsulting.usb.browser.printing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ibz.techconsulting.printer.aps.usb.R;

/**
 * Printing setup dialog.
 */
public class SetupDialogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Button saveButton;
    Context context = null;
    Spinner charsetSpinner;
    private EditText tabsInput;
    private EditText linesInput;
    private EditText pageWidthInput;

    SharedPreferences preferences;

    private PrintingPreferences printingPreferences;
    /**
     * Holds a spinner position, not a character set code; it starts from CharacterSet and is
     * updated by onItemSelected.
     */
    private int charSet = 0;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonSetupSave) {
            String rawLines;
            String rawSpaces;
            String rawPageWidth;

            int lines;
            int tabs;
            int pageWidth;

            // Keys are written one at a time in this order, so an exception while parsing a later
            // field leaves the earlier keys already written.
            printingPreferences.writeInt("CharacterSet", charSet);

            // The leading "0" makes an empty field parse as 0: "" becomes "0", and "12" becomes
            // "012", which is 12. Text with a sign or other non-digits, or a value beyond int
            // range, makes Integer.valueOf throw NumberFormatException.
            rawSpaces = "0" + tabsInput.getText().toString();
            tabs = Integer.valueOf(rawSpaces);
            printingPreferences.writeInt("TabSpacing", tabs);

            rawLines = "0" + linesInput.getText().toString();
            lines = Integer.valueOf(rawLines);
            printingPreferences.writeInt("FeedLines", lines);

            rawPageWidth = "0" + pageWidthInput.getText().toString();
            pageWidth = Integer.valueOf(rawPageWidth);
            printingPreferences.writeInt("PageWidth", pageWidth);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int value;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup);

        context = this;

        preferences = getSharedPreferences("PrintingWeb", MODE_MULTI_PROCESS);
        printingPreferences = new PrintingPreferences(preferences);
        printingPreferences.loadSettings();

        // Prepare character set spinner
        charsetSpinner = (Spinner) findViewById(R.id.spinnerLanguage);

        // The stored value is used directly as a spinner index, so it must stay within the number
        // of spinner entries.
        charSet = printingPreferences.readInt("CharacterSet", 0);

        // Use charset from preferences
        charsetSpinner.setSelection(charSet, true);

        charsetSpinner.setOnItemSelectedListener(this);

        // Prepare tab spacing editor
        tabsInput = (EditText) findViewById(R.id.editTextTabs);
        value = printingPreferences.readInt("TabSpacing", 5);

        tabsInput.setText(String.valueOf(value));

        // Prepare feed lines editor
        linesInput = (EditText) findViewById(R.id.editTextLines);

        value = printingPreferences.readInt("FeedLines", 5);

        linesInput.setText(String.valueOf(value));

        // Prepare page width editor
        pageWidthInput = (EditText) findViewById(R.id.editTextPageWidth);

        pageWidthInput.setText(String.valueOf(printingPreferences.getPageWidth()));

        // Prepare buttons
        saveButton = (Button) findViewById(R.id.buttonSetupSave);
        saveButton.setOnClickListener(this);
    }

    /**
     * On item selected listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        String txt = "";

        txt += getString(R.string.spinner_charset_toast);
        txt += parent.getItemAtPosition(position).toString();

        Toast.makeText(parent.getContext(), txt, Toast.LENGTH_SHORT).show();

        // Only recorded here; onClick is what persists it.
        charSet = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Do nothing.
    }
}
