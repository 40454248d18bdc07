package ibz.techconsulting.printer.aps.usb;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * Appends text to Log.txt under DriverDatabaseHelper.rootDirectory, but only when external storage
 * is mounted read-write. In any other state the text is dropped without notice.
 */
public final class FileLogger {
    public static FileHandler logHandler = null;
    private static String logFileName = "Log";

    static boolean storageAvailable = false;
    static boolean storageWritable = false;

    //Get the storage state (eg. mounted when sdcard inserted)
    static String storageState = Environment.getExternalStorageState();


    /**
     * The storage state and availability flags are read again on every call, but only the
     * MEDIA_MOUNTED check below decides whether anything is written.
     */
    public static void  writeLog(String logText)
    {
        storageState = Environment.getExternalStorageState();
        //If state is either writable or read-only, enable availability
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // We can read and write the media
            storageAvailable = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            // We can only read the media
            storageAvailable = true;
            storageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            storageAvailable = storageWritable = false;
        }
        File file = new File(DriverDatabaseHelper.rootDirectory);

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (!file.exists()) {
                Log.d("Dir created ","Dir created ");
                // If mkdirs fails, the later createNewFile or FileWriter throws IOException. That
                // exception is only printed and never reaches the caller.
                file.mkdirs();
            }
            File logFile = new File(DriverDatabaseHelper.rootDirectory+ File.separator + logFileName +".txt");
            if(!logFile.exists()) {
                try {
                    Log.d("File created ","File created ");
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Append the text, flushing before closing
            try
            {
                // Passing true appends instead of truncating. Each entry ends with CRLF and then a
                // platform newline, so entries are separated by a blank line.
                try (BufferedWriter bre = new BufferedWriter(new FileWriter(logFile,true))) {
                    bre.write(logText+"\r\n");
                    bre.newLine();
                    bre.flush();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
    }
}
