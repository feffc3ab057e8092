/*
 * Runs OTGControl on its own against UsbStick and inspects its private device-to-binder map by
 * reflection across a plug-in, a repeated plug-in and an unplug. After each event it expects
 * MainActivity to be restarted as a new, cleared task.
 */
package analytic.vietanh.project.com.usbotgusage.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytic.vietanh.project.com.usbotgusage.MainActivity;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import usbstub.UsbStick;

/** Job 9: plugging the stick in, permitting it and pulling it out. */
@RunWith(RobolectricTestRunner.class)
public class OTGControlTest {
    @Test
    public void asksPermissionKeepsTheDeviceOpenAndLetsItGoOnUnplug() {
        Application app = RuntimeEnvironment.getApplication();
        OTGControl control = new OTGControl(app);
        control.usbConnection();
        // This is the live map, read by field name, so renaming mHashMap breaks this test.
        Map<UsbDevice, UsbDataBinder> binders = ReflectionHelpers.getField(control, "mHashMap");

        UsbDevice device = UsbStick.plugIn(app, null);
        // Runs the queued plug and permission handling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSystemService(UsbManager.class).hasPermission(device));
        assertRestarted(shadowOf(app).getNextStartedActivity());
        UsbDataBinder first = binders.get(device);

        // The stick announced and granted again: the earlier binder lets the device go.
        UsbStick.plugIn(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertRestarted(shadowOf(app).getNextStartedActivity());
        // Once a second binder replaces the first, the first must be closed, with its mConnection
        // nulled by onDestroy.
        assertNull(ReflectionHelpers.getField(first, "mConnection"));
        UsbDataBinder binder = binders.get(device);
        assertNotNull(ReflectionHelpers.getField(binder, "mConnection"));

        UsbStick.unplug(app, device);
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugging removes the device's entry as well as closing its binder.
        assertTrue(binders.isEmpty());
        assertNull(ReflectionHelpers.getField(binder, "mConnection"));
        assertRestarted(shadowOf(app).getNextStartedActivity());
    }

    static void assertRestarted(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Only the two task flags are masked in, so any other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
