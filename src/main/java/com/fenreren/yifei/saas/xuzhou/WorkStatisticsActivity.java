/*
 * Loads and lists one day's collection records for the logged-in user. During setup an adapter is
 * bound to an empty list; the data step sets the title, sends an asynchronous POST with the user
 * id and today's date, and labels the date without waiting for the reply. The response handler
 * parses the "entity" array into CollectionData objects. For each record it adds up five category
 * weights into a total, then gives the whole list to the adapter at once. The inner adapter
 * renders each record's times, department, user, the five weights and the two-decimal total.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.CollectionData;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.TimeUtils;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkStatisticsActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_date;
    private ListView lv_data;

    /**
     * Starts empty and is handed to the adapter; later results arrive through updateDatas rather
     * than by changing this field.
     */
    private List<CollectionData> datas = new ArrayList<>();
    private CollectionAdapter mAdapter;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        tv_date = findViewById(R.id.tv_date);
        lv_data = findViewById(R.id.lv_data);

        // The adapter exists before any data is requested, so the list shows nothing until a
        // response is parsed.
        mAdapter = new CollectionAdapter(instance, datas, R.layout.item_collection);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        tv_title.setText("医废收集详情");

        // Only starts the request; the date label below is set immediately, not after the data
        // arrives.
        getWorkStatistics();

        tv_date.setText(TimeUtils.getCurrentDate() + "日数据统计");
    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_yesterday_work;
    }

    private void getWorkStatistics() {
        HashMap<String, String> params = new HashMap<>();
        params.put("refOrgnUserId", Utils.getCurrentUserId());
        // The same date string from TimeUtils is sent to the server and shown in tv_date.
        params.put("leaveTime", TimeUtils.getCurrentDate());
        OkhttpUtil.okHttpPost(Constant.GET_WORK_STATISTICS_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Network or HTTP failures only show the exception message; the list keeps
                // whatever it showed before.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-array "entity" throws JSONException, which jumps to the
                    // error toast without touching the list.
                    JSONArray entity = jsonObject.getJSONArray("entity");
                    List<CollectionData> collection_datas = new ArrayList<>();
                    for (int i = 0; i < entity.length(); i++) {
                        JSONObject job = entity.getJSONObject(i);
                        CollectionData collectionData = new CollectionData();
                        collectionData.setStart_time(job.getString("arriveTime"));
                        collectionData.setEnd_time(job.getString("leaveTime"));
                        collectionData.setDuty_user(job.getString("refDeptUserName"));
                        collectionData.setDepartment(job.getString("refOrgnDeptDeptName"));

                        // Each record must carry an "mwBatchList" object with all five totals.
                        // getDouble also accepts numeric strings, but a missing key aborts the
                        // whole parse, so no partial list is shown.
                        double data_1 = job.getJSONObject("mwBatchList").getDouble("oneAllCount");
                        double data_2 = job.getJSONObject("mwBatchList").getDouble("twoAllCount");
                        double data_3 = job.getJSONObject("mwBatchList").getDouble("threeAllCount");
                        double data_4 = job.getJSONObject("mwBatchList").getDouble("fourAllCount");
                        double data_5 = job.getJSONObject("mwBatchList").getDouble("fiveAllCount");

                        collectionData.setData_one(data_1);
                        collectionData.setData_two(data_2);
                        collectionData.setData_three(data_3);
                        collectionData.setData_four(data_4);
                        collectionData.setData_five(data_5);

                        // The stored total is the plain sum, for example 1.5 + 2 + 0 + 0.25 + 3 =
                        // 6.75.
                        collectionData.setSum_weight(data_1 + data_2 + data_3 + data_4 + data_5);
                        collection_datas.add(collectionData);
                    }
                    // Called once after the loop, so either every record is shown or, on a parse
                    // error, none of the new ones.
                    mAdapter.updateDatas(collection_datas);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("数据解析错误，请联系管理人员！");
                }
            }
        });
    }

    /**
     * Binds one CollectionData to the views of an item_collection row by view id.
     */
    private class CollectionAdapter extends BaseListAdapter<CollectionData> {

        public CollectionAdapter(Context context, List<CollectionData> datas, int res) {
            super(context, datas, res);
        }

        @Override
        public void conver(ViewHolder holder, int position, CollectionData item) {
            // The total is formatted to two decimals, e.g. 6.5 becomes "6.50", using the default
            // locale's decimal separator.
            holder.setText(R.id.tv_weight, "总重：" + String.format("%.2f", item.getSum_weight()) + "公斤");
            holder.setText(R.id.tv_department, item.getDepartment());
            holder.setText(R.id.tv_start_time, item.getStart_time());
            holder.setText(R.id.tv_end_time, item.getEnd_time());
            holder.setText(R.id.tv_user, item.getDuty_user());

            // Category weights use Java's default double-to-text conversion, so 2.0 shows as "2.0"
            // while the total above shows two decimals.
            holder.setText(R.id.tv_data_five, item.getData_five() + "公斤");
            holder.setText(R.id.tv_data_four, item.getData_four() + "公斤");
            holder.setText(R.id.tv_data_three, item.getData_three() + "公斤");
            holder.setText(R.id.tv_data_two, item.getData_two() + "公斤");
            holder.setText(R.id.tv_data_one, item.getData_one() + "公斤");
        }
    }
}
