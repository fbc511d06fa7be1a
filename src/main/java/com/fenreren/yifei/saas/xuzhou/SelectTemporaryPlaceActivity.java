/*
 * Shows the temporary places of the user's hospital and returns the one tapped to the calling
 * activity. initViews binds an empty list to PlaceAdapter, and initDatas posts the hospital id
 * read from PreferenceMap. The response callback then replaces the adapter's rows with the parsed
 * places. initActions wires the back button, which finishes with no result. It also wires the row
 * click, which puts the chosen TemporaryPlace under "current_place" with RESULT_OK and then
 * finishes.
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
import com.fenreren.yifei.saas.xuzhou.bean.TemporaryPlace;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class SelectTemporaryPlaceActivity extends BaseActivity {

    /**
     * Starts empty and is handed to the adapter in initViews, so the list shows no rows until the
     * server response arrives.
     */
    private List<TemporaryPlace> datas=new ArrayList<>();
    private ImageView iv_back;
    private ListView lv_data;
    private PlaceAdapter mAdapter;
    private RelativeLayout rl_header;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        // The cast needs rl_header's parent to be a LinearLayout, or it throws ClassCastException;
        // a top margin equal to the status bar height keeps the header below the status bar styled
        // in setLayout.
        LinearLayout.LayoutParams ll= (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        ll.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(ll);

        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);
        mAdapter=new PlaceAdapter(instance,datas,R.layout.item_department);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        getPlaceData();
    }

    private void getPlaceData() {
        //查询本医院的临时地点列表
        HashMap<String, String> param = new HashMap<>();
        param.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        // A failed request only shows the exception message as a toast; the list keeps its current
        // rows.
        OkhttpUtil.okHttpPost(Constant.GET_TEMPORARY_PLACE_DATA, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                String data= Utils.dealJsonString(response);
                // An empty payload after dealJsonString leaves the list unchanged.
                if (Utils.isEmpty(data)) return;
                List<TemporaryPlace> places;
                // The anonymous TypeToken subclass keeps the generic element type that erasure
                // would drop, so Gson builds TemporaryPlace objects rather than generic maps.
                Type listType = new TypeToken<LinkedList<TemporaryPlace>>() {
                }.getType();
                places = GsonUtils.getInstanct().fromJson(data, listType);
                // A null parse result is ignored; any non-null list, even an empty one, goes to
                // updateDatas.
                if (places != null) {
                    mAdapter.updateDatas(places);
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
                // Asks the ListView for its own adapter's item, so the position maps straight to
                // the tapped TemporaryPlace.
                TemporaryPlace entity = (TemporaryPlace) parent.getAdapter().getItem(position);
                Intent intent=new Intent();
                intent.putExtra("current_place",entity);
                // The caller receives RESULT_OK with the place under "current_place"; leaving by
                // the back button sets no result.
                instance.setResult(RESULT_OK,intent);
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true,false);
        StatusBarUtil.setStatusTextColor(false,this);
        return R.layout.activity_temporary_place;
    }

    private class PlaceAdapter extends BaseListAdapter<TemporaryPlace>{

        public PlaceAdapter(Context context, List<TemporaryPlace> dataList, int layoutId) {
            super(context, dataList, layoutId);
        }

        /**
         * Each row shows only the place's temporary name, in the tv_name view of the
         * item_department layout.
         */
        @Override
        public void conver(ViewHolder helper, int position, TemporaryPlace item) {
            helper.setText(R.id.tv_name, item.getTemporaryName());

        }
    }
}
