/*
 * Tests of the exception report screen opened from the main screen: its submit checks, reporting a
 * lost bag picked from the box it was linked to, and scanning a bag again after its first lookup
 * failed. The lost-bag test runs collection, then box linking, then the report. It chooses the bag
 * on the by-box screen that the report asks a result from. It finally reads what the backend
 * recorded by reflection.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBagSimple;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

public class ExceptionUploadTest extends AppTestBase {

    @Test
    public void submitChecksPhaseTypeDescriptionAndBags() {
        MainActivity main = logIn();
        Activity report = open(main, R.id.btn_upload_exception);
        String[] expected = {"请先选择异常环节！", "请先选择异常类型！", "请填写异常说明！", "请添加异常收集袋信息！"};
        // next[i] fixes the problem that expected[i] names, so each tap on submit meets the next
        // check in turn. The last entry does nothing because the bag check is the final one.
        Runnable[] next = {
                () -> report.findViewById(R.id.tv_phase_one).performClick(),
                () -> report.findViewById(R.id.tv_type_two).performClick(),
                () -> type(report, R.id.et_exception_description, "袋子破了"),
                () -> { }};
        for (int i = 0; i < expected.length; i++) {
            report.findViewById(R.id.btn_submit).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            next[i].run();
        }
        // Every submit was refused, so the screen is still open.
        assertFalse(report.isFinishing());
    }

    @Test
    public void lostBagIsPickedFromItsBoxAndReported() throws Exception {
        MainActivity main = logIn();
        // One 1.5 kg bag of type one, which linkToNewBox then puts into box X0004.
        String bag = collect(main, new int[]{R.id.tv_type_one}, "1.5").get(0);
        linkToNewBox(main, bag);
        Activity report = open(main, R.id.btn_upload_exception);

        // Choosing type one shows a dialog; confirming it asks MedicalWasteListByBoxCodeActivity
        // for a result with request code 0, as checked below.
        report.findViewById(R.id.tv_type_one).performClick();
        confirm();
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        assertEquals(MedicalWasteListByBoxCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity byBox = start(request.intent);
        ListView bagsOfBox = byBox.findViewById(R.id.lv_data);
        // The other scanner model's broadcast with state ok; box X0004 holds the one bag.
        nlScan("ok", "X0004");
        waitUntil(() -> bagsOfBox.getCount() == 1);
        // Scanning box X0001 switches the screen to that box, which has its own title and an empty
        // list.
        nlScan("ok", "X0001");
        waitUntil(() -> "1号箱医废袋子明细".equals(text(byBox, R.id.tv_title)));
        assertEquals(0, bagsOfBox.getCount());
        // Back to X0004, showing that a later scan replaces the list again.
        nlScan("ok", "X0004");
        waitUntil(() -> bagsOfBox.getCount() == 1);
        bagsOfBox.performItemClick(null, 0, 0);
        assertTrue(byBox.isFinishing());
        Intent result = shadowOf(byBox).getResultIntent();
        // The chosen bag comes back as a serializable MedicalWasteBag under select_bag.
        assertEquals(bag, ((MedicalWasteBag) result.getSerializableExtra("select_bag")).getBagBarcode());
        shadowOf(report).receiveResult(request.intent, Activity.RESULT_OK, result);

        ListView listed = report.findViewById(R.id.lv_data);
        assertEquals(1, listed.getCount());
        View row = listed.getAdapter().getView(0, null, listed);
        assertEquals("感染性废物", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        // The row shows the name of type one and the weight followed by KG, as collected.
        assertEquals("1.5 KG", ((TextView) row.findViewById(R.id.tv_weight)).getText().toString());

        report.findViewById(R.id.tv_phase_three).performClick();
        type(report, R.id.et_exception_description, "入库时发现遗失");
        report.findViewById(R.id.btn_submit).performClick();
        waitUntil(report::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JsonObject recorded = lastReport();
        assertEquals(bag, recorded.get("bagBarcode").getAsString());
        // abnoType 1 follows the choice of tv_type_one, and abnoDiscBink 3 follows tv_phase_three.
        assertEquals("1", recorded.get("abnoType").getAsString());
        assertEquals("3", recorded.get("abnoDiscBink").getAsString());
        assertEquals("入库时发现遗失", recorded.get("abnoDetail").getAsString());
        assertEquals("1001", recorded.get("refAbnoUserId").getAsString());
    }

    @Test
    public void aBagWhoseLookupFailedCanBeScannedAgain() {
        MainActivity main = logIn();
        Activity report = open(main, R.id.btn_upload_exception);
        // The report screen stays open underneath while a bag is listed, unsubmitted, on a
        // collection screen.
        Activity collecting = listOneBag(main);
        String bag = ((MedicalWasteBagSimple) adapter(collecting, R.id.lv_data).getItem(0)).getCode();
        // The first lookup of this code fails while the backend is down; the bag is then submitted
        // to the restarted backend.
        scanWhileBackendIsDown(bag);
        collecting.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitForToast("提交成功！");
        // The same code scanned again reaches the report list, so an earlier failed lookup does
        // not block it.
        scan(bag);
        waitUntil(() -> adapter(report, R.id.lv_data).getCount() == 1);
    }

    /** The backend keeps reports but has no path to list them, so read its record directly. */
    private JsonObject lastReport() throws Exception {
        // BackendServer keeps the reports in a private field named exceptions, read here by
        // reflection.
        Field exceptions = BackendServer.class.getDeclaredField("exceptions");
        exceptions.setAccessible(true);
        List<?> list = (List<?>) exceptions.get(backend);
        // Exactly one report was recorded during this test.
        assertEquals(1, list.size());
        return (JsonObject) list.get(0);
    }
}
