// Stand-in for the Bluetooth scale SDK's DeviceListActivity (vendor SDK not available):
// runs a plain Bluetooth LE scan and hands each device found to the subclass.
package com.lecheng.furiblesdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

@SuppressWarnings("deprecation")
public abstract class DeviceListActivity extends Activity {
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLeDevice(device);
                }
            });
        }
    };

    public void scanLeDevice(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (enable) {
                adapter.startLeScan(scanCallback);
            } else {
                adapter.stopLeScan(scanCallback);
            }
        } catch (SecurityException e) {
            Log.w("DeviceListActivity", "LE scan not permitted", e);
        }
    }

    public abstract void getLeDevice(BluetoothDevice device);
}
