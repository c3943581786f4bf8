package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.Receiver868MHz;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest extends AppRun {
    @Test
    public void foundDevicesAreListedOnceAndPickingTheReceiverConnectsIt() throws Exception {
        Activity start = launch();
        allowPermissionsAndLocation();
        Receiver868MHz receiver = newReceiver();
        receiver.advertise();
        start.findViewById(R.id.bttnStartScan).performClick();
        DeviceScanActivity scan = next(DeviceScanActivity.class);

        ScanResult other = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), null, -70, 0);
        ScanResult again = new ScanResult(receiver.device, null, -40, 1);
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(0, other);
            cb.onScanResult(0, again);
            cb.onScanResult(0, other);
        }
        ListView list = (ListView) scan.findViewById(R.id.lv_ScanDevices);
        assertEquals(2, list.getCount());
        assertEquals(RECEIVER_NAME + "\n" + RECEIVER_ADDRESS, list.getItemAtPosition(0));
        assertEquals("Unknown device\n00:11:22:33:44:55", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(0);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        runStartedService();
        next(GoogleMapActivity.class);
        shadowOf(start.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(screenText(start), shows(start, RECEIVER_NAME) && shows(start, "Running"));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() throws Exception {
        Activity start = launch();
        allowPermissionsAndLocation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start.findViewById(R.id.bttnStartScan).performClick();
        DeviceScanActivity scan = next(DeviceScanActivity.class);
        Intent asked = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    }
}
