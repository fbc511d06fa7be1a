/*
 * Shows the bags recorded inside one medical waste box: the box name and its bags, as a JSON
 * string, arrive as intent extras; the JSON is parsed into MedicalWasteBag objects and handed to
 * an adapter that fills one row per bag. initViews must run before initDatas, because initDatas
 * writes to the title view and to mAdapter, both of which initViews creates. The back icon only
 * finishes the activity.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MedicalWasteListOfBoxActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private TextView tv_title;
    private ImageView iv_back;
    private ListView lv_data;

    /**
     * Starts empty and is the list the adapter is built on; rows appear only after initDatas
     * passes parsed bags to updateDatas.
     */
    private List<MedicalWasteBag> datas = new ArrayList<>();

    private String current_bags_data,current_bags_name;
    private static final String nlAction = "nlscan.action.SCANNER_RESULT";
    private IntentFilter nlFilter;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams h_params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // Pushes the header down by the status bar height so it sits below the status bar rather
        // than under it.
        h_params.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(h_params);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);
        mAdapter = new WasteBagAdapter(instance,datas,R.layout.item_medical_waste_bag);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        current_bags_data = getIntent().getStringExtra("current_bags_data");
        current_bags_name = getIntent().getStringExtra("current_bags_name") ;
        tv_title.setText(current_bags_name+"内医废袋子明细");
        // The TypeToken is needed so Gson can build a LinkedList of MedicalWasteBag; a raw List
        // type would lose the element type.
        List<MedicalWasteBag> lstbags = GsonUtils.getInstanct().fromJson(current_bags_data, new TypeToken<LinkedList<MedicalWasteBag>>(){}.getType());
        // When the box holds no bags, the adapter is left with its empty initial list.
        if(lstbags.size()!=0){
            mAdapter.updateDatas(lstbags);
        }
    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        // Status bar styling is applied here, before the layout id is returned.
        StatusBarUtil.setStatusBar(this,true,false);
        StatusBarUtil.setStatusTextColor(false,this);
        return R.layout.activity_detail_list;
    }

    private WasteBagAdapter mAdapter;
    private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBag>{

        public WasteBagAdapter(Context context, List<MedicalWasteBag> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, final int position, MedicalWasteBag item) {
            TextView tv_type = holder.getView(R.id.tv_type);
            // Type ids 11 to 15 each map to one waste category label; any other id sets no text.
            if(item.getRefWasteTypeId()==11) tv_type.setText("感染性废物");
            if(item.getRefWasteTypeId()==12) tv_type.setText("损伤性废物");
            if(item.getRefWasteTypeId()==13) tv_type.setText("病理性废物");
            if(item.getRefWasteTypeId()==14) tv_type.setText("化学性废物");
            if(item.getRefWasteTypeId()==15) tv_type.setText("药物性废物");
            holder.setText(R.id.tv_weight,item.getWeight() + " KG");
            holder.setText(R.id.tv_user,item.getJiaojie_user());
            holder.setText(R.id.tv_department,item.getDepartment());
            holder.setText(R.id.tv_code,item.getBagBarcode());
            holder.setText(R.id.tv_time,item.getReceivetime());
            // Every row shows the same box name, taken from the intent rather than from the bag.
            holder.setText(R.id.tv_box_infor,current_bags_name);
            // The in-house icon is hidden on every row of this list.
            holder.getView(R.id.iv_in_house).setVisibility(View.GONE);

        }
    }
}
