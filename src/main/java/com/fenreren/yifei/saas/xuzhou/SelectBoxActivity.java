/*
 * Shows the waste boxes the server lists for the user's hospital and returns the tapped one to the
 * calling screen. initViews builds the list and its adapter. initDatas sets the title and posts
 * the stored hospital id. The JSON reply is parsed into Box objects and handed to the adapter.
 * Tapping a row puts that Box under "current_box" in a RESULT_OK intent and closes the screen.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class SelectBoxActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private ImageView iv_back;
    private ListView lv_data;
    /**
     * Starts empty and is handed to the adapter at construction, so the list shows no rows until
     * the server reply arrives.
     */
    private List<Box> datas = new ArrayList<>();
    private BoxAdapter mAdapter;
    private TextView tv_title;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        // The cast only holds while the header's parent is a LinearLayout. The top margin equals
        // the status bar height, which keeps the header below the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);
        mAdapter = new BoxAdapter(instance, datas, R.layout.item_department);
        lv_data.setAdapter(mAdapter);
        tv_title = findViewById(R.id.tv_title);
    }

    @Override
    public void initDatas() {
        // Needs initViews to have run first, because tv_title is only assigned there.
        tv_title.setText("医废箱子列表");
        getBoxData();
    }

    private void getBoxData() {
        HashMap<String, String> params = new HashMap<>();
        // The hospital id saved in preferences under USER_HOSPITAL_ID limits the boxes to that
        // hospital.
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BOX_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure only the exception message is toasted; the list keeps its current
                // rows and the request is not retried.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                response = Utils.dealJsonString(response);
                // An empty body after cleanup leaves the list untouched, so Gson is never handed
                // an empty string.
                if (!Utils.isEmpty(response)) {
                    LinkedList<Box> list = GsonUtils.getInstanct().fromJson(response, new TypeToken<LinkedList<Box>>() {
                    }.getType());
                    // A null parse result is skipped, so any rows already shown remain.
                    if (list != null) {
                        mAdapter.updateDatas(list);
                    }
                }
            }
        });
    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter, so the Box matches what is displayed at that
                // position.
                Box current = (Box) parent.getAdapter().getItem(position);
                Intent data = new Intent();
                // This putExtra overload needs Box to be Serializable or Parcelable; the caller
                // reads it back under the key "current_box".
                data.putExtra("current_box", current);
                instance.setResult(RESULT_OK, data);
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        // Status bar styling is applied here, before the layout id is handed back.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_department_list;
    }


    private class BoxAdapter extends BaseListAdapter<Box> {

        public BoxAdapter(Context context, List<Box> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void conver(ViewHolder viewHolder, int position, Box data) {
            // Each row shows only the box name, in tv_name of item_department.
            viewHolder.setText(R.id.tv_name, data.getName());
        }
    }
}
