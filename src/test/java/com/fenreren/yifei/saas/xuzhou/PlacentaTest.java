/*
 * Follows a placenta handover from the main screen's placenta button through the department, user
 * and box pickers to a submit. It then checks that the bag appears inside that box on the
 * storage-in screen. A second test checks that the submit guards fire in order. Each picker is
 * resolved by tapping its first row.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlacentaTest extends AppTestBase {

    @Test
    public void handedOverPlacentaShowsInTheChosenBox() {
        MainActivity main = logIn();
        main.findViewById(R.id.btn_placenta_management).performClick();
        Activity screen = follow(main);
        pick(screen, R.id.tv_select_department, picker -> tapFirst(picker, R.id.lv_data));
        pick(screen, R.id.tv_select_user, picker -> tapFirst(picker, R.id.lv_data));
        pick(screen, R.id.tv_select_box, picker -> tapFirst(picker, R.id.lv_data));
        assertEquals("1号箱", text(screen, R.id.tv_select_box));
        type(screen, R.id.et_weight, "0.8");
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitForToast("提交成功！");
        // A successful submit clears the chosen box, so the next handover must pick a box again.
        assertEquals("", text(screen, R.id.tv_select_box));

        main.findViewById(R.id.ll_menu_in).performClick();
        Activity in = follow(main);
        GridView boxes = in.findViewById(R.id.gv_box);
        waitUntil(() -> boxes.getAdapter().getCount() > 0);
        assertEquals("1号箱", ((Box) boxes.getAdapter().getItem(0)).getName());
        boxes.performItemClick(null, 0, 0);
        // Confirming the box dialog opens the list of that box's bags.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ListView bags = follow(in).findViewById(R.id.lv_data);
        assertEquals(1, bags.getAdapter().getCount());
        MedicalWasteBag bag = (MedicalWasteBag) bags.getAdapter().getItem(0);
        // The placenta bag is stored with waste type 13, and the typed weight is kept as text.
        assertEquals(13, bag.getRefWasteTypeId());
        assertEquals("0.8", bag.getWeight());
    }

    @Test
    public void submitChecks() {
        MainActivity main = logIn();
        main.findViewById(R.id.btn_placenta_management).performClick();
        Activity screen = follow(main);
        screen.findViewById(R.id.btn_submit).performClick();
        // With nothing chosen, the department check fires first.
        assertEquals("请先选择科室！", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tv_select_department, picker -> tapFirst(picker, R.id.lv_data));
        pick(screen, R.id.tv_select_user, picker -> tapFirst(picker, R.id.lv_data));
        type(screen, R.id.et_weight, "0.8");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择医废箱！", ShadowToast.getTextOfLatestToast());
        // When the box is missing, no confirmation dialog titled for placenta management opens.
        assertFalse(MainScreenTest.dialogTitles().contains("胎盘管理"));
    }
}
