/*
 * Stand-in for a USB stick on the phone's OTG port (a device: a plain stand-in). Its storage is a
 * FAT32 image file made with Debian's mkfs.fat and filled with mcopy; ShadowUsbStickConnection
 * answers the app's SCSI commands from that file. Plugging it in and out does what the phone does.
 */
package usbstub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * makeImage runs the mkfs.fat and mcopy tools, which must be on the PATH. plugIn stores the image
 * in the static field that every ShadowUsbStickConnection reads, so only one stick's storage is
 * served at a time.
 */
public class UsbStick {
    /** The image of the stick that is plugged in. */
    static File image;

    /** Makes a 40 MB FAT32 image holding the folder's files and folders. */
    public static File makeImage(File folder, File image) throws IOException, InterruptedException {
        image.delete();
        run("mkfs.fat", "-C", "-F", "32", "--mbr=y", image.getPath(), "40960");
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            List<String> command = new ArrayList<>(List.of("mcopy", "-s", "-i", image.getPath()));
            for (File file : files) {
                command.add(file.getPath());
            }
            command.add("::");
            run(command.toArray(new String[0]));
        }
        return image;
    }

    static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + output);
        }
    }

    /**
     * Plugs the stick in: a device with one mass-storage interface (bulk-only SCSI) joins the
     * UsbManager, without permission, and ACTION_USB_DEVICE_ATTACHED is sent.
     */
    public static UsbDevice plugIn(Context context, File image) {
        UsbStick.image = image;
        UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        storage.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "stick", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {storage});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0,
                "Stand-in", "USB stick", "1.0", new UsbConfiguration[] {configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, false);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Pulls the stick out: it leaves the UsbManager and ACTION_USB_DEVICE_DETACHED is sent. */
    public static void unplug(Context context, UsbDevice device) {
        // Unlike a real unplug, the image field is left as it is, so a connection opened earlier
        // still reads and writes the image.
        shadowOf(usbManager(context)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static UsbManager usbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
