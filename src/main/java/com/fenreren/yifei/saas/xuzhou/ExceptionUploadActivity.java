/*
 * Collects medical waste bags together with a chosen exception phase, exception type and
 * description, then posts them as one exception report. Bag codes arrive from the scan service
 * listener, the scanner broadcast receiver and EventBus messages tagged with TAG. Each of these
 * paths keeps only codes starting with "D", skips codes already in bagCodes, then calls
 * getBagDetail, which fetches the bag and appends it to datas for the list adapter. A bag can also
 * come back whole from MedicalWasteListByBoxCodeActivity through onActivityResult. Submit is
 * refused until a phase, a type, a description and at least one loaded bag are all present.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.bean.MessageEvent;
import com.fenreren.yifei.saas.xuzhou.customView.CustomListview;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.DataUtils;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;
import com.scandecode.ScanDecode;
import com.scandecode.inf.ScanInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExceptionUploadActivity extends BaseActivity {
    private static final String TAG = "ExceptionUploadActivity";
    private ImageView iv_back, iv_scan;
    private RelativeLayout rl_header;
    private Button btn_submit;
    private EditText et_exception_description;
    private CustomListview lv_data;
    private WasteBagAdapter mAdapter;

    /**
     * Bags shown in the list and sent on submit. The adapter built in initDatas is given this same
     * list, so a change here shows once notifyDataSetChanged runs.
     */
    private List<MedicalWasteBag> datas = new ArrayList<>();
    /**
     * Barcodes claimed so far, including ones whose detail request is still pending, used to drop
     * duplicate scans. A code leaves this list again when its request fails, when the server
     * returns no bag, or when its row is deleted.
     */
    private List<String> bagCodes = new ArrayList<>();
    private TextView tv_phase_one, tv_phase_two, tv_phase_three, tv_phase_four, tv_type_one, tv_type_two, tv_type_three, tv_type_four;
    /**
     * 0 means nothing chosen, and submit refuses while it is 0. The phase listeners set 1, 2, 3 or
     * 9, and the value is sent as abnoDiscBink.
     */
    private int current_exception_phase = 0;
    /**
     * Same scheme as the phase: 0 means unchosen, the listeners set 1, 2, 3 or 9, and the value is
     * sent as abnoType.
     */
    private int current_exception_type = 0;

    @Override
    public void initViews() {
        EventBus.getDefault().register(instance);
        rl_header = findViewById(R.id.rl_header);
        // The cast assumes the header sits in a RelativeLayout. A top margin equal to the status
        // bar height keeps the header below the status bar, whose style setLayout configures.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);

        iv_back = findViewById(R.id.iv_back);
        iv_scan = findViewById(R.id.iv_scan);
        btn_submit = findViewById(R.id.btn_submit);
        et_exception_description = findViewById(R.id.et_exception_description);
        lv_data = findViewById(R.id.lv_data);

        tv_phase_one = findViewById(R.id.tv_phase_one);
        tv_phase_two = findViewById(R.id.tv_phase_two);
        tv_phase_three = findViewById(R.id.tv_phase_three);
        tv_phase_four = findViewById(R.id.tv_phase_four);

        tv_type_one = findViewById(R.id.tv_type_one);
        tv_type_two = findViewById(R.id.tv_type_two);
        tv_type_three = findViewById(R.id.tv_type_three);
        tv_type_four = findViewById(R.id.tv_type_four);

        // 初始化扫描Service
        try {
            scanDecode = new ScanDecode(this);
            scanDecode.initService("true");
        } catch (Exception ex) {
            // No scan service on this device: scans come only from the broadcasts.
            scanDecode = null;
        }
        // The listener is attached only when the service started. It filters codes the same way as
        // the broadcast receiver and the EventBus handler.
        if (scanDecode != null) scanDecode.getBarCode(new ScanInterface.OnScanListener() {
            @Override
            public void getBarcode(String s) {
                if (!Utils.isEmpty(s)) {
                    if (s.startsWith("D")) {
                        // The code is claimed before the request is sent, so a second scan of the
                        // same code while its detail is still loading is ignored.
                        if (!bagCodes.contains(s)) {
                            bagCodes.add(s);
                            getBagDetail(s);
                        }
                    }
                }
            }

            @Override
            public void getBarcodeByte(byte[] bytes) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(SCANACTION);
        // With the highest priority this receiver is offered ordered scanner broadcasts before
        // other receivers.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered here and removed in onPause, so scans are handled only while this screen is
        // in the foreground, and each unregister matches an earlier register.
        registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the start of initViews, so the handler stops getting
        // events once the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initDatas() {
        mAdapter = new WasteBagAdapter(instance, datas, R.layout.item_medical_waste_bag_simple);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and the first unmet one shows its toast and stops. For
                // example, with a phase chosen but no type, only the type message appears.
                if (current_exception_phase == 0) {
                    Utils.toast("请先选择异常环节！");
                    return;
                }
                if (current_exception_type == 0) {
                    Utils.toast("请先选择异常类型！");
                    return;
                }
                // Only an empty string is rejected; a description of just spaces passes.
                if (et_exception_description.getEditableText().toString().isEmpty()) {
                    Utils.toast("请填写异常说明！");
                    return;
                }
                // datas holds only bags whose detail has loaded, so codes still waiting on
                // getBagDetail do not count here.
                if (datas.size() == 0) {
                    Utils.toast("请添加异常收集袋信息！");
                    return;
                }
                submitExceptionData();//提交异常数据
            }
        });
        tv_phase_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly one phase view is selected at a time: each listener sets its own view
                // and clears the other three.
                current_exception_phase = 1;
                tv_phase_one.setSelected(true);
                tv_phase_two.setSelected(false);
                tv_phase_three.setSelected(false);
                tv_phase_four.setSelected(false);
            }
        });
        tv_phase_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_exception_phase = 2;
                tv_phase_one.setSelected(false);
                tv_phase_two.setSelected(true);
                tv_phase_three.setSelected(false);
                tv_phase_four.setSelected(false);
            }
        });
        tv_phase_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_exception_phase = 3;
                tv_phase_one.setSelected(false);
                tv_phase_two.setSelected(false);
                tv_phase_three.setSelected(true);
                tv_phase_four.setSelected(false);
            }
        });
        tv_phase_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fourth phase choice sends 9, not 4.
                current_exception_phase = 9;
                tv_phase_one.setSelected(false);
                tv_phase_two.setSelected(false);
                tv_phase_three.setSelected(false);
                tv_phase_four.setSelected(true);
            }
        });

        tv_type_one.setOnClickListener(new View.OnClickListener() {
            // Needed because this listener calls go2box, which carries the same API-level
            // annotation.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View view) {
                current_exception_type = 1;
                tv_type_one.setSelected(true);
                tv_type_two.setSelected(false);
                tv_type_three.setSelected(false);
                tv_type_four.setSelected(false);
                // Only the first type opens the box dialog; the other three just record the type.
                go2box();
            }
        });
        tv_type_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_exception_type = 2;
                tv_type_one.setSelected(false);
                tv_type_two.setSelected(true);
                tv_type_three.setSelected(false);
                tv_type_four.setSelected(false);
            }
        });
        tv_type_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_exception_type = 3;
                tv_type_one.setSelected(false);
                tv_type_two.setSelected(false);
                tv_type_three.setSelected(true);
                tv_type_four.setSelected(false);
            }
        });
        tv_type_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fourth type choice sends 9, not 4.
                current_exception_type = 9;
                tv_type_one.setSelected(false);
                tv_type_two.setSelected(false);
                tv_type_three.setSelected(false);
                tv_type_four.setSelected(true);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void go2box() {
        // Cancel only closes the dialog. Confirm opens the box-code list with request code 0,
        // which onActivityResult handles.
        new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("选择遗失医废袋子")
                .setContentText("前往扫描医废箱子二维码获取所有已关联的医废袋子数据！")
                .setCancelText("取消")
                .setConfirmText("确定")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Utils.goActivityForResult(instance, MedicalWasteListByBoxCodeActivity.class, 0);
                    }
                })
                .showCancelButton(true)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码成功
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://箱子扫码
                    // The bag arrives complete from the other screen, so no detail request is
                    // made. It is deduplicated by barcode but not checked for the "D" prefix.
                    MedicalWasteBag select_bag = (MedicalWasteBag) data.getSerializableExtra("select_bag");
                    if (!bagCodes.contains(select_bag.getBagBarcode())) {
                        bagCodes.add(select_bag.getBagBarcode());
                        mAdapter.add(select_bag);
                    }
                    break;
            }
        }
    }

    /**
     * 提交异常信息到服务器
     */
    private void submitExceptionData() {
        // Barcodes are joined with commas; bags D1 and D2 give "D1,D2".
        StringBuffer bagBarcodeBuffer = new StringBuffer();
        if (datas.size() > 0) {
            for (MedicalWasteBag bag : datas) {
                bagBarcodeBuffer.append(bag.getBagBarcode());
                bagBarcodeBuffer.append(",");
            }
            // Drops the trailing comma. The size check keeps this from running on an empty buffer,
            // where length() - 1 would be -1.
            bagBarcodeBuffer.deleteCharAt(bagBarcodeBuffer.length() - 1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("bagBarcode", bagBarcodeBuffer.toString());
        params.put("abnoType", current_exception_type + "");
        params.put("abnoDetail", et_exception_description.getEditableText().toString());
        params.put("abnoDiscBink", current_exception_phase + "");
        params.put("refAbnoUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost(Constant.SUBMIT_EXCEPTION_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Success depends on dealJsonStringObject returning a non-empty value. On failure
                // the screen stays open with all input kept, so the user can submit again.
                if (Utils.isEmpty(Utils.dealJsonStringObject(response))) {
                    Utils.toast("提交失败！");
                    return;
                }
                Utils.toast("提交成功！");
                instance.finish();
            }
        });
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(SCANACTION)) {
                //获取扫描结果
                String code = intent.getStringExtra("scannerdata").trim();
                if (!Utils.isEmpty(code)) {
                    if (code.startsWith("D")) {
                        if (!bagCodes.contains(code)) {
                            bagCodes.add(code);
                            getBagDetail(code);
                        }
                    }
                }
            }
        }
    };

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_exception_upload;
    }

    private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBag> {
        public WasteBagAdapter(Context context, List<MedicalWasteBag> list, int resId) {
            super(context, list, resId);
        }

        @Override
        public void conver(ViewHolder viewHolder, int i, final MedicalWasteBag bag) {
            TextView type = viewHolder.getView(R.id.tv_type);
            // Maps the waste type id to its label: 11 infectious, 12 sharps, 13 pathological, 14
            // chemical, 15 pharmaceutical, 6 infusion bottles and bags. Any other id leaves the
            // TextView's text unchanged.
            if (bag.getRefWasteTypeId() == 11) {
                type.setText("感染性废物");
            }
            if (bag.getRefWasteTypeId() == 12) {
                type.setText("损伤性废物");
            }
            if (bag.getRefWasteTypeId() == 13) {
                type.setText("病理性废物");
            }
            if (bag.getRefWasteTypeId() == 14) {
                type.setText("化学性废物");
            }
            if (bag.getRefWasteTypeId() == 15) {
                type.setText("药物性废物");
            }
            if (bag.getRefWasteTypeId() == 6) {
                type.setText("输液瓶、袋");
            }
            viewHolder.setText(R.id.tv_weight, bag.getWeight() + " KG");
            View iv_print = viewHolder.getView(R.id.iv_print);
            // The print icon from the shared row layout is hidden on this screen.
            iv_print.setVisibility(View.GONE);
            View iv_delete = viewHolder.getView(R.id.iv_delete);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bag is removed from both lists, so its code can be scanned and added
                    // again. Each row's listener captures its own bag.
                    datas.remove(bag);
                    bagCodes.remove(bag.getBagBarcode());
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent e) {
        // Only events whose tag equals this class's TAG are handled; their message goes through
        // the same prefix and duplicate checks as a scan.
        if (e.tag.equals(TAG)) {//添加细节，单号
            String strResult = e.message;
            if (!Utils.isEmpty(strResult)) {
                if (strResult.startsWith("D")) {
                    if (!bagCodes.contains(strResult)) {
                        bagCodes.add(strResult);
                        getBagDetail(strResult);
                    }
                }
            }
        }
    }
    private ScanInterface scanDecode;
    //定义广播action
    private static final String SCANACTION = "com.fenreren.scaner.result";

    private void getBagDetail(final String bagCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bagBarcode", bagCode);
        // The hospital id read from preferences goes with the barcode to the bag detail request.
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BAG_DETAIL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Releasing the code lets the user retry by scanning the same bag again.
                bagCodes.remove(bagCode);
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Only the "entity" field of the response is parsed into a bag. A null result,
                // such as when the server sends no bag, releases the code at the else branch.
                String entity = DataUtils.getJsonObjectString(response, "entity");
                MedicalWasteBag bag = GsonUtils.getInstanct().fromJson(entity, MedicalWasteBag.class);
                if (bag != null) {
                    // Bags are appended in the order responses arrive, which can differ from scan
                    // order when several requests are in flight.
                    datas.add(bag);
                    mAdapter.notifyDataSetChanged();
                } else {
                    bagCodes.remove(bagCode);
                }
            }
        });
    }
}
