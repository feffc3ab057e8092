/*
 * Follows USB devices through three broadcast receivers and keeps one UsbDataBinder for each
 * device granted permission. usbConnection must run first, because it registers all the receivers
 * and builds mPermissionIntent, which the attach receiver uses. A granted permission broadcast
 * creates a binder for the device and stores it in mHashMap. The map is shared by the permission
 * and detach receivers. On detach, the device's binder is destroyed and removed, and MainActivity
 * is restarted in a cleared task. On attach, MainActivity is restarted at once if permission is
 * already held.
 */
package analytic.vietanh.project.com.usbotgusage.broadcast;

import analytic.vietanh.project.com.usbotgusage.MainActivity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class OTGControl {
    int fd;
    /**
     * The action of mPermissionIntent and the filter of mUsbReceiver both use this string; they
     * must match for permission results to arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.bkav.USB_PERMISSION";

    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    private Context context;
    /**
     * Usb device<br>
     * Usb data binder<br>
     */
    private HashMap<UsbDevice, UsbDataBinder> mHashMap = new HashMap<UsbDevice, UsbDataBinder>();
    public OTGControl(Context context){
       this.context =  context;
       mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
    /**
     * Created with the object, but it only receives broadcasts after usbConnection registers it.
     */
    BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //here used action of detach of OTG not for attach
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (usbDevice != null) {
                    UsbDataBinder usbDataBinder = mHashMap.get(usbDevice);
                    if (usbDataBinder != null) {
                        // connection lost
                        usbDataBinder.onDestroy();
                        // Removing the entry after onDestroy means a later detach or grant for the
                        // same device finds no stale binder.
                        mHashMap.remove(usbDevice);
                        Intent i=new Intent(context, MainActivity.class);
                        // NEW_TASK is needed to start an activity from a receiver's context.
                        // CLEAR_TASK and CLEAR_TOP discard the existing task, so MainActivity
                        // starts fresh.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    }
                }
            }
        }
    };
    BroadcastReceiver mUsbAttachReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device is read before the action is checked, but it is only used on the attach
            // branch.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // The result of this request comes back as an ACTION_USB_PERMISSION broadcast to
                // mUsbReceiver, which builds the binder.
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
                //here checking permission for OTG connection
                if(usbManager.hasPermission(usbDevice))
                {
                    // When permission is already held, the activity is restarted right away,
                    // without waiting for the permission broadcast.
                    Intent i=new Intent(context, MainActivity.class);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    context.startActivity(i);
                }else {
                    // This second request uses a PendingIntent with a different action, so its
                    // result does not match mUsbReceiver's filter.
                    usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0,
                                    new Intent("analytic.vietanh.project.com.usbotgusage.ExplorerActivity"),
                                    0));
                }
            }
        }
    };
    /**
     * Registers the attach, detach and permission receivers on the stored context and creates the
     * permission PendingIntent with request code 0 and flags 0.
     */
    public void usbConnection() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(mUsbAttachReceiver, filter);
        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbDetachReceiver, filter);
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(mUsbReceiver, filter);
    }
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver instance itself while the map is updated.
                synchronized (this) {

                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A binder is stored only when permission was granted and the device extra is
                // present. A second grant for the same device closes the earlier binder and
                // replaces it.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                if(device != null){
                if (mHashMap.containsKey(device)) {
                    mHashMap.get(device).onDestroy();
                }
                // The binder is built from the shared UsbManager and the granted device; the map
                // then owns it until detach or a later grant.
                UsbDataBinder usbDataBinder = new UsbDataBinder(mUsbManager, device);
                mHashMap.put(device, usbDataBinder);
                    // fd holds the descriptor of the newest binder's connection, which detach
                    // closes.
                    fd = usbDataBinder.getFileDescriptor();
                                  }
                   }  else {
                        // A denied request only logs; the map and fd stay unchanged.
                        Log.i("usb","permission denied for device " + device);
                   }
              }
            }
        }
    };

}
