/*
 * Tests of the scale and label printer pickers reached from the settings screen. Each test logs in
 * and opens settings from the main screen, then opens one picker. It checks which Bluetooth
 * devices are listed, taps one, and checks both the saved preferences and what the settings screen
 * shows once it is back on top. The scale picker is fed by calling the LE scan callback that the
 * app registered with the shadow adapter. The printer picker lists bonded devices, which are set
 * on the shadow adapter before the picker opens.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Binding the scale and the label printer from the settings screen. */
public class BindDeviceTest extends AppTestBase {
    /**
     * Robolectric's default adapter; the tests register bonded devices and read scan callbacks
     * through shadowOf(adapter).
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Kept by openPicker so that assertShown can resume the settings screen and read its labels.
     */
    private Activity setting;

    @Before
    public void grantBluetooth() {
        // Runtime permissions are granted before each test so that the app's checks for scanning,
        // connecting and location pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void scaleListShowsOnlyScannedRegisteredScalesAndTapBindsIt() {
        Activity picker = openPicker(R.id.rl_select_weight_device);
        // The first LE scan callback the picker registered; the test plays the part of discovery
        // by calling it directly.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        List<BluetoothDevice> found = Arrays.asList(device("11:22:33:44:55:66", "路人手机"),
                device("00:11:22:33:44:55", "标签打印机A300"), device("AA:BB:CC:DD:EE:01", "蓝牙电子秤"));
        ListView list = picker.findViewById(R.id.lv_old_device);
        // a scan counts only once the server's scale list is in, so scan until it shows, then once more
        waitUntil(() -> {
            // Each pass reports the same three devices with RSSI -50 and an empty scan record. The
            // single-row assertion below shows that repeated reports add no duplicate rows.
            found.forEach(d -> scan.onLeScan(d, -50, new byte[0]));
            return list.getAdapter().getCount() > 0;
        });
        // One more pass after the list appeared, so the assertion also covers reports handled
        // after the server list arrived.
        found.forEach(d -> scan.onLeScan(d, -50, new byte[0]));
        assertEquals(Arrays.asList("蓝牙电子秤 AA:BB:CC:DD:EE:01"), rows(list));

        // Position 0 is the only row, the scale.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertShown("current_weight_device", R.id.device_name, R.id.device_mac, "蓝牙电子秤", "AA:BB:CC:DD:EE:01");
    }

    @Test
    public void printerListShowsBondedRegisteredPrintersReadingFdAsFc() {
        // the server registers printers 00:11:22:33:44:55 and 00:11:22:33:FC:66
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("11:22:33:44:55:66", "路人手机"),
                device("AA:BB:CC:DD:EE:01", "蓝牙电子秤"), device("00:11:22:33:44:55", "标签打印机A300"),
                device("00:11:22:33:FD:66", "标签打印机A300-2"), device("00:11:22:33:FC:77", "未登记打印机"))));
        Activity picker = openPicker(R.id.rl_select_print_device);
        ListView list = picker.findViewById(R.id.lv_old_device);
        // waitUntil runs the main looper until the asynchronous fill has produced rows.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> rows = rows(list);
        // Sorted because the bonded devices come from a HashSet, so the row order is not fixed.
        rows.sort(null);
        assertEquals(Arrays.asList("标签打印机A300 00:11:22:33:44:55", "标签打印机A300-2 00:11:22:33:FD:66"), rows);

        // The position is looked up in a fresh, unsorted read, because item clicks use the
        // adapter's own order.
        int fd = rows(list).indexOf("标签打印机A300-2 00:11:22:33:FD:66");
        list.performItemClick(null, fd, fd);
        assertTrue(picker.isFinishing());
        // the bonded (FD) address is what gets saved, not the server's FC one
        assertShown("current_print_device", R.id.print_device_name, R.id.print_device_mac, "标签打印机A300-2", "00:11:22:33:FD:66");
    }

    /** Main screen's settings icon (tapped twice within a second), then the given picker row. */
    private Activity openPicker(int row) {
        MainActivity main = logIn();
        // First of the two taps; open() makes the second tap and follows the activity it starts.
        main.findViewById(R.id.iv_setting).performClick();
        setting = open(main, R.id.iv_setting);
        setting.findViewById(row).performClick();
        return follow(setting);
    }

    /** Both saved preferences, and the settings screen showing them once it is back on top. */
    private void assertShown(String key, int nameId, int macId, String name, String mac) {
        // Each device is saved under two keys, key + "_name" and key + "_address", for example
        // current_print_device_address.
        PreferenceMap prefs = PreferenceMap.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(name, prefs.getStringData(key + "_name"));
        assertEquals(mac, prefs.getStringData(key + "_address"));
        // Pauses and resumes settings as on returning from the picker; its labels are checked only
        // after that resume.
        comeBackTo(setting);
        assertEquals(name, text(setting, nameId));
        assertEquals(mac, text(setting, macId));
    }

    private static BluetoothDevice device(String mac, String name) {
        // The name is set on the shadow, since the real BluetoothDevice offers no setter for it.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(d).setName(name);
        return d;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView the adapter inflates a fresh row, so the text is read
            // without the ListView having laid anything out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_address)).getText());
        }
        return rows;
    }
}
