/*
 * Lists nearby BLE devices while the screen is in front, one row per address. onResume starts a
 * scan only when Bluetooth is on; otherwise it shows the system enable request, and a refusal
 * closes the screen. A scan ends after SCAN_PERIOD_MS, on pause, or when a device is picked.
 * m_Devices and the list adapter grow in step, so a row position maps to the same device.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices while in front and lists each one once; picking one connects
 * BluetoothLeService to it and opens the live map.
 */
public class DeviceScanActivity extends Activity {
    private static final String TAG = DeviceScanActivity.class.getName();
    private static final int REQUEST_ENABLE_BT = 1;
    /** Scanning stops by itself after this many milliseconds. */
    private static final long SCAN_PERIOD_MS = 10000;

    /**
     * Kept in the same order as the adapter's rows, so the clicked position indexes it directly.
     */
    private final List<BluetoothDevice> m_Devices = new ArrayList<>();
    private ArrayAdapter<String> m_ListAdapter;
    private BluetoothLeScanner m_Scanner;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending timed stop.
     */
    private final Runnable m_StopScan = this::stopScan;

    private final ScanCallback m_ScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // A linear search by address, because the same device is reported many times during
            // one scan.
            for (BluetoothDevice known : m_Devices) {
                if (known.getAddress().equals(device.getAddress()))
                    return;
            }
            m_Devices.add(device);
            String name = device.getName();
            // Each row is the name, or the unknown-device string when the name is missing or
            // empty, then a newline and the address.
            m_ListAdapter.add((name != null && !name.isEmpty() ? name : getString(R.string.unknown_device)) + "\n" + device.getAddress());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed: " + errorCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        ListView lvDevices = (ListView) findViewById(R.id.lv_ScanDevices);
        m_ListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvDevices.setAdapter(m_ListAdapter);
        lvDevices.setOnItemClickListener((parent, view, position, id) -> connectTo(m_Devices.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // When the user turns Bluetooth on from the request, onResume runs again on return and
        // starts the scan then.
        if (!adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        m_Scanner = adapter.getBluetoothLeScanner();
        m_Scanner.startScan(m_ScanCallback);
        // The timed stop; any earlier stop removes it first.
        m_Handler.postDelayed(m_StopScan, SCAN_PERIOD_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without Bluetooth there is nothing to scan.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK)
            finish();
    }

    private void stopScan() {
        // Removing the pending stop keeps an old timer from ending a scan started by a later
        // onResume.
        m_Handler.removeCallbacks(m_StopScan);
        if (m_Scanner != null) {
            m_Scanner.stopScan(m_ScanCallback);
            // Null marks that no scan is running, so a second stopScan does nothing.
            m_Scanner = null;
        }
    }

    private void connectTo(BluetoothDevice device) {
        stopScan();
        // The service gets only the address and makes the GATT connection itself; finishing here
        // keeps Back from returning to the scan list.
        startService(new Intent(this, BluetoothLeService.class)
                .putExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS, device.getAddress()));
        startActivity(new Intent(this, GoogleMapActivity.class));
        finish();
    }
}
