/*
 * Tests of the collection screen and the bag list reached by tapping the day's total. Collected
 * and submitted bags each get a printed label and add up to the total on the main screen. A long
 * press on the bag list reprints a label, and a bag without a code is refused for printing. The
 * chosen department and person are locked while unsubmitted bags are listed. The add and submit
 * buttons check their inputs in a fixed order. Prints are counted from the printer helper's log
 * lines.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class CollectionTest extends AppTestBase {

    @Test
    public void collectedBagsAreLabelledAndMakeTodaysTotal() {
        MainActivity main = logIn();
        // Type one at 1.5 kg and type three at 2.25 kg; codes holds the bag codes in list order.
        List<String> codes = collect(main, new int[]{R.id.tv_type_one, R.id.tv_type_three}, "1.5", "2.25");
        // One Print call for each of the two bags.
        waitUntil(() -> printed("Print") == 2);

        comeBackTo(main);
        // 1.5 + 2.25 = 3.75, shown with two decimals and KG once comeBackTo has resumed the main
        // screen.
        waitUntil(() -> "3.75 KG".equals(text(main, R.id.tv_total_weight)));
        main.findViewById(R.id.tv_total_weight).performClick();
        Activity list = follow(main);
        ListView bags = list.findViewById(R.id.lv_data);
        assertEquals(2, bags.getAdapter().getCount());
        MedicalWasteBag first = (MedicalWasteBag) bags.getAdapter().getItem(0);
        MedicalWasteBag second = (MedicalWasteBag) bags.getAdapter().getItem(1);
        // The first bag keeps its code from the collection list, the first department and person
        // from the pickers and its weight as typed, and it has type id 11 for tv_type_one. The
        // second bag has id 13 for tv_type_three.
        assertEquals(Arrays.asList(codes.get(0), "内科", "李护士", "1.5", 11),
                Arrays.asList(first.getBagBarcode(), first.getDepartment(), first.getJiaojie_user(), first.getWeight(), first.getRefWasteTypeId()));
        assertEquals(Arrays.asList(codes.get(1), "2.25", 13), Arrays.asList(second.getBagBarcode(), second.getWeight(), second.getRefWasteTypeId()));
    }

    @Test
    public void longPressReprintsALabel() {
        MainActivity main = logIn();
        collect(main, new int[]{R.id.tv_type_two}, "1");
        waitUntil(() -> printed("Print") == 1);
        comeBackTo(main);
        // A single 1 kg bag shows as 1.00 KG, so the total is formatted to two decimals.
        waitUntil(() -> "1.00 KG".equals(text(main, R.id.tv_total_weight)));
        main.findViewById(R.id.tv_total_weight).performClick();
        Activity list = follow(main);
        ListView bags = list.findViewById(R.id.lv_data);
        // The long-click listener is called directly for position 0; the confirm that follows
        // accepts the reprint dialog it shows.
        bags.getOnItemLongClickListener().onItemLongClick(bags, null, 0, 0);
        confirm();
        waitUntil(() -> printed("Print") == 2);
    }

    @Test
    public void reprintOfABagWithoutACodeSaysSo() {
        // One bag with an empty bagBarcode, handed to the list screen as JSON in the
        // current_bags_data extra, so this test needs no login.
        String bags = "[{\"bagBarcode\":\"\",\"refDeptName\":\"内科\",\"weight\":\"1\",\"refWasteTypeId\":12,\"refDeptUserName\":\"李护士\"}]";
        ListView bagList = launch(MedicalWasteListActivity.class, new Intent().putExtra("current_bags_data", bags)).findViewById(R.id.lv_data);
        bagList.getOnItemLongClickListener().onItemLongClick(bagList, null, 0, 0);
        confirm();
        assertEquals("二维码生成失败，无法打印！", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any call to the printer.
        assertEquals(0, printed("Print"));
    }

    @Test
    public void departmentAndPersonStayAsLabelledWhileBagsAreListed() {
        MainActivity main = logIn();
        Activity screen = open(main, R.id.ll_menu_collect);
        pick(screen, R.id.tv_select_department, picker -> tapFirst(picker, R.id.lv_data));
        pick(screen, R.id.tv_select_user, picker -> tapFirst(picker, R.id.lv_data));
        screen.findViewById(R.id.tv_type_three).performClick();
        type(screen, R.id.et_weight, "0.9");
        screen.findViewById(R.id.btn_add).performClick();
        // The head of the started-activity queue as it is now. The assertSame below proves that a
        // locked tap queues no new picker.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        for (int id : new int[]{R.id.tv_select_department, R.id.tv_select_user}) {
            screen.findViewById(id).performClick();
            assertEquals("请先提交已添加的医废袋子！", ShadowToast.getTextOfLatestToast());
            assertSame(started, shadowOf(screen).peekNextStartedActivity());
        }
        // The labels still show the first department and person that were picked.
        assertEquals(Arrays.asList("内科", "李护士"), Arrays.asList(text(screen, R.id.tv_select_department), text(screen, R.id.tv_select_user)));
    }

    @Test
    public void addAndSubmitChecks() {
        MainActivity main = logIn();
        Activity screen = open(main, R.id.ll_menu_collect);
        // Choosing a person before a department is refused.
        screen.findViewById(R.id.tv_select_user).performClick();
        assertEquals("请先选择科室！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("请先选择科室！", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tv_select_department, picker -> tapFirst(picker, R.id.lv_data));
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("请先选择交接人！", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tv_select_user, picker -> tapFirst(picker, R.id.lv_data));
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入医废重量！", ShadowToast.getTextOfLatestToast());
        // Zero, negative and non-numeric weights all get the same message.
        for (String weight : new String[]{"0", "-1", "abc"}) {
            type(screen, R.id.et_weight, weight);
            screen.findViewById(R.id.btn_add).performClick();
            assertEquals("医废重量必须大于0！", ShadowToast.getTextOfLatestToast());
        }
        type(screen, R.id.et_weight, "1");
        screen.findViewById(R.id.btn_add).performClick();
        // The waste type is checked last, after a valid weight.
        assertEquals("请先选择医废类别！", ShadowToast.getTextOfLatestToast());
        // Submitting with nothing listed is refused, the list stays empty and nothing is printed.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加需要提交的医废袋子！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_data)).getAdapter().getCount());
        assertEquals(0, printed("Print"));
    }
}
