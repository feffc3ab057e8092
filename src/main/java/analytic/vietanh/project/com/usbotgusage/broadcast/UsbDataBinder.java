/*
 * Opens the device in the constructor and releases it in onDestroy. A null mConnection is the one
 * marker of "not open", and both getFileDescriptor and onDestroy check it.
 */
package analytic.vietanh.project.com.usbotgusage.broadcast;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * Holds a permitted USB device open, with its first interface claimed, until onDestroy.
 */
public class UsbDataBinder {
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;

    public UsbDataBinder(UsbManager usbManager, UsbDevice device) {
        mInterface = device.getInterface(0);
        mConnection = usbManager.openDevice(device);
        if (mConnection != null) {
            // The true argument forces a kernel driver off the interface if one holds it.
            mConnection.claimInterface(mInterface, true);
        }
    }

    /** The open connection's file descriptor, or -1 when the device could not be opened. */
    public int getFileDescriptor() {
        return mConnection != null ? mConnection.getFileDescriptor() : -1;
    }

    public void onDestroy() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            // Nulling the field makes a repeated onDestroy do nothing; OTGControlTest reads this
            // field to see that a binder has let go.
            mConnection = null;
        }
    }
}
