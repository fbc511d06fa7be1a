/*
 * Checks what MainActivity shows after login: the greeting and hospital lines, and the dialogs it
 * raises for an update and for unbound Bluetooth devices. Which device dialogs appear depends on
 * the device addresses stored in PreferenceMap.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

public class MainScreenTest extends AppTestBase {

    /**
     * Lists the titles of dialogs still showing, read from their title_text view; PlacentaTest
     * reuses it.
     */
    static List<String> dialogTitles() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(dialog -> ((TextView) dialog.findViewById(R.id.title_text)).getText().toString())
                .collect(Collectors.toList());
    }

    @Test
    public void showsUserAndHospitalOffersUpdateAndAsksForDevices() {
        MainActivity main = logIn();
        assertEquals("欢迎使用，王收集", text(main, R.id.tv_name));
        assertEquals("徐州市第一人民医院", text(main, R.id.tv_hospital));
        // The test waits for the update dialog, and once it is up the scale dialog must be up too.
        waitUntil(() -> dialogTitles().contains("软件更新"));
        assertTrue(dialogTitles().contains("蓝牙称没有绑定"));

        PreferenceMap.getInstance(RuntimeEnvironment.getApplication()).setStringData("current_weight_device_address", "AA:BB:CC:DD:EE:01");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // After a scale address is stored and the screen is returned to, only the printer dialog
        // shows, so the device check reruns on return.
        comeBackTo(main);
        assertEquals(List.of("蓝牙标签打印机没有绑定"), dialogTitles());
    }
}
