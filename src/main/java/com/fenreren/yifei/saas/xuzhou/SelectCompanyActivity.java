/*
 * Shows every company the server returns and hands the tapped one back to the calling screen.
 * initViews sets up the list and adapter, and initDatas posts a request with no parameters. The
 * JSON reply is parsed into Company objects and passed to the adapter. A row tap puts that Company
 * under "current_company" in a RESULT_OK intent and finishes the activity.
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
import com.fenreren.yifei.saas.xuzhou.bean.Company;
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

public class SelectCompanyActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private ImageView iv_back;
    private ListView lv_data;
    /**
     * Shared with the adapter from construction and empty until the server reply arrives.
     */
    private List<Company> datas = new ArrayList<>();
    private CompanyAdapter mAdapter;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        // The cast requires the header's parent to be a LinearLayout. The top margin is set to the
        // status bar height so the header is not covered.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);
        mAdapter = new CompanyAdapter(instance, datas, R.layout.item_department);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        getCompanyData();
    }

    private void getCompanyData() {
        // An empty parameter map is posted, so the request carries no hospital or other filter.
        OkhttpUtil.okHttpPost(Constant.GET_COMPANY_DATA, new HashMap<String, String>(), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Failure only toasts the exception message; existing rows stay and nothing is
                // retried.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                response = Utils.dealJsonString(response);
                // After cleanup, an empty body skips parsing, so the adapter keeps its current
                // data.
                if (!Utils.isEmpty(response)) {
                    LinkedList<Company> list = GsonUtils.getInstanct().fromJson(response, new TypeToken<LinkedList<Company>>() {
                    }.getType());
                    // A null result from Gson leaves the list unchanged.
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
                // The Company is taken from the adapter at the tapped position, so it matches the
                // row shown.
                Company current = (Company) parent.getAdapter().getItem(position);
                Intent data = new Intent();
                // Company must be Serializable or Parcelable for this overload; the caller reads
                // it under "current_company".
                data.putExtra("current_company", current);
                instance.setResult(RESULT_OK, data);
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        // Uses its own layout rather than the department list layout the other pickers share.
        return R.layout.activity_company;
    }


    private class CompanyAdapter extends BaseListAdapter<Company> {

        public CompanyAdapter(Context context, List<Company> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void conver(ViewHolder viewHolder, int position, Company data) {
            // Rows display only the company name in tv_name.
            viewHolder.setText(R.id.tv_name, data.getName());
        }
    }
}
