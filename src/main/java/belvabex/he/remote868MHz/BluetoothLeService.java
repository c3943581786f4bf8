/*
 * A started service that holds one GATT connection to the receiver whose address comes in the
 * start intent. Notified bytes go one at a time through a shared ParserMessage, and each complete
 * frame is checked for id, length and checksum. Valid frames are decoded into location,
 * no-movement or pairing events and posted on EventBus, and locations are also stored in
 * PetLocationHistory and the pet log database. Outgoing commands arrive as BleEvent_TxCmdRequest
 * on a background thread and go to TXPacketGenerator.txPacketBLE together with this service. Other
 * screens read the connection flag and device name from static fields without binding.
 */
package belvabex.he.remote868MHz;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import belvabex.he.remote868MHz.BleEvents.BleEvent_Ack_SavePairing;
import belvabex.he.remote868MHz.BleEvents.BleEvent_ConnectionStatus;
import belvabex.he.remote868MHz.BleEvents.BleEvent_LocationMessage;
import belvabex.he.remote868MHz.BleEvents.BleEvent_NoMovementMessage;
import belvabex.he.remote868MHz.BleEvents.BleEvent_PairingInfo;
import belvabex.he.remote868MHz.BleEvents.BleEvent_TxCmdRequest;
import belvabex.he.remote868MHz.Model.BLETrafficStats;
import belvabex.he.remote868MHz.Model.EnSerialByteOrder;
import belvabex.he.remote868MHz.Model.ParserMessage;
import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Model.PetLocationHistory;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.Model.TXPacketUtil;
import belvabex.he.remote868MHz.Model.enMessageIDs_BLEToPhone;
import belvabex.he.remote868MHz.Persistance.PetLogDBAdapter;

