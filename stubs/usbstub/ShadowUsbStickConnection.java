/*
 * Stand-in for the USB stick's side of a connection (a device: a plain stand-in). It answers the
 * SCSI bulk-only commands that libaums sends (INQUIRY, TEST UNIT READY, READ CAPACITY(10), READ(10),
 * WRITE(10)) from the image of UsbStick, in 512-byte blocks: reads come from the image and writes go
 * into it. Robolectric's own shadow still answers claimInterface and the rest.
 */
package usbstub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Unlike a real stick, every answer is queued the moment its command arrives. Commands other than
 * the five named ones fail with status 1, and a WRITE(10) takes all following outgoing transfers
 * as data until its byte count is used up.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbStickConnection extends ShadowUsbDeviceConnection {
    private static final int BLOCK = 512;
    private static final int CBW_SIGNATURE = 0x43425355;
    private static final int CSW_SIGNATURE = 0x53425355;

    /** What the stick has to send, one transfer each: data, then the status wrapper. */
    private final ArrayDeque<ByteBuffer> toHost = new ArrayDeque<>();
    private int tag;
    private long writePosition;
    private int writeRemaining;

    @Implementation
    @Override
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                ByteBuffer next = toHost.peek();
                // The timeout is ignored: an empty queue gives -1 at once, where the real
                // bulkTransfer waits up to timeout milliseconds for the device.
                if (next == null) {
                    return -1;
                }
                int count = Math.min(length, next.remaining());
                next.get(buffer, offset, count);
                if (!next.hasRemaining()) {
                    toHost.poll();
                }
                return count;
            }
            if (writeRemaining > 0) {
                try (RandomAccessFile image = new RandomAccessFile(UsbStick.image, "rw")) {
                    image.seek(writePosition);
                    image.write(buffer, offset, length);
                }
                writePosition += length;
                writeRemaining -= length;
                if (writeRemaining <= 0) {
                    status(0);
                }
                return length;
            }
            command(ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN));
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    private void command(ByteBuffer cbw) throws IOException {
        if (cbw.getInt(0) != CBW_SIGNATURE) {
            throw new IOException("not a command block wrapper");
        }
        tag = cbw.getInt(4);
        int transferLength = cbw.getInt(8);
        cbw.order(ByteOrder.BIG_ENDIAN);
        long address = (cbw.getInt(17) & 0xffffffffL) * BLOCK;
        switch (cbw.get(15)) {
            case 0x12: // INQUIRY: a removable direct-access device
                byte[] inquiry = new byte[Math.min(36, transferLength)];
                inquiry[1] = (byte) 0x80;
                toHost.add(ByteBuffer.wrap(inquiry));
                status(0);
                break;
            case 0x00: // TEST UNIT READY
                status(0);
                break;
            case 0x25: // READ CAPACITY(10): the last block's address and the block length
                long blocks = UsbStick.image.length() / BLOCK;
                toHost.add(ByteBuffer.allocate(8).putInt((int) blocks - 1).putInt(BLOCK).flip());
                status(0);
                break;
            case 0x28: // READ(10)
                byte[] data = new byte[(cbw.getShort(22) & 0xffff) * BLOCK];
                try (RandomAccessFile image = new RandomAccessFile(UsbStick.image, "r")) {
                    image.seek(address);
                    image.readFully(data);
                }
                toHost.add(ByteBuffer.wrap(data));
                status(0);
                break;
            case 0x2a: // WRITE(10): the data follows in the next transfers
                writePosition = address;
                writeRemaining = transferLength;
                break;
            default:
                status(1);
        }
    }

    /** Queues the command status wrapper: 0 passed, 1 failed. */
    private void status(int status) {
        ByteBuffer csw = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        csw.putInt(CSW_SIGNATURE).putInt(tag).putInt(0).put((byte) status).flip();
        toHost.add(csw);
    }
}
