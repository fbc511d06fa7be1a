/*
 * Screen for moving medical-waste boxes into a temporary storage place. On start it loads the
 * boxes of the user's hospital that are not yet in the warehouse, and makes the first storage
 * place returned by the server the default. It then adds boxes as barcodes arrive from four
 * sources: the scan-service listener, two broadcast receivers and EventBus messages. Each source
 * accepts only codes starting with "X" and shares the boxCodes guard, so a code already shown or
 * still being fetched is ignored. Submit posts all shown barcodes as one comma-joined string with
 * the user and place ids, and on success clears both the grid and the guard.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.google.gson.reflect.TypeToken;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.App;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.MessageEvent;
import com.fenreren.yifei.saas.xuzhou.bean.TemporaryPlace;
import com.fenreren.yifei.saas.xuzhou.customDialog.CommomBoxDialog;
import com.fenreren.yifei.saas.xuzhou.customView.CustomGridview;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.DataUtils;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;
import com.scandecode.ScanDecode;
import com.scandecode.inf.ScanInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalWasteInActivity extends BaseActivity {
    private static final String TAG = "MedicalWasteInActivity";
    private RelativeLayout rl_header;
    private ImageView iv_back, iv_scan;
    private CustomGridview gv_box;
    private Button btn_submit;
    private TextView tv_select_place;
    private WasteBoxAdapter mAdapter;
    /**
     * Boxes listed in the grid; the adapter is built over this list in initDatas, and the submit
     * check and the submitted barcode string both read it.
     */
    private List<Box> datas = new ArrayList<>();
    private CommomBoxDialog dialog;
    private TextView btn_cancel, tv_code, tv_weight, tv_bags;
    /**
     * Box last tapped in the grid; the dialog's confirm and cancel buttons act on it, so it is set
     * before the dialog is shown.
     */
    private Box currentBox;
    //临时存放地
    private TemporaryPlace current_temp_place;
    private ScanInterface scanDecode;
    /**
     * Barcodes already shown or awaiting a detail response; a code is added before its request and
     * removed again if the request fails or the box is rejected, so it can be scanned again.
     */
    private List<String> boxCodes = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Raw-resource descriptor for the current sound; reused for the opening and the success
     * sounds.
     */
    private AssetFileDescriptor notice;
    private static final String SCANACTION = "com.fenreren.scaner.result";
    private static final String nlAction = "nlscan.action.SCANNER_RESULT";

    private IntentFilter nlFilter;

    /**
     * Registered only between onResume and onPause, so it gets scans only while this screen is in
     * front, unlike nlReceiver, which stays registered until onDestroy.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SCANACTION)) {
                String data = intent.getStringExtra("scannerdata").trim();
                if (!Utils.isEmpty(data) && data.startsWith("X")) {
                    if (!boxCodes.contains(data)) {
                        boxCodes.add(data);
                        getBoxDetail(data);
                    }
                }
            }
        }
    };

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_in;
    }

    @Override
    public void initViews() {
        player = new MediaPlayer();
        // Defaults to true when the ring preference was never saved.
        isNotice = PreferenceMap.getInstance(App.getInstance()).getBooleanData(Constant.IS_RING_OPEN, true);
        nlFilter = new IntentFilter(nlAction);
        // Unregistered in onDestroy, so this receiver hears scans for the whole life of the
        // screen.
        instance.registerReceiver(nlReceiver, nlFilter);
        if (isNotice) {
            notice = instance.getResources().openRawResourceFd(R.raw.in01);
            try {
                // Offset and length are passed because a raw resource is a slice of a larger file;
                // MediaPlayer lets the caller close the descriptor once setDataSource returns,
                // which the next line does.
                player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                notice.close();
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Paired with the unregister in onDestroy; needed for onMessageEvent to receive scan
        // codes.
        EventBus.getDefault().register(instance);
        rl_header = findViewById(R.id.rl_header);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header.getLayoutParams();
        // Adds a top margin equal to the status bar height so the header sits below it.
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);
        iv_back = findViewById(R.id.iv_back);
        iv_scan = findViewById(R.id.iv_scan);
        btn_submit = findViewById(R.id.btn_submit);
        tv_select_place = findViewById(R.id.tv_select_place);
        // On confirm the dialog is dismissed, and the bag list screen opens with the tapped box's
        // bag data and name; with no box selected, nothing opens.
        dialog = new CommomBoxDialog(instance, R.style.dialog, "", new CommomBoxDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    Intent intent = new Intent(instance, MedicalWasteListOfBoxActivity.class);
                    if (currentBox != null) {
                        intent.putExtra("current_bags_data", currentBox.getBags_datas_str());
                        intent.putExtra("current_bags_name", currentBox.getName());
                        instance.startActivity(intent);
                    }

                }
            }
        });
        // The cancel button and the info fields live in the dialog's own view; they are looked up
        // once here and filled on each grid tap.
        View mCustomView = dialog.getCustomView();
        btn_cancel = mCustomView.findViewById(R.id.btn_cancel);
        tv_code = mCustomView.findViewById(R.id.tv_code);
        tv_weight = mCustomView.findViewById(R.id.tv_weight);
        tv_bags = mCustomView.findViewById(R.id.tv_bags);
        getTemporaryPlaceData();

        try {
            scanDecode = new ScanDecode(this);
            scanDecode.initService("true");
        } catch (Exception e) {
            // No scan service on this device: scans come only from the broadcasts.
            scanDecode = null;
        }
        // The listener is attached only when the scan service came up; otherwise only the
        // broadcasts and EventBus feed scans.
        if (scanDecode != null) scanDecode.getBarCode(new ScanInterface.OnScanListener() {
            @Override
            public void getBarcode(String barcode) {
                if (!Utils.isEmpty(barcode) && barcode.startsWith("X")) {
                    if (!boxCodes.contains(barcode)) {
                        boxCodes.add(barcode);
                        getBoxDetail(barcode);
                    }
                }
            }

            @Override
            public void getBarcodeByte(byte[] barcode) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCANACTION);
        // Priority only orders receivers of ordered broadcasts; the maximum puts this one among
        // the first.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(scanReceiver, filter);
    }

    /**
     * Takes the first place returned as the default; if the response is empty or has no places,
     * current_temp_place stays null and submit refuses until one is picked via tv_select_place.
     */
    private void getTemporaryPlaceData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_TEMPORARY_PLACE_DATA, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String dealJsonString = Utils.dealJsonString(response);
                if (!Utils.isEmpty(dealJsonString)) {
                    List<TemporaryPlace> temporaryPlaces = GsonUtils.getInstanct().fromJson(dealJsonString, new TypeToken<LinkedList<TemporaryPlace>>() {
                    }.getType());
                    if (temporaryPlaces != null && temporaryPlaces.size() > 0) {
                        current_temp_place = temporaryPlaces.get(0);
                        tv_select_place.setText(current_temp_place.getTemporaryName());
                    }
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any submit progress dialog so it does not outlive the visible screen.
        SYSDiaLogUtils.dismissProgress();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        instance.unregisterReceiver(nlReceiver);
        // Stop, reset, then release frees the player, and nulling it makes the success sound in
        // submitInData skip instead of touching a released player.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void initDatas() {
        gv_box = findViewById(R.id.gv_box);
        mAdapter = new WasteBoxAdapter(instance, datas, R.layout.item_box);
        gv_box.setAdapter(mAdapter);
        // Preloads the hospital's pending boxes into the grid, so the adapter must exist before
        // this request returns.
        getAllDetail();

    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        gv_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Box item = (Box) parent.getAdapter().getItem(position);
                currentBox = item;
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        // setTitle returns the dialog, so it can be shown in one chain; for a box
                        // of weight 12.5 with 3 bags the fields read "12.5 KG" and "3 个".
                        dialog.setTitle(item.getName() + "信息").show();
                        tv_code.setText(item.getBoxBarcode());
                        tv_weight.setText(item.getWeight() + " KG");
                        tv_bags.setText(item.getBags().size() + " 个");
                    }
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a storage place and at least one box are needed; the second check also
                // keeps the comma trimming in submitInData from running on an empty buffer.
                if (current_temp_place == null) {
                    Utils.toast("请先选择医废暂存地！");
                    return;
                }
                if (datas.size() == 0) {
                    Utils.toast("请添加需要入库的医废箱子！");
                    return;
                }
                submitInData();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the code as well as the box lets the same box be scanned back in later.
                datas.remove(currentBox);
                boxCodes.remove(currentBox.getBoxBarcode());
                mAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        tv_select_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the one onActivityResult matches to read the chosen place.
                Utils.goActivityForResult(instance, SelectTemporaryPlaceActivity.class, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // Replaces the default place with the one returned under "current_place";
                // cancelling the picker leaves the old place in place.
                current_temp_place = (TemporaryPlace) data.getSerializableExtra("current_place");
                tv_select_place.setText(current_temp_place.getTemporaryName());
            }
        }
    }


    private void submitInData() {
        SYSDiaLogUtils.showProgressDialog(this, SYSDiaLogUtils.SYSDiaLogType.IosType, "数据提交中...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Joins barcodes with a trailing comma, then drops it: boxes X1 and X2 give "X1,X2," and
        // then "X1,X2".
        StringBuffer sb = new StringBuffer();
        for (Box data : datas) {
            sb.append(data.getBoxBarcode()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        HashMap<String, String> map = new HashMap<>();
        map.put("boxBarcode", sb.toString());
        map.put("refHousingUserId", Utils.getCurrentUserId());
        map.put("refTemporaryId", current_temp_place.getTemporaryId());
        OkhttpUtil.okHttpPost(Constant.SUBMIT_IN_HOUSE_DATA, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                SYSDiaLogUtils.dismissProgress();
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                SYSDiaLogUtils.dismissProgress();
                // An empty parsed result counts as failure; the grid and guard are kept so the
                // user can retry.
                if (Utils.isEmpty(Utils.dealJsonStringObject(response))) {
                    Utils.toast("入库失败！");
                    return;
                }
                // The player must be stopped and reset before it accepts the success sound's data
                // source.
                if (isNotice && player != null) {
                    player.stop();
                    player.reset();
                    notice = instance.getResources().openRawResourceFd(R.raw.in02);
                    try {
                        player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                        notice.close();
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing both lists empties the grid and lets the submitted codes be scanned
                // again.
                datas.clear();
                boxCodes.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only messages tagged with this screen's TAG are taken as scans; others are ignored.
        if (event.tag.equals(TAG)) {
            String code = event.message;
            if (!Utils.isEmpty(code) && code.startsWith("X")) {
                if (!boxCodes.contains(code)) {
                    boxCodes.add(code);
                    getBoxDetail(code);
                }
            }
        }
    }

    /**
     * Callers have already put code into boxCodes; this request either adds the box to the grid or
     * takes the code out again.
     */
    private void getBoxDetail(final String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("boxBarCode", code);
        map.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        map.put("refUserId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BOX_DETAIL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                boxCodes.remove(code);
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Box box = DataUtils.analysisBox(response);
                if (box != null) {
                    // Only a box whose status is "不在仓库中" may be added; any other status is
                    // reported as already stored, and its code is dropped from the guard.
                    if (!box.getStatus().equals("不在仓库中")) {
                        Utils.toast(box.getName() + "已经入库，无法重复入库！");
                        boxCodes.remove(box.getBoxBarcode());
                        return;
                    }
                    datas.add(box);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An unparsable detail frees the code so a later scan can retry.
                    boxCodes.remove(code);
                }
            }
        });
    }

    // Loads every box of the hospital that is not yet in the warehouse
    private void getAllDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_ALL_UNIN_BOX, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Keeps only entries whose status is "不在仓库中" and records their codes in boxCodes,
                // so scanning a preloaded box does not add it twice.
                List<Box> boxes = new ArrayList<>();
                try {
                    JSONArray entity = new JSONObject(response).getJSONArray("entity");
                    for (int i = 0; i < entity.length(); i++) {
                        Box box = DataUtils.analysisAllBox(entity.get(i).toString());
                        if (box != null && box.getStatus().equals("不在仓库中")) {
                            boxes.add(box);
                            boxCodes.add(box.getBoxBarcode());
                        }
                    }
                    // The filtered list goes to the adapter in one update rather than item by
                    // item.
                    mAdapter.updateDatas(boxes);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the grid is left as it was and the user is told to contact
                    // an administrator.
                    Utils.toast("数据解析错误，请联系管理人员！");
                }
            }
        });
    }

    /**
     * Grid adapter; each cell shows only the box name, while the tap handler shows the other
     * details in the dialog.
     */
    private class WasteBoxAdapter extends BaseListAdapter<Box> {
        public WasteBoxAdapter(Context context, List<Box> mDatas, int mLayout) {
            super(context, mDatas, mLayout);
        }

        @Override
        public void conver(ViewHolder holder, int position, Box item) {
            holder.setText(R.id.tv_name, item.getName());
        }

    }

    /**
     * Read once in initViews; it controls both the opening sound and the success sound.
     */
    boolean isNotice;

    /**
     * 广播接收器
     */
    public final BroadcastReceiver nlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //处理发送过来的结果
            if (nlAction.equals(intent.getAction())) {
                // This broadcast carries the code under "SCAN_BARCODE1", and the code is used only
                // when "SCAN_STATE" is "ok".
                String barcode = intent.getStringExtra("SCAN_BARCODE1");
                String state = intent.getStringExtra("SCAN_STATE");
                if ("ok".equals(state)) {
                    //成功
                    if (!Utils.isEmpty(barcode) && barcode.startsWith("X")) {
                        if (!boxCodes.contains(barcode)) {
                            boxCodes.add(barcode);
                            getBoxDetail(barcode);
                        }
                    }
                }
            }
        }
    };

}
