/*
 * Lists the departments of the user's hospital and returns the tapped one to the calling screen.
 * initViews creates the list with its adapter. initDatas posts the hospital id read from
 * preferences. The JSON reply is parsed into Department objects and given to the adapter. A tap
 * wraps the chosen Department under "current_department" in a RESULT_OK intent and finishes, while
 * the back icon finishes without setting any result.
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

import com.google.gson.reflect.TypeToken;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.Department;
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

public class SelectDepartmentActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private ImageView iv_back;
    private ListView lv_data;
    /**
     * Handed to the adapter when it is created, so the list stays empty until departments are
     * loaded.
     */
    private List<Department> datas = new ArrayList<>();
    private DepartmentAdapter mAdapter;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        // The header's parent must be a LinearLayout for this cast. The top margin of status bar
        // height pushes the header below the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);
        mAdapter = new DepartmentAdapter(instance, datas, R.layout.item_department);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        getDepartmentData();
    }

    private void getDepartmentData() {
        HashMap<String, String> params = new HashMap<>();
        // The stored USER_HOSPITAL_ID is sent as refHospitalId, so only that hospital's
        // departments are requested.
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_DEPARTMENT_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure the exception message is toasted and the list keeps whatever it
                // already shows.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                response = Utils.dealJsonString(response);
                // An empty body after cleanup is ignored rather than parsed.
                if (!Utils.isEmpty(response)) {
                    LinkedList<Department> list = GsonUtils.getInstanct().fromJson(response, new TypeToken<LinkedList<Department>>() {
                    }.getType());
                    // If Gson yields null, the adapter is not updated and old rows remain.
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
                // Fetched from the adapter at the tapped position, so the object matches the
                // visible row.
                Department current = (Department) parent.getAdapter().getItem(position);
                Intent data = new Intent();
                // Department needs to be Serializable or Parcelable for this putExtra; callers
                // read it under "current_department".
                data.putExtra("current_department", current);
                instance.setResult(RESULT_OK, data);
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        // This layout is also used by the box picker.
        return R.layout.activity_department_list;
    }


    private class DepartmentAdapter extends BaseListAdapter<Department> {

        public DepartmentAdapter(Context context, List<Department> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void conver(ViewHolder viewHolder, int position, Department data) {
            // Each row shows only the department name.
            viewHolder.setText(R.id.tv_name, data.getName());
        }
    }
}
