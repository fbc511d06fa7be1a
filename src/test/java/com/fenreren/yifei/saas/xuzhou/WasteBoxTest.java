package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBagSimple;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Box linking, storage in and storage out, each through the screens from the main menu on. */
public class WasteBoxTest extends AppTestBase {

    @Test
    public void linksScannedBagsIntoANewBoxAndPrintsItsLabel() {
        MainActivity main = logIn();
        List<String> bags = collect(main, "1.5", "2");
        Activity link = open(main, R.id.ll_menu_connection);
        scan(bags.get(0));
        nlScan("ok", bags.get(1));
        waitUntil(() -> list(link, R.id.lv_data).getCount() == 2);
        ShadowLog.clear();
        link.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitUntil(() -> list(link, R.id.lv_data).getCount() == 0);
        waitUntil(() -> printed("Print"));
        assertTrue(printed("Expanded"));

        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> list(in, R.id.gv_box).getCount() == 4);
        Box box = (Box) list(in, R.id.gv_box).getItem(3);
        assertEquals("4号箱", box.getName());
        List<String> inBox = new ArrayList<>();
        for (MedicalWasteBag bag : box.getBags()) inBox.add(bag.getBagBarcode());
        assertEquals(bags, inBox);
    }

    @Test
    public void linkingTakesEachKnownBagCodeOnce() {
        MainActivity main = logIn();
        List<String> bags = collect(main, "1", "2");
        Activity link = open(main, R.id.ll_menu_connection);
        link.findViewById(R.id.btn_submit).performClick();
        assertEquals("请录入需要关联的医废袋子！", ShadowToast.getTextOfLatestToast());

        scan(bags.get(0));
        scan(bags.get(0));
        scan("X0001");
        scan("D00000000000000000000");
        nlScan("fail", bags.get(1));
        nlScan("ok", bags.get(1));
        waitUntil(() -> codes(link).contains(bags.get(1)));
        assertEquals(bags, codes(link));

        list(link, R.id.lv_data).getView(0, null, link.findViewById(R.id.lv_data)).findViewById(R.id.iv_delete).performClick();
        assertEquals(bags.subList(1, 2), codes(link));
        scan(bags.get(0));
        waitUntil(() -> codes(link).size() == 2);
    }

    @Test
    public void storesTheListedBoxesAndRefusesAStoredOne() {
        MainActivity main = logIn();
        String bag = collect(main, "3").get(0);
        linkBox(main, bag);
        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> list(in, R.id.gv_box).getCount() == 4 && "一号暂存间".equals(text(in, R.id.tv_select_place)));
        assertEquals(List.of("1号箱", "2号箱", "3号箱", "4号箱"), names(in));

        Dialog box = tap(in, 3);
        assertEquals("X0004", ((TextView) box.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("1 个", ((TextView) box.findViewById(R.id.tv_bags)).getText().toString());
        box.findViewById(R.id.btn_confirm).performClick();
        Activity bagList = follow(in);
        assertEquals("4号箱内医废袋子明细", text(bagList, R.id.tv_title));
        assertEquals(bag, ((MedicalWasteBag) list(bagList, R.id.lv_data).getItem(0)).getBagBarcode());

        tap(in, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("2号箱", "3号箱", "4号箱"), names(in));
        in.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> list(in, R.id.gv_box).getCount() == 0);

        Activity again = open(main, R.id.ll_menu_in);
        waitUntil(() -> list(again, R.id.gv_box).getCount() == 1);
        assertEquals(List.of("1号箱"), names(again));
        nlScan("ok", "X0004");
        waitForToast("4号箱已经入库，无法重复入库！");
        assertEquals(1, list(again, R.id.gv_box).getCount());
    }

    @Test
    public void takesStoredBoxesOutAfterTheCollectorSigns() {
        MainActivity main = logIn();
        linkBox(main, collect(main, "1.5", "2.25").toArray(new String[0]));
        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> list(in, R.id.gv_box).getCount() == 4);
        in.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> list(in, R.id.gv_box).getCount() == 0);

        Activity out = open(main, R.id.ll_menu_out);
        waitUntil(() -> list(out, R.id.gv_box).getCount() == 4 && "孙师傅".equals(text(out, R.id.et_user_name)));
        assertEquals("徐州医废处置有限公司", text(out, R.id.tv_select_company));
        assertEquals("320302198805121234", text(out, R.id.et_user_id));
        assertEquals("4", text(out, R.id.tv_box_num));
        assertEquals("2", text(out, R.id.tv_bag_num));
        assertEquals("3.75KG", text(out, R.id.tv_total_weight));

        tap(out, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals("3", text(out, R.id.tv_box_num));
        type(out, R.id.et_user_id, "320302198813121234");
        shadowOf(out).clearNextStartedActivities();
        out.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证信息不正确！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(out).getNextStartedActivity());

        type(out, R.id.et_user_id, "32030319900228121X");
        pick(out, R.id.btn_submit, sign -> {
            sign.findViewById(R.id.btn_submit).performClick();
            confirm();
        });
        waitForToast("出库成功！");
        assertEquals("0", text(out, R.id.tv_box_num));

        Activity again = open(main, R.id.ll_menu_out);
        waitUntil(() -> list(again, R.id.gv_box).getCount() == 1);
        assertEquals(List.of("1号箱"), names(again));
        scan("X0004");
        waitUntil(() -> ShadowToast.showedToast("4号箱已经出库，无法重复出库！"));
    }

    /** Collects one bag per weight for 内科 / 李护士 on the collection screen; returns their codes. */
    private static List<String> collect(MainActivity main, String... weights) {
        Activity c = open(main, R.id.ll_menu_collect);
        pick(c, R.id.tv_select_department, WasteBoxTest::first);
        pick(c, R.id.tv_select_user, WasteBoxTest::first);
        c.findViewById(R.id.tv_type_one).performClick();
        for (String w : weights) {
            type(c, R.id.et_weight, w);
            c.findViewById(R.id.btn_add).performClick();
        }
        List<String> codes = new ArrayList<>();
        Adapter a = list(c, R.id.lv_data);
        for (int i = 0; i < a.getCount(); i++) codes.add(((MedicalWasteBagSimple) a.getItem(i)).getCode());
        assertEquals(weights.length, codes.size());
        c.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitForToast("提交成功！");
        return codes;
    }

    /** Puts the bags into a new box (4号箱, X0004) on the box linking screen. */
    private static void linkBox(MainActivity main, String... bags) {
        Activity link = open(main, R.id.ll_menu_connection);
        for (String b : bags) scan(b);
        waitUntil(() -> list(link, R.id.lv_data).getCount() == bags.length);
        link.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitUntil(() -> list(link, R.id.lv_data).getCount() == 0);
    }

    private static void first(Activity picker) {
        AdapterView<?> lv = picker.findViewById(R.id.lv_data);
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
    }

    private static Activity open(MainActivity main, int menu) {
        main.findViewById(menu).performClick();
        return follow(main);
    }

    private static Dialog tap(Activity screen, int position) {
        ((AdapterView<?>) screen.findViewById(R.id.gv_box)).performItemClick(null, position, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.fenreren.scaner.result").putExtra("scannerdata", code));
    }

    private static void nlScan(String state, String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", state).putExtra("SCAN_BARCODE1", code));
    }

    private static Adapter list(Activity a, int id) {
        return ((AdapterView<?>) a.findViewById(id)).getAdapter();
    }

    private static List<String> codes(Activity link) {
        List<String> out = new ArrayList<>();
        Adapter a = list(link, R.id.lv_data);
        for (int i = 0; i < a.getCount(); i++) out.add(((MedicalWasteBag) a.getItem(i)).getBagBarcode());
        return out;
    }

    private static List<String> names(Activity screen) {
        List<String> out = new ArrayList<>();
        Adapter a = list(screen, R.id.gv_box);
        for (int i = 0; i < a.getCount(); i++) out.add(((Box) a.getItem(i)).getName());
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean printed(String call) {
        return ShadowLog.getLogsForTag("HPRTPrinterHelper").stream().anyMatch(l -> l.msg.startsWith(call));
    }
}