/**
 * Keeps the BLE connection to the 868 MHz receiver: frames and parses what it notifies, posts the
 * results on EventBus, and writes each BleEvent_TxCmdRequest to it.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getName();

    /** The receiver's address, in the intent that starts this service. */
    public static final String EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /** The receiver's serial service and its one characteristic (notify and write). */
    public static final UUID UUID_RECEIVER_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RECEIVER_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it is what makes the peripheral actually send notifications.
     */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Static and volatile, so any screen on any thread can read the state through the static
     * getters without a reference to the service; the GATT callback thread and closeGatt write
     * them.
     */
    private static volatile boolean m_Connected = false;
    private static volatile String m_ConnectedDeviceName = "";

    private BluetoothGatt m_Gatt;
    /**
     * Stays null until onServicesDiscovered succeeds, and is cleared again on disconnect;
     * writeToMcuService refuses to write while it is null.
     */
    private BluetoothGattCharacteristic m_Characteristic;
    /**
     * The parser keeps state between calls, so a frame split over several notifications still
     * comes out whole.
     */
    private final ParserMessage m_Parser = new ParserMessage();

    public static boolean getConnectionState() {
        return m_Connected;
    }

    public static String getCurrentConnectedDeviceName() {
        return m_ConnectedDeviceName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; they start the service with startService and
        // talk to it through EventBus and the static getters.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without an address, or with a null intent, keeps the current connection and only
        // makes sure the EventBus subscription exists.
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (address != null) {
            // Closing first means a start with a new address replaces the old connection instead
            // of leaving a second GATT client open.
            closeGatt();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            // autoConnect false asks for a direct connection attempt; the outcome arrives in
            // onConnectionStateChange of m_GattCallback.
            m_Gatt = device.connectGatt(this, false, m_GattCallback);
        }
        // The check keeps a repeated start from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // If the process is killed the service is not recreated, so a new connection needs a new
        // start from the scan screen.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new command requests from arriving while the GATT client is
        // being closed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        closeGatt();
        super.onDestroy();
    }

    private void closeGatt() {
        if (m_Gatt == null)
            return;
        // Drops the link and then frees the client; the fields are cleared afterwards so
        // writeToMcuService throws instead of using a closed client.
        m_Gatt.disconnect();
        m_Gatt.close();
        m_Gatt = null;
        m_Characteristic = null;
        setConnected(false, "");
    }

    private void setConnected(boolean connected, String deviceName) {
        // Only a real change posts BleEvent_ConnectionStatus, so closeGatt after a disconnect
        // callback posts nothing twice; the name is updated every time.
        boolean changed = m_Connected != connected;
        m_Connected = connected;
        m_ConnectedDeviceName = deviceName;
        if (changed)
            EventBus.getDefault().post(new BleEvent_ConnectionStatus(connected));
    }

    private final BluetoothGattCallback m_GattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                String name = gatt.getDevice().getName();
                // Falls back to the MAC address when the device reports no name.
                setConnected(true, name != null ? name : gatt.getDevice().getAddress());
                // The characteristic is only stored once discovery finishes, so writes throw until
                // then.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the characteristic makes writeToMcuService throw at once, until a later
                // discovery stores it again.
                m_Characteristic = null;
                setConnected(false, "");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_RECEIVER_SERVICE);
            // On this or either early return below, m_Characteristic stays null, so the link is
            // reported as connected but nothing can be sent.
            if (service == null) {
                Log.e(TAG, "The receiver's service was not found");
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_RECEIVER_CHARACTERISTIC);
            // Enabling notification locally only tells Android to deliver them; the descriptor
            // write below asks the receiver to send them.
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                Log.e(TAG, "Could not enable notifications on the receiver's characteristic");
                return;
            }
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
            if (cccd != null)
                gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Stored last, so writes are only accepted once notifications are set up.
            m_Characteristic = characteristic;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Android 13 and later pass the value as an argument.
            onBytesReceived(value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Called instead of the three-argument form before Android 13.
            onBytesReceived(characteristic.getValue());
        }
    };

    /**
     * One notification may hold part of a frame or several frames; each frame is handed on as soon
     * as the parser completes it. synchronized keeps notifications from feeding the parser's
     * shared state at the same time.
     */
    private synchronized void onBytesReceived(byte[] bytes) {
        for (byte b : bytes) {
            ParserMessage.DetectorState state = m_Parser.Detect(b);
            if (state.bDetectState)
                onFrameReceived(state.retbytes);
        }
    }

    /**
     * A frame is [0] message id, [1] pet number or device address, [2] data length, the data, and
     * a checksum of all the bytes before it.
     */
    private void onFrameReceived(byte[] frame) {
        // Masking with 0xFF turns the signed byte into 0 to 255, so ids above 127 map correctly;
        // e.g. byte -2 becomes 254.
        enMessageIDs_BLEToPhone msgId = enMessageIDs_BLEToPhone.fromInteger(frame[0] & 0xFF);
        if (msgId == null) {
            Log.e(TAG, "Unknown message id " + (frame[0] & 0xFF) + ", frame dropped");
            return;
        }
        // Each id has one fixed frame length, so a short or overlong frame is dropped before any
        // field is read at a fixed offset.
        if (frame.length != enMessageIDs_BLEToPhone.getMsgLen(msgId)) {
            Log.e(TAG, "Wrong length " + frame.length + " for " + msgId + ", frame dropped");
            return;
        }
        // Checked after the length test, so the checksum position is the one expected for this id.
        if (frame[frame.length - 1] != TXPacketUtil.getCheckSum(frame, 0, frame.length - 2)) {
            Log.e(TAG, "Bad checksum for " + msgId + ", frame dropped");
            return;
        }
        // Only frames that passed every check are counted.
        BLETrafficStats.AddRxFrameCount(1);
        // The start and end marker lengths are added to the frame length, so the byte count
        // includes the framing around each frame.
        BLETrafficStats.AddRxByteCount(frame.length + ParserMessage.START_SEQ_LEN + ParserMessage.END_SEQ_LEN);
        TXPacketGenerator.printBytes(TAG, frame);

        // Every float in a received frame is read little-endian.
        EnSerialByteOrder order = EnSerialByteOrder.Little_Endian;
        switch (msgId) {
            case MsgID_LocationMessage:
                // Byte 1 is the pet, bytes 3 to 6 and 7 to 10 are two floats, and bytes 11 and 12
                // are single values; the phone's clock supplies the time stamp, not the frame.
                onLocationReceived(new PetLocation(frame[1], TXPacketUtil.bytes_To_Float(frame, 3, order),
                        TXPacketUtil.bytes_To_Float(frame, 7, order), System.currentTimeMillis(), frame[11], frame[12]));
                break;
            case MsgID_LocationMessage_Ver2:
                // Version 2 adds three floats at offsets 13, 17 and 21, a byte at 25, and byte 26
                // read unsigned as 0 to 255.
                onLocationReceived(new PetLocation(frame[1], TXPacketUtil.bytes_To_Float(frame, 3, order),
                        TXPacketUtil.bytes_To_Float(frame, 7, order), System.currentTimeMillis(), frame[11], frame[12],
                        TXPacketUtil.bytes_To_Float(frame, 13, order), TXPacketUtil.bytes_To_Float(frame, 17, order),
                        TXPacketUtil.bytes_To_Float(frame, 21, order), frame[25], frame[26] & 0xFF));
                break;
            case MsgID_NoMoving_Indication:
                // Byte 3 is the first data byte after the length.
                EventBus.getDefault().post(new BleEvent_NoMovementMessage(frame[1], frame[3]));
                break;
            case MsgID_ReadPairingInformation:
                // Passes only the data, from index 3 up to but not including the checksum; a
                // 20-byte frame yields 16 bytes.
                EventBus.getDefault().post(new BleEvent_PairingInfo(Arrays.copyOfRange(frame, 3, frame.length - 1)));
                break;
            case MsgID_WritePairingInformation:
                // An acknowledgement with no payload to read.
                EventBus.getDefault().post(new BleEvent_Ack_SavePairing());
                break;
            case MsgID_CurrentPairedPetIdNotify:
                Log.i(TAG, "Current paired pet id: " + frame[1]);
                break;
        }
    }

    private void onLocationReceived(PetLocation location) {
        // Checked before storing, so history, database and listeners only see pet numbers from
        // MIN_PET_ID to MAX_PET_ID.
        if (location.m_Petnumber < PetLocation.MIN_PET_ID || location.m_Petnumber > PetLocation.MAX_PET_ID) {
            Log.e(TAG, "Location for pet " + location.m_Petnumber + " dropped");
            return;
        }
        PetLocationHistory.AddNewLocation(location.m_Petnumber, location);
        // Written as a one-element batch on the GATT callback thread that delivered the bytes.
        new PetLogDBAdapter(this).CreateLogEntryInBatch(Collections.singletonList(location));
        // Posted last, after history and database already hold the location.
        EventBus.getDefault().post(new BleEvent_LocationMessage(location));
    }

    /** txPacketBLE sleeps between chunks, so this runs off the main thread. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void OnTxCmdRequest(BleEvent_TxCmdRequest request) {
        // A false result is only logged, so the requester gets no failure event.
        if (!TXPacketGenerator.txPacketBLE(request.GetCmdPayloadBytes(), this, request.GetRepeatCount()))
            Log.e(TAG, "Sending the command to the receiver failed");
    }

    /**
     * Writes one chunk to the receiver's characteristic; throws when not connected or the write
     * is refused.
     */
    public void writeToMcuService(byte[] chunk) {
        // Copied to locals so that closeGatt or a disconnect callback on another thread cannot
        // null them between the check and the write.
        BluetoothGatt gatt = m_Gatt;
        BluetoothGattCharacteristic characteristic = m_Characteristic;
        if (!m_Connected || gatt == null || characteristic == null)
            throw new IllegalStateException("The receiver is not connected");
        // This overload returns a status code in the Android 13 form; anything other than SUCCESS
        // is raised to the caller as an exception.
        int result = gatt.writeCharacteristic(characteristic, chunk, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (result != BluetoothStatusCodes.SUCCESS)
            throw new IllegalStateException("Writing to the receiver failed: " + result);
    }
}
