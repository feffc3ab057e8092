/*
 * Stand-in for the phone's USB permission prompt, which Robolectric's UsbManager lacks: every
 * request is answered as a person tapping Allow. The permission is granted and the request's
 * PendingIntent is sent with the device and EXTRA_PERMISSION_GRANTED = true.
 */
package usbstub;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Unlike the real UsbManager, no prompt shows and no one can deny: the PendingIntent is sent
 * before requestPermission returns.
 */
@Implements(UsbManager.class)
public class ShadowUsbPermissionPrompt extends ShadowUsbManager {
    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        grantPermission(device);
        Intent answer = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, answer);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
