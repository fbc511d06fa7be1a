/*
 * Collects bags for two departments on the collect screen. It then checks that the statistics
 * screen lists one row per department, each with today's total and per-type weights.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkStatisticsTest extends AppTestBase {

    @Test
    public void todaysRoundsShowPerDepartmentWeightsAndTotal() {
        MainActivity main = logIn();
        // 内科 / 李护士: two infectious bags and a chemical one
        collect(main, new int[]{R.id.tv_type_one, R.id.tv_type_four, R.id.tv_type_one}, "1.5", "0.25", "0.5");
        // 外科 / 周护士: one pharmaceutical bag
        Activity screen = open(main, R.id.ll_menu_collect);
        // Taps the second department row and the first user row; tapRow waits until the picker
        // list has enough rows.
        pick(screen, R.id.tv_select_department, p -> tapRow(p, 1));
        pick(screen, R.id.tv_select_user, p -> tapRow(p, 0));
        screen.findViewById(R.id.tv_type_five).performClick();
        type(screen, R.id.et_weight, "2");
        // Add puts the bag in the list, and the list empties after the confirmed submit.
        screen.findViewById(R.id.btn_add).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitUntil(() -> adapter(screen, R.id.lv_data).getCount() == 0);

        Activity stats = open(main, R.id.btn_yestoday_data);
        assertEquals(LocalDate.now() + "日数据统计", text(stats, R.id.tv_date));
        ListView list = stats.findViewById(R.id.lv_data);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // First row: type one is 1.5 + 0.5 = 2.0, type four is 0.25, and the total is 2.25. Totals
        // use two decimals, per-type columns one.
        assertEquals(Arrays.asList("内科", "李护士", "总重：2.25公斤", "2.0公斤", "0.0公斤", "0.0公斤", "0.25公斤", "0.0公斤"), row(list, 0));
        // Second row: a single type-five bag of 2 gives 2.0 and a total of 2.00.
        assertEquals(Arrays.asList("外科", "周护士", "总重：2.00公斤", "0.0公斤", "0.0公斤", "0.0公斤", "0.0公斤", "2.0公斤"), row(list, 1));
    }

    private static void tapRow(Activity picker, int position) {
        AdapterView<?> list = picker.findViewById(R.id.lv_data);
        // Waits until the list has a row at the given position before clicking it.
        waitUntil(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    private static List<String> row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tv_department, R.id.tv_user, R.id.tv_weight, R.id.tv_data_one, R.id.tv_data_two,
                R.id.tv_data_three, R.id.tv_data_four, R.id.tv_data_five}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
