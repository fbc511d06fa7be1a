/*
 * Covers the pickers that the storage-in and storage-out screens open for a place or a disposal
 * company, and the bag list screen fed by an intent extra. A picker is a separate activity whose
 * chosen row comes back as a result. Results reach the screen either by hand through receiveResult
 * or through pick. List rows are read by building each adapter view fresh.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickersTest extends AppTestBase {

    @Test
    public void pickedPlaceAndCompanyShowOnStorageScreens() {
        MainActivity main = logIn();
        Activity in = open(main, R.id.ll_menu_in);
        // the screen preselects the first place; a picker left by its back button changes nothing
        waitUntil(() -> "一号暂存间".equals(text(in, R.id.tv_select_place)));
        in.findViewById(R.id.tv_select_place).performClick();
        // The request intent is kept so that the picker's result can be delivered against this
        // exact request.
        Intent request = shadowOf(in).getNextStartedActivityForResult().intent;
        Activity back = follow(in);
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
        // The back button finishes the picker with whatever result it set, and handing that result
        // to the screen must leave the preselected place in place.
        shadowOf(in).receiveResult(request, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals("一号暂存间", text(in, R.id.tv_select_place));

        pick(in, R.id.tv_select_place, p -> tapSecond(p, "一号暂存间", "二号暂存间"));
        assertEquals("二号暂存间", text(in, R.id.tv_select_place));

        Activity out = open(main, R.id.ll_menu_out);
        waitUntil(() -> "徐州医废处置有限公司".equals(text(out, R.id.tv_select_company)));
        pick(out, R.id.tv_select_company, p -> tapSecond(p, "徐州医废处置有限公司", "苏北环保处置中心"));
        assertEquals("苏北环保处置中心", text(out, R.id.tv_select_company));
        // Picking a company also fills the collector's name and ID fields from that company's
        // data.
        assertEquals("吴师傅", text(out, R.id.et_user_name));
        assertEquals("32030319900228121X", text(out, R.id.et_user_id));
    }

    @Test
    public void bagsListShowsEachBagWithItsBox() {
        // The server's JSON holds two bags. The first has type 11, a box and both status fields at
        // 2. The second has type 12, empty box fields and both statuses at 1.
        String bags = "[{\"reclMedicalTime\":\"2026-12-16 08:00:00\",\"bagBarcode\":\"D202612160800001234\","
                + "\"refDeptName\":\"内科\",\"weight\":\"2.5\",\"refWasteTypeId\":11,\"refDeptUserName\":\"李护士\","
                + "\"reclEndTime\":\"2026-12-16 09:00:00\",\"refWasteHousingStatus\":2,\"refWasteInstoreStatus\":2,"
                + "\"refBoxName\":\"1号箱\",\"refBoxBarcode\":\"X0001\"},"
                + "{\"reclMedicalTime\":\"2026-12-16 08:30:00\",\"bagBarcode\":\"D202612160830005678\","
                + "\"refDeptName\":\"外科\",\"weight\":\"0.75\",\"refWasteTypeId\":12,\"refDeptUserName\":\"周护士\","
                + "\"reclEndTime\":\"2026-12-16 08:30:00\",\"refWasteHousingStatus\":1,\"refWasteInstoreStatus\":1,"
                + "\"refBoxName\":\"\",\"refBoxBarcode\":\"\"}]";
        AdapterView<?> list = launch(BagsListActivity.class, new Intent().putExtra("current_bags_data", bags))
                .findViewById(R.id.lv_data);
        assertEquals(2, list.getAdapter().getCount());
        // Type 11 shows as infectious and type 12 as sharps, and the weight gets " KG" appended.
        // The time column shows reclEndTime. A bag with an empty box name shows the no-box text
        // and hides the in-house icon.
        assertEquals(Arrays.asList("感染性废物", "2.5 KG", "内科", "李护士", "D202612160800001234", "2026-12-16 09:00:00", "1号箱", "shown"),
                row(list, 0));
        assertEquals(Arrays.asList("损伤性废物", "0.75 KG", "外科", "周护士", "D202612160830005678", "2026-12-16 08:30:00", "没有箱袋关联", "hidden"),
                row(list, 1));
    }

    /** Checks the picker lists the server's two items once they are in, then taps the second. */
    private static void tapSecond(Activity picker, String... names) {
        AdapterView<?> list = picker.findViewById(R.id.lv_data);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so its tv_name is read from a fresh view
            // whatever the ListView has laid out.
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(Arrays.asList(names), shown);
        // Even with a null view, the click fires the picker's item listener with position 1 and id
        // 1.
        list.performItemClick(null, 1, 1);
    }

    /**
     * Returns the seven texts of one adapter row in column order, then "shown" or "hidden" for the
     * in-house icon.
     */
    private static List<String> row(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tv_type, R.id.tv_weight, R.id.tv_department, R.id.tv_user, R.id.tv_code, R.id.tv_time, R.id.tv_box_infor}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        texts.add(row.findViewById(R.id.iv_in_house).getVisibility() == View.VISIBLE ? "shown" : "hidden");
        return texts;
    }
}
