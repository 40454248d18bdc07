package ibz.techconsulting.usb.file.printing;

/**
 * File content reader interface.
 */
public interface FileContentReader {
    /**
     * Return file content as a string.
     * @param fileName File to read.
     */
    String readText(String fileName);
}
