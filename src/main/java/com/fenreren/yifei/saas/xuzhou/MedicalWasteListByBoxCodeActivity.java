/*
 * Shows the bags inside a scanned waste box and returns the tapped bag to the calling activity.
 * Two receivers accept scanner broadcasts: scanReceiver is registered only between onResume and
 * onPause, while nlReceiver stays registered from initViews until onDestroy. Each passes codes
 * that start with "X" to getBoxDetail, which posts the code and the hospital id to the server. The
 * response sets the title and refills the list from the box's embedded bag JSON. Tapping a row
 * sends that bag back through setResult and closes the screen.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.DataUtils;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 医疗废物明细
 */
public class MedicalWasteListByBoxCodeActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_data;
    private RelativeLayout rl_header;
    private List<MedicalWasteBag> datas = new ArrayList<>();
    private WasteBagAdapter mAdapter;
    /**
     * Never reassigned in this class, so initDatas shows only the title suffix until a box is
     * loaded.
     */
    private String current_bags_name = "";
    private TextView tv_title;

    @Override
    public void initViews() {

        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        param.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(param);

        tv_title = findViewById(R.id.tv_title);
        // Registered here and unregistered in onDestroy, so this receiver listens for the
        // activity's whole lifetime, including while it is paused.
        nlFilter = new IntentFilter(SAM_NLSCAN_ACTION);
        instance.registerReceiver(nlReceiver, nlFilter);

        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);

        mAdapter = new WasteBagAdapter(instance, datas, R.layout.item_medical_waste_bag);
        lv_data.setAdapter(mAdapter);


    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCANACTION);
        // The highest priority lets this receiver run first when the scan result arrives as an
        // ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so scanReceiver only listens while the
        // activity is in the foreground.
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance.unregisterReceiver(nlReceiver);
    }

    private static final String SCANACTION = "com.fenreren.scaner.result";
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SCANACTION)) {
                String code = intent.getStringExtra("scannerdata").trim();
                if (Utils.isEmpty(code)) {
                    return;
                }
                //箱子条码必须以X开头
                if (code.startsWith("X")) {
                    getBoxDetail(code);
                }
            }
        }
    };

    private void getBoxDetail(String code) {
        HashMap<String, String> params = new HashMap<>();
        // The request carries the scanned box code and the hospital id saved in preferences.
        params.put("boxBarCode", code);
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BOX_DETAIL, params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure only shows the exception message; the title and list keep
                // their previous content.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A null result from analysisBox leaves both the title and the list unchanged.
                Box box = DataUtils.analysisBox(response);
                if (box != null) {
                    tv_title.setText(box.getName() + "医废袋子明细");
                    List<MedicalWasteBag> lists = GsonUtils.getInstanct().fromJson(box.getBags_datas_str(), new TypeToken<LinkedList<MedicalWasteBag>>() {
                    }.getType());
                    // An empty or unparsable bag list becomes an empty list, so the previous box's
                    // bags are cleared from the screen.
                    if (lists == null || lists.size() == 0) {
                        lists = new ArrayList<>();
                    }
                    mAdapter.updateDatas(lists);
                }

            }
        });
    }

    public final BroadcastReceiver nlReceiver = new BroadcastReceiver() {// 扫描接收广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SAM_NLSCAN_ACTION.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(SAM_NLSCAN_BARCODE);
                String state = intent.getStringExtra(SAM_NLSCAN_STATE);

                // Only reads with state "ok" and a non-empty barcode are accepted; the same X
                // prefix rule as scanReceiver applies.
                if ("ok".equals(state) && (!Utils.isEmpty(barcode))) {
                    //箱子条码必须以X开头
                    if (barcode.startsWith("X")) {
                        getBoxDetail(barcode);
                    }
                }

            }
        }
    };

    /**
     * Broadcast action and extra keys that nlReceiver reads.
     */
    private static final String nlAction = "nlscan.action.SCANNER_RESULT";
    private static final String SAM_NLSCAN_BARCODE = "SCAN_BARCODE1";
    private static final String SAM_NLSCAN_STATE = "SCAN_STATE";
    private static final String SAM_NLSCAN_ACTION = nlAction;
    private IntentFilter nlFilter;


    @Override
    public void initDatas() {
        tv_title.setText(current_bags_name + "医废袋子明细");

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
                // The selected bag goes back in the "select_bag" extra with RESULT_OK; for this to
                // compile, MedicalWasteBag must implement Serializable or Parcelable.
                MedicalWasteBag bag = (MedicalWasteBag) parent.getAdapter().getItem(position);
                Intent i = new Intent();
                i.putExtra("select_bag", bag);
                setResult(RESULT_OK, i);
                instance.finish();
            }
        });

    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_detail_list;
    }


    private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBag> {

        public WasteBagAdapter(Context context, List<MedicalWasteBag> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, MedicalWasteBag item) {

            TextView tv_type = holder.getView(R.id.tv_type);

            if (item.getRefWasteTypeId() == 11) {
                tv_type.setText("感染性废物");
            }

            if (item.getRefWasteTypeId() == 12) {
                tv_type.setText("损伤性废物");
            }


            if (item.getRefWasteTypeId() == 13) {
                tv_type.setText("病理性废物");
            }

            if (item.getRefWasteTypeId() == 14) {
                tv_type.setText("化学性废物");
            }

            if (item.getRefWasteTypeId() == 15) {
                tv_type.setText("药物性废物");
            }

            holder.setText(R.id.tv_weight, item.getWeight() + " KG");
            holder.setText(R.id.tv_user, item.getJiaojie_user());
            holder.setText(R.id.tv_department, item.getDepartment());
            holder.setText(R.id.tv_code, item.getBagBarcode());
            // The time column shows the bag's receive time.
            holder.setText(R.id.tv_time, item.getReceivetime());
        }
    }
}
