/*
 * Runs box linking, storage in and storage out end to end. Bags are collected on the collect
 * screen, scanned into a new box on the link screen, stored at a storage place, then taken out
 * after the collector signs. Results are read from the adapters of lv_data for bags and gv_box for
 * boxes. Three boxes exist before a test links a fourth, X0004. Later tests scan while the backend
 * is down, run two screens on the same boxes, or leave a screen mid-request.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBagSimple;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Box linking, storage in and storage out, each through the screens from the main menu on. */
public class WasteBoxTest extends AppTestBase {

    @Test
    public void linksScannedBagsIntoANewBoxAndPrintsItsLabel() {
        MainActivity main = logIn();
        // Collects two bags of the first waste type, weighing 1.5 and 2; collect returns their
        // codes.
        List<String> bags = collect(main, new int[]{R.id.tv_type_one, R.id.tv_type_one}, "1.5", "2");
        Activity link = open(main, R.id.ll_menu_connection);
        scan(bags.get(0));
        // The second bag comes in through the other scanner path with an "ok" status.
        nlScan("ok", bags.get(1));
        waitUntil(() -> adapter(link, R.id.lv_data).getCount() == 2);
        // The log is cleared right before submitting, so the counts below see only what this
        // submit logs.
        ShadowLog.clear();
        link.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitUntil(() -> adapter(link, R.id.lv_data).getCount() == 0);
        waitUntil(() -> printed("Print") == 1);
        assertEquals(1, printed("Expanded"));

        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 4);
        Box box = (Box) adapter(in, R.id.gv_box).getItem(3);
        assertEquals("4号箱", box.getName());
        List<String> inBox = new ArrayList<>();
        for (MedicalWasteBag bag : box.getBags()) inBox.add(bag.getBagBarcode());
        // The codes are compared as sets, so the check does not depend on scan order.
        assertEquals(new HashSet<>(bags), new HashSet<>(inBox));
    }

    @Test
    public void linkingTakesEachKnownBagCodeOnce() {
        MainActivity main = logIn();
        List<String> bags = collect(main, new int[]{R.id.tv_type_one, R.id.tv_type_one}, "1", "2");
        Activity link = open(main, R.id.ll_menu_connection);
        link.findViewById(R.id.btn_submit).performClick();
        // An empty list is refused with a toast.
        assertEquals("请录入需要关联的医废袋子！", ShadowToast.getTextOfLatestToast());

        scan(bags.get(0));
        waitUntil(() -> codes(link).size() == 1);
        // None of the next four scans may add a row: a repeated code, a box code, an unknown bag
        // code and a scan with a failed status.
        scan(bags.get(0));
        scan("X0001");
        scan("D00000000000000000000");
        nlScan("fail", bags.get(1));
        nlScan("ok", bags.get(1));
        waitUntil(() -> codes(link).contains(bags.get(1)));
        // Only the two collected bags remain, in scan order.
        assertEquals(bags, codes(link));

        // Deleting a row through its own delete icon frees that code, so scanning it again adds it
        // back.
        adapter(link, R.id.lv_data).getView(0, null, link.findViewById(R.id.lv_data)).findViewById(R.id.iv_delete).performClick();
        assertEquals(bags.subList(1, 2), codes(link));
        scan(bags.get(0));
        waitUntil(() -> codes(link).size() == 2);
    }

    @Test
    public void storesTheListedBoxesAndRefusesAStoredOne() {
        MainActivity main = logIn();
        String bag = collect(main, new int[]{R.id.tv_type_one}, "3").get(0);
        linkToNewBox(main, bag);
        Activity in = open(main, R.id.ll_menu_in);
        // Both the four boxes and the preselected place must be in before the screen is used.
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 4 && "一号暂存间".equals(text(in, R.id.tv_select_place)));
        assertEquals(List.of("1号箱", "2号箱", "3号箱", "4号箱"), names(in));

        // Tapping a box opens a dialog with its code and bag count, and confirming that dialog
        // opens the box's bag list.
        Dialog box = tap(in, 3);
        assertEquals("X0004", ((TextView) box.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("1 个", ((TextView) box.findViewById(R.id.tv_bags)).getText().toString());
        box.findViewById(R.id.btn_confirm).performClick();
        Activity bagList = follow(in);
        assertEquals("4号箱内医废袋子明细", text(bagList, R.id.tv_title));
        assertEquals(bag, ((MedicalWasteBag) adapter(bagList, R.id.lv_data).getItem(0)).getBagBarcode());

        // Cancel in the dialog drops the box from the list to store, so submit stores only the
        // other three.
        tap(in, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("2号箱", "3号箱", "4号箱"), names(in));
        in.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 0);

        Activity again = open(main, R.id.ll_menu_in);
        waitUntil(() -> adapter(again, R.id.gv_box).getCount() == 1);
        // The dropped box is the only one left unstored. Scanning a stored box is refused with a
        // toast and leaves the list unchanged.
        assertEquals(List.of("1号箱"), names(again));
        nlScan("ok", "X0004");
        waitForToast("4号箱已经入库，无法重复入库！");
        assertEquals(1, adapter(again, R.id.gv_box).getCount());
    }

    @Test
    public void takesStoredBoxesOutAfterTheCollectorSigns() {
        MainActivity main = logIn();
        // Links two bags weighing 1.5 and 2.25 into the fourth box, then stores all four boxes.
        linkToNewBox(main, collect(main, new int[]{R.id.tv_type_one, R.id.tv_type_one}, "1.5", "2.25").toArray(new String[0]));
        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 4 && "一号暂存间".equals(text(in, R.id.tv_select_place)));
        in.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 0);

        Activity out = open(main, R.id.ll_menu_out);
        waitUntil(() -> adapter(out, R.id.gv_box).getCount() == 4 && "孙师傅".equals(text(out, R.id.et_user_name)));
        assertEquals("徐州医废处置有限公司", text(out, R.id.tv_select_company));
        assertEquals("320302198805121234", text(out, R.id.et_user_id));
        assertEquals("4", text(out, R.id.tv_box_num));
        assertEquals("2", text(out, R.id.tv_bag_num));
        // The totals cover the listed boxes: four boxes, the two new bags, and 1.5 + 2.25 = 3.75
        // KG.
        assertEquals("3.75KG", text(out, R.id.tv_total_weight));

        tap(out, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals("3", text(out, R.id.tv_box_num));
        type(out, R.id.et_user_id, "320302198813121234");
        // Clearing the started activities first means the null check below sees only what this
        // submit starts.
        shadowOf(out).clearNextStartedActivities();
        out.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证信息不正确！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(out).getNextStartedActivity());

        type(out, R.id.et_user_id, "32030319900228121X");
        // With a valid ID, submit opens the sign screen, and its submit plus confirmation send the
        // take-out.
        pick(out, R.id.btn_submit, sign -> {
            sign.findViewById(R.id.btn_submit).performClick();
            confirm();
        });
        waitForToast("出库成功！");
        assertEquals("0", text(out, R.id.tv_box_num));

        Activity again = open(main, R.id.ll_menu_out);
        waitUntil(() -> adapter(again, R.id.gv_box).getCount() == 1);
        // The first box, dropped before signing, stays in store, and a scan of the taken-out
        // fourth box is refused.
        assertEquals(List.of("1号箱"), names(again));
        scan("X0004");
        waitUntil(() -> ShadowToast.showedToast("4号箱已经出库，无法重复出库！"));
    }

    @Test
    public void linkingRescansAFailedLookupKeepsRefusedBagsAndOutlivesItsScreen() {
        MainActivity main = logIn();
        Activity collecting = listOneBag(main);
        // Reads the code of a bag that is listed on the collect screen but not yet submitted.
        String bag = ((MedicalWasteBagSimple) adapter(collecting, R.id.lv_data).getItem(0)).getCode();
        Activity link = open(main, R.id.ll_menu_connection);
        // The lookup fails while the backend is down. After the bag is submitted, a rescan of the
        // same code must still be taken.
        scanWhileBackendIsDown(bag);
        collecting.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitForToast("提交成功！");
        scan(bag);
        waitUntil(() -> codes(link).size() == 1);

        ShadowLog.clear();
        link.findViewById(R.id.btn_submit).performClick();
        confirm();
        // Leaving the link screen right after confirming must not stop the label from printing.
        leave(link);
        waitUntil(() -> printed("Print") == 1);

        Activity again = open(main, R.id.ll_menu_connection);
        scan(bag);
        waitUntil(() -> codes(again).size() == 1);
        again.findViewById(R.id.btn_submit).performClick();
        confirm();
        // Linking an already linked bag fails; the bag stays listed for another try and nothing
        // more is printed.
        waitForToast("箱袋关联失败！");
        assertEquals(List.of(bag), codes(again));
        assertEquals(1, printed("Print"));
    }

    @Test
    public void storingRescansAFailedLookupAndKeepsBoxesTheServerRefused() {
        MainActivity main = logIn();
        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 3 && "一号暂存间".equals(text(in, R.id.tv_select_place)));
        // X0004 is scanned before it exists and while the backend is down; once the box is linked,
        // the same code is accepted.
        scanWhileBackendIsDown("X0004");
        linkToNewBox(main, collect(main, new int[]{R.id.tv_type_one}, "1").get(0));
        scan("X0004");
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 4);

        Activity other = open(main, R.id.ll_menu_in);
        waitUntil(() -> adapter(other, R.id.gv_box).getCount() == 4 && "一号暂存间".equals(text(other, R.id.tv_select_place)));
        // A second storage screen stores all four boxes first, so the first screen's submit is
        // refused and it keeps its whole list.
        other.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> adapter(other, R.id.gv_box).getCount() == 0);
        in.findViewById(R.id.btn_submit).performClick();
        waitForToast("入库失败！");
        assertEquals(List.of("1号箱", "2号箱", "3号箱", "4号箱"), names(in));
    }

    @Test
    public void takingOutKeepsBoxesTheServerRefusedAndOutlivesItsScreen() {
        MainActivity main = logIn();
        Activity in = open(main, R.id.ll_menu_in);
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 3 && "一号暂存间".equals(text(in, R.id.tv_select_place)));
        in.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> adapter(in, R.id.gv_box).getCount() == 0);
        Activity out = open(main, R.id.ll_menu_out);
        Activity other = open(main, R.id.ll_menu_out);
        for (Activity screen : new Activity[]{out, other}) {
            waitUntil(() -> adapter(screen, R.id.gv_box).getCount() == 3 && "孙师傅".equals(text(screen, R.id.et_user_name)));
        }

        pick(other, R.id.btn_submit, sign -> {
            sign.onRequestPermissionsResult(1, new String[0], new int[0]);
            sign.findViewById(R.id.btn_submit).performClick();
            confirm();
        });
        // One task at a time: the screen is left once it has sent the submit, before the reply is in.
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time until a ProgressDialog is the latest dialog, giving
        // up after ten seconds.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The screen is left before the reply arrives, yet the success toast still comes.
        leave(other);
        waitForToast("出库成功！");

        pick(out, R.id.btn_submit, sign -> {
            sign.findViewById(R.id.btn_submit).performClick();
            confirm();
        });
        // The other screen already took the same three boxes out, so this take-out is refused and
        // all three stay listed.
        waitForToast("出库失败！");
        assertEquals("3", text(out, R.id.tv_box_num));
    }

    /**
     * Clicks the grid item at the given position and returns the dialog that click raised, taken
     * as the latest one shown.
     */
    private static Dialog tap(Activity screen, int position) {
        ((AdapterView<?>) screen.findViewById(R.id.gv_box)).performItemClick(null, position, 0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the bag barcodes in lv_data order.
     */
    private static List<String> codes(Activity link) {
        List<String> out = new ArrayList<>();
        Adapter a = adapter(link, R.id.lv_data);
        for (int i = 0; i < a.getCount(); i++) out.add(((MedicalWasteBag) a.getItem(i)).getBagBarcode());
        return out;
    }

    private static List<String> names(Activity screen) {
        List<String> out = new ArrayList<>();
        Adapter a = adapter(screen, R.id.gv_box);
        for (int i = 0; i < a.getCount(); i++) out.add(((Box) a.getItem(i)).getName());
        return out;
    }
}
