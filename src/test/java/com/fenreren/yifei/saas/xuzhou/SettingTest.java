/*
 * Walks from MainActivity into settings and back out. The device name and printer address stored
 * in PreferenceMap before login show on the settings screen. The ring switch writes is_ring_open,
 * and logout clears is_login and closes both screens.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

    @Test
    public void showsDevicesSavesRingAndLogsOut() {
        PreferenceMap prefs = PreferenceMap.getInstance(RuntimeEnvironment.getApplication());
        prefs.setStringData("current_weight_device_name", "蓝牙电子秤");
        prefs.setStringData("current_print_device_address", "00:11:22:33:44:55");
        MainActivity main = logIn();
        main.findViewById(R.id.iv_setting).performClick();
        // The settings icon needs two taps, and the first one only shows a toast.
        assertEquals("再按一次进入设置界面", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.iv_setting).performClick();
        Activity setting = follow(main);
        assertEquals("蓝牙电子秤", text(setting, R.id.device_name));
        assertEquals("00:11:22:33:44:55", text(setting, R.id.print_device_mac));
        assertEquals("1.0", text(setting, R.id.device_version));

        setting.findViewById(R.id.switch_button).performClick();
        // Each read passes the opposite of the expected value as its default, so the assertion
        // fails if the key was never written.
        assertFalse(prefs.getBooleanData("is_ring_open", true));
        setting.findViewById(R.id.switch_button).performClick();
        assertTrue(prefs.getBooleanData("is_ring_open", false));

        setting.findViewById(R.id.btn_logout).performClick();
        confirm();
        assertFalse(prefs.getBooleanData("is_login"));
        assertEquals(LoginByPasswordActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // Logout finishes MainActivity as well as the settings screen.
        assertTrue(main.isFinishing());
    }
}
