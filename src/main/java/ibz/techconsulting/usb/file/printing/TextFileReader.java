/*
 * Returns a file's whole text for FilePrinterActivity's text path, read line by line with the
 * platform default charset.
 */
package ibz.techconsulting.usb.file.printing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Implement file content reader for text format.
 */
public final class TextFileReader implements FileContentReader {

    /**
     * Read file and return content as a string.
     * @param fileName File to read.
     * @return File content as a string.
     */
    @Override
    public final String readText(String fileName) {
        String content = "";

        File file = new File(fileName);
        FileInputStream fin = null;
        BufferedReader br = null;
        String line;

        try {
            fin = new FileInputStream (file);
            br = new BufferedReader(new InputStreamReader(fin));
            line = br.readLine();

            while (line != null) {
                // readLine drops "\n", "\r" or "\r\n" and one "\n" is re-added after each line, so
                // "a\r\nb" becomes "a\nb\n".
                content += line + "\n";
                line = br.readLine();
            }

        } catch (IOException e) {
            // A missing file or read error is only logged; what was read before it is returned,
            // which is empty if the file could not be opened.
            e.printStackTrace();
        }

        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

}
