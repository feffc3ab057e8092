/*
 * Clicks each launcher button and checks the explorer intent and its "STORAGE" extra.
 */
package analytic.vietanh.project.com.usbotgusage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import analytic.vietanh.project.com.usbotgusage.constant.Defind;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensExplorerOnItsStorage() {
        // setupActivity runs onCreate, so OTGControl's usbConnection also runs here.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.btnInternalStorage).performClick();
        // getNextStartedActivity removes the intent it returns, so the second click's intent comes
        // next.
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), internal.getComponent().getClassName());
        // getIntExtra gives 0 when the extra is absent.
        assertEquals(Defind.INTERNAL_STORAGE, internal.getIntExtra("STORAGE", 0));

        activity.findViewById(R.id.btnUsbOtg).performClick();
        Intent usb = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), usb.getComponent().getClassName());
        assertEquals(Defind.USBOTG_STORAGE, usb.getIntExtra("STORAGE", 0));
    }
}
