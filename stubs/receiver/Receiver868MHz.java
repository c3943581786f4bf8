// Stand-in for the 868 MHz BLE receiver (a device), on Robolectric's Bluetooth shadows. It offers
// its serial service and characteristic to the app's GATT connection and connects it, notifies
// frames built from the values it is given, reassembles the frames the app writes, and answers the
// read and write pairing requests.
package receiver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import belvabex.he.remote868MHz.BluetoothLeService;
import belvabex.he.remote868MHz.Model.EnSerialByteOrder;
import belvabex.he.remote868MHz.Model.ParserMessage;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.Model.TXPacketUtil;

public class Receiver868MHz {
    private static final int MSG_LOCATION = 0x01, MSG_NO_MOVING = 0x04, MSG_LOCATION_V2 = 0x08,
            MSG_READ_PAIRING = 0x09, MSG_WRITE_PAIRING = 0x0A;
    private static final int PAIRING_LEN = 18;

    public final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattCallback appCallback;
    private byte[] pairingBytes;
    private int notifyChunkSize = 20;
    private final ParserMessage parser = new ParserMessage();
    private final List<byte[]> writtenChunks = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> receivedFrames = Collections.synchronizedList(new ArrayList<>());

    public Receiver868MHz(String address, String name, byte[] pairingBytes) {
        this.pairingBytes = pairingBytes.clone();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onAppConnects);
    }

    private void onAppConnects(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_RECEIVER_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(BluetoothLeService.UUID_RECEIVER_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        appCallback = shadowGatt.getGattCallback();
        // Sees each write before the app's callback does.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                onAppWrote(shadowGatt.getLatestWrittenBytes());
                appCallback.onCharacteristicWrite(g, c, status);
            }
        });
        gatt.connect();
    }

    /** Lets the app's scan find this receiver. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /** The size of the chunks in which frames are notified to the app. */
    public void setNotifyChunkSize(int size) {
        notifyChunkSize = size;
    }

    public void sendLocation(int pet, float lat, float lon, int sats, int fix) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(TXPacketUtil.float_To_ByteArray(lat, EnSerialByteOrder.Little_Endian));
        data.writeBytes(TXPacketUtil.float_To_ByteArray(lon, EnSerialByteOrder.Little_Endian));
        data.write(sats);
        data.write(fix);
        notifyFrame(frame(MSG_LOCATION, pet, data.toByteArray()));
    }

    public void sendLocationV2(int pet, float lat, float lon, int sats, int fix, float altitude, float speed,
                               float course, int tilt, int batteryAdc) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (float f : new float[]{lat, lon})
            data.writeBytes(TXPacketUtil.float_To_ByteArray(f, EnSerialByteOrder.Little_Endian));
        data.write(sats);
        data.write(fix);
        for (float f : new float[]{altitude, speed, course})
            data.writeBytes(TXPacketUtil.float_To_ByteArray(f, EnSerialByteOrder.Little_Endian));
        data.write(tilt);
        data.write(batteryAdc);
        notifyFrame(frame(MSG_LOCATION_V2, pet, data.toByteArray()));
    }

    public void sendNoMovement(int pet, int status) {
        notifyFrame(frame(MSG_NO_MOVING, pet, new byte[]{(byte) status}));
    }

    /** [0] message id, [1] pet or address, [2] data length, the data, then the checksum. */
    public static byte[] frame(int msgId, int petOrAddress, byte[] data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) msgId;
        frame[1] = (byte) petOrAddress;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        frame[frame.length - 1] = TXPacketUtil.getCheckSum(frame, 0, frame.length - 2);
        return frame;
    }

    /** Notifies a frame between the start and end markers, in chunks. */
    public void notifyFrame(byte[] frame) {
        byte[] bytes = TXPacketGenerator.getPacketWithEncapsulation(frame);
        for (int i = 0; i < bytes.length; i += notifyChunkSize) {
            byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + notifyChunkSize));
            appCallback.onCharacteristicChanged(gatt, characteristic, chunk);
        }
    }

    private synchronized void onAppWrote(byte[] chunk) {
        writtenChunks.add(chunk);
        for (byte b : chunk) {
            ParserMessage.DetectorState state = parser.Detect(b);
            if (state.bDetectState) {
                receivedFrames.add(state.retbytes);
                answer(state.retbytes);
            }
        }
    }

    private void answer(byte[] request) {
        int msgId = request[0] & 0xFF;
        if (msgId == MSG_READ_PAIRING) {
            notifyFrame(frame(MSG_READ_PAIRING, request[1], pairingBytes));
        } else if (msgId == MSG_WRITE_PAIRING && request.length == PAIRING_LEN + 4) {
            pairingBytes = Arrays.copyOfRange(request, 3, 3 + PAIRING_LEN);
            notifyFrame(frame(MSG_WRITE_PAIRING, request[1], new byte[0]));
        }
    }

    /** The frames the app wrote, reassembled from its chunks, oldest first. */
    public List<byte[]> getReceivedFrames() {
        synchronized (receivedFrames) {
            return new ArrayList<>(receivedFrames);
        }
    }

    /** The chunks as the app wrote them. */
    public List<byte[]> getWrittenChunks() {
        synchronized (writtenChunks) {
            return new ArrayList<>(writtenChunks);
        }
    }

    public byte[] getPairingBytes() {
        return pairingBytes.clone();
    }
}
