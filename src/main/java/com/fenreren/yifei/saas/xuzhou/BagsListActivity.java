/*
 * Shows a read-only list of medical waste bags that the caller passes in as a JSON string extra
 * named "current_bags_data". initViews builds the header, the list and an adapter bound to the
 * empty datas list. initDatas then parses the extra and hands the bags to that adapter, so it
 * relies on initViews having created mAdapter first. The inner adapter fills each row from one
 * bag: type label, weight, user, department, barcode, time, a housing icon and box text.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.Context;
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

public class BagsListActivity extends BaseActivity {
	
	private RelativeLayout RLHeader;
	private ImageView back;
	private ListView listview;
	
	private WasteBagAdapter mAdapter;
	private List<MedicalWasteBag> datas = new ArrayList<>();
	
	private String current_bags_data;
			
	@Override
	public void initViews() {
		RLHeader = findViewById(R.id.rl_header);
		// The header is pushed down by the status bar height; the cast assumes the header sits
		// inside a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) RLHeader.getLayoutParams();
		params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
		RLHeader.setLayoutParams(params);
		
		back = findViewById(R.id.iv_back);
		
		listview = findViewById(R.id.lv_data);
		// The adapter starts on the empty datas list, so no rows show until initDatas supplies
		// bags.
		mAdapter = new WasteBagAdapter(instance, datas, R.layout.item_medical_waste_bag);
		listview.setAdapter(mAdapter);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initDatas() {
		current_bags_data = getIntent().getStringExtra("current_bags_data");
		// The extra is parsed as a LinkedList of bags using Gson's TypeToken, which keeps the
		// generic element type.
		List<MedicalWasteBag> currentData = GsonUtils.getInstanct().fromJson(current_bags_data, new TypeToken<LinkedList<MedicalWasteBag>>(){}.getType());
		// A null or empty parse result leaves the adapter on its empty list rather than replacing
		// it.
		if(currentData != null && currentData.size() != 0){
			mAdapter.updateDatas(currentData);
		}
	}

	@Override
	public void initActions() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
	}

	@Override
	public int setLayout() {
		// Status bar styling is applied here, alongside returning the layout id.
		StatusBarUtil.setStatusBar(this, true, false);
		StatusBarUtil.setStatusTextColor(false, this);
		return R.layout.activity_bags_list;
	}
	
	/**
	 * 医疗废物袋的适配器
	 *
	 */
	private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBag>{
		public WasteBagAdapter(Context mContext, List<MedicalWasteBag> datas, int layoutId) {
			super(mContext, datas, layoutId);
		}

		@Override
		public void conver(ViewHolder holder, int position, MedicalWasteBag bag) {
			TextView type = holder.getView(R.id.tv_type);
			TextView tv_box_infor = holder.getView(R.id.tv_box_infor);
			// Only type ids 11 to 15 and 6 set a label; any other id leaves the type text as it was.
			if(bag.getRefWasteTypeId() == 11){
				type.setText("感染性废物");
			}
			if(bag.getRefWasteTypeId() == 12){
				type.setText("损伤性废物");
			}
			if(bag.getRefWasteTypeId() == 13){
				type.setText("病理性废物");
			}
			if(bag.getRefWasteTypeId() == 14){
				type.setText("化学性废物");
			}
			if(bag.getRefWasteTypeId() == 15){
				type.setText("药物性废物");
			}
			if(bag.getRefWasteTypeId() == 6){
				type.setText("输液瓶、袋");
			}
			
			// The weight gets a unit suffix, so a weight of 2.5 shows as "2.5 KG".
			holder.setText(R.id.tv_weight, bag.getWeight() + " KG");
			holder.setText(R.id.tv_user, bag.getJiaojie_user());
			holder.setText(R.id.tv_department, bag.getDepartment());
			holder.setText(R.id.tv_code, bag.getBagBarcode());
			holder.setText(R.id.tv_time, bag.getTime());
			
			ImageView iv_in_house = holder.getView(R.id.iv_in_house);
			// Housing status 2 shows the icon; every other value hides it.
			if(bag.getRefWasteHousingStatus() == 2){
				iv_in_house.setVisibility(View.VISIBLE);
			}else{
				iv_in_house.setVisibility(View.GONE);
			}
			
			// Any status other than 2 shows a fixed no-box message in green instead of a box name.
			if(bag.getRefWasteInstoreStatus() == 2){// 2为入库状态
				tv_box_infor.setText(bag.getRefBoxName());
				tv_box_infor.setTextColor(getResources().getColor(R.color.deep_black_text));
			}else{
				tv_box_infor.setText("没有箱袋关联");
				tv_box_infor.setTextColor(getResources().getColor(R.color.green));
			}
		}
	}
}
