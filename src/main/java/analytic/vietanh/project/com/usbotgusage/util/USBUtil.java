/*
 * Creates a file or folder under a given UsbFile directory, returning false instead of throwing
 * when the IOException is caught and its stack trace printed.
 */
package analytic.vietanh.project.com.usbotgusage.util;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.IOException;

public class USBUtil {
    public static boolean createFile(UsbFile root, String fileName) {
        boolean isCreated = false;
        try {
            // The returned UsbFile is discarded, so callers only learn whether creation succeeded.
            root.createFile(fileName);
            isCreated = true;
        } catch (IOException e) {
            e.printStackTrace();
            isCreated = false;
        }
        return isCreated;
    }

    public static boolean createFolder(UsbFile root, String fileName) {
        boolean isCreated = false;
        try {
            // Same pattern as createFile, but calls createDirectory.
            root.createDirectory(fileName);
            isCreated = true;
        } catch (IOException e) {
            e.printStackTrace();
            isCreated = false;
        }
        return isCreated;
    }
}
