/*
 * Runs the outbound-dispatch screen for medical waste boxes. It preloads the hospital's boxes
 * still in storage and accepts more box barcodes from four sources: a ScanDecode listener, two
 * scan broadcasts and EventBus messages. Every barcode path applies the same filter (non-empty,
 * starts with "X", not already in boxCodes) and reserves the code in boxCodes before getBoxDetail
 * asks the server, so a repeated scan cannot start a second request. The code is released again
 * when that request fails or the box is rejected. Submitting runs through the signature screen,
 * onActivityResult, background Base64 encoding and mHandler, and ends in submitOutData.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenreren.yifei.saas.xuzhou.bean.Company;
import com.fenreren.yifei.saas.xuzhou.bean.MessageEvent;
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

import java.io.ByteArrayOutputStream;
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

public class MedicalWasteOutActivity extends BaseActivity {

    /**
     * Action that scanReceiver listens for; the scanned text arrives in the "scannerdata" extra.
     */
    private static final String SCANACTION = "com.fenreren.scaner.result";
    private ImageView iv_back, iv_scan;
    private CustomGridview gv_box;
    /**
     * Boxes chosen for dispatch; updateIndicatorInfor sums them, and a successful submit empties
     * the list.
     */
    private List<Box> datas = new ArrayList<>();
    private WasteBoxAdapter mAdapter;
    private ScanInterface scanDecode;
    private TextView tv_code, tv_weight, tv_bags, tv_bag_num, tv_box_num, tv_total_weight, tv_select_company, btn_cancel;//显示Box的详细信息
    private CommomBoxDialog dialog;
    /**
     * Box last tapped in the grid; the dialog's confirm and remove actions both act on it.
     */
    private Box currentBox;
    private int sum_bag, sum_box;
    private double sum_weight;
    private EditText et_user_name, et_user_id;
    private Button btn_submit;
    private Company current_company;
    private RelativeLayout rl_header;
    private static String file_url_customer;
    /**
     * Barcodes already in datas or with a detail request in flight; every scan path checks this
     * list to skip duplicates.
     */
    private List<String> boxCodes = new ArrayList<>();
    private ArrayList<String> data_photo_path = new ArrayList<>();
    private static final String TAG = "MedicalWasteOutActivity";
    private MediaPlayer player;//声音播放器
    private AssetFileDescriptor notice;//音频文件
    /**
     * Read once in initViews (default true) and gates both the start sound and the success sound.
     */
    boolean isNotice;
    /**
     * Action for nlReceiver, which reads the barcode from "SCAN_BARCODE1" and the result from
     * "SCAN_STATE".
     */
    private static final String nlAction = "nlscan.action.SCANNER_RESULT";
    private IntentFilter nlFilter;

    @Override
    public void initViews() {
        // Plays the start sound, registers receivers and EventBus, binds header and dialog views,
        // starts the company request and hooks up the scan service. nlReceiver and EventBus
        // registered here are released only in onDestroy.
        player = new MediaPlayer();//创建音频播放器的对象
        isNotice = PreferenceMap.getInstance(App.getInstance()).getBooleanData(Constant.IS_RING_OPEN, true);
        nlFilter = new IntentFilter(nlAction);//将要接收的扫描结果action
        // Registered for the whole activity lifetime, unlike scanReceiver, which follows onResume
        // and onPause.
        instance.registerReceiver(nlReceiver, nlFilter);//注册nlReceiver对象的receiver接受者
        if (isNotice) {//如果是开启了声音提示
            notice = instance.getResources().openRawResourceFd(R.raw.out01);
            try {
                // Offset and length pick the raw resource's bytes out of the package file
                // descriptor; prepare runs synchronously before start.
                player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                notice.close();
                player.prepare();//准备
                player.start();//开始播放
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Lets onMessageEvent receive scan results posted with this activity's TAG; must stay
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(instance);//EventBus注册
        rl_header = findViewById(R.id.rl_header);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_header.getLayoutParams();
        // Top margin equals the status bar height, so the header sits below the status bar.
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        iv_back = findViewById(R.id.iv_back);
        iv_scan = findViewById(R.id.iv_scan);
        btn_submit = findViewById(R.id.btn_submit);
        et_user_name = findViewById(R.id.et_user_name);
        et_user_id = findViewById(R.id.et_user_id);
        tv_select_company = findViewById(R.id.tv_select_company);
        tv_box_num = findViewById(R.id.tv_box_num);
        tv_bag_num = findViewById(R.id.tv_bag_num);
        tv_total_weight = findViewById(R.id.tv_total_weight);
        // Confirm opens MedicalWasteListOfBoxActivity with the tapped box's bag data string and
        // name; nothing opens if no box has been tapped yet.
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
        // Views inside the dialog's own layout. The item click fills them each time; btn_cancel
        // removes the shown box.
        View dialogView = dialog.getCustomView();
        btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        tv_code = dialogView.findViewById(R.id.tv_code);
        tv_weight = dialogView.findViewById(R.id.tv_weight);
        tv_bags = dialogView.findViewById(R.id.tv_bags);
        updateIndicatorInfor();
        // Asynchronous; when it returns it may prefill the company and collector fields.
        getCompanyData();


        /*
         * scanDecode.OnScanListener
         * 接收解码数据
         * */
        try {
            // Constructing ScanDecode or starting its service may throw. scanDecode is then null,
            // and barcodes come only from the broadcasts and EventBus.
            scanDecode = new ScanDecode(this);
            scanDecode.initService("true");//初始化扫描服务
        } catch (Exception e) {
            //扫描服务不可用时只接收扫码广播
            scanDecode = null;
        }
        if (scanDecode != null) scanDecode.getBarCode(new ScanInterface.OnScanListener() {
            @Override
            public void getBarcode(String s) {
                if (!Utils.isEmpty(s) && s.startsWith("X")) {//如果不为空
                    if (!boxCodes.contains(s)) {
                        // Reserved before the request so a second scan of the same box during the
                        // request is ignored.
                        boxCodes.add(s);
                        getBoxDetail(s);//获取Box的详细信息
                    }
                }
            }

            @Override
            public void getBarcodeByte(byte[] bytes) {

            }
        });
    }

    //更新顶部指示器
    private void updateIndicatorInfor() {
        // Recomputed from scratch on every call, so removals and clears keep the totals right.
        // Example: boxes weighing "3.5" and "1.25" with 2 and 3 bags show 2 boxes, 5 bags and
        // "4.75KG". A weight that is not numeric makes parseDouble throw NumberFormatException.
        sum_box = 0;
        sum_bag = 0;
        sum_weight = 0;
        sum_box = datas.size();
        for (Box box : datas) {
            sum_bag = sum_bag + box.getBags().size();
            sum_weight = sum_weight + Double.parseDouble(box.getWeight());
        }
        tv_box_num.setText(sum_box + "");
        tv_bag_num.setText(sum_bag + "");
        tv_total_weight.setText(String.format("%.2f", sum_weight) + "KG");
    }

    /*
     *扫码的广播接收器
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SCANACTION)) {
                // Trimmed before the checks, so leading or trailing whitespace from the scanner
                // does not yield a separate code.
                String s_result = intent.getStringExtra("scannerdata").trim();
                if (!Utils.isEmpty(s_result)) {
                    if (s_result.startsWith("X")) {
                        if (!boxCodes.contains(s_result)) {
                            boxCodes.add(s_result);
                            getBoxDetail(s_result);//获取Box的详细信息
                        }
                    }
                }
            }
        }
    };

    //扫码结果广播接收器
    public final BroadcastReceiver nlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (nlAction.equals(intent.getAction())) {
                String barcode = intent.getStringExtra("SCAN_BARCODE1");
                String state = intent.getStringExtra("SCAN_STATE");
                // Only scans reported with state "ok" are used; any other state is dropped.
                if ("ok".equals(state)) {
                    if (!Utils.isEmpty(barcode)) {
                        if (barcode.startsWith("X")) {
                            if (!boxCodes.contains(barcode)) {
                                boxCodes.add(barcode);
                                getBoxDetail(barcode);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        /***************注册广播接收者******************/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCANACTION);
        // Priority only affects ordering when the broadcast is sent as an ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(scanReceiver, intentFilter);//注册广播接收者

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog left showing. Unregistering here matches the onResume
        // registration, so broadcast scans that arrive while paused are ignored.
        SYSDiaLogUtils.dismissProgress();
        //反注册广播接收者
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//销毁EventBus
        instance.unregisterReceiver(nlReceiver);
        // Cleared to null after release; the submit callback also checks player before playing the
        // success sound.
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
        // The adapter is built over datas, the same list the header totals read; getAllDetail
        // supplies the initial content.
        mAdapter = new WasteBoxAdapter(instance, datas, R.layout.item_box);
        gv_box.setAdapter(mAdapter);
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
                Box box = (Box) parent.getAdapter().getItem(position);
                // Stored before the dialog opens, because the confirm and remove buttons read
                // currentBox later.
                currentBox = box;
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setTitle(box.getName() + "信息").show();
                    tv_code.setText(box.getBoxBarcode());
                    tv_weight.setText(box.getWeight() + " KG");
                    tv_bags.setText(box.getBags().size() + " 个");
                }
            }
        });
        /**
         * 点击提交执行出库命令
         */
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a company plus name and ID text, then a valid ID number via
                // Utils.isIdCard, then at least one box. Only then does it open the signature
                // screen with request code 3.
                if (current_company == null | Utils.isEmpty(et_user_name.getEditableText().toString()) | Utils.isEmpty(et_user_id.getEditableText().toString())) {
                    Utils.toast("请完善医废公司收集人员信息");
                } else if (!Utils.isIdCard(et_user_id.getEditableText().toString())) {
                    Utils.toast("身份证信息不正确！");
                } else if (datas.size() == 0) {
                    Utils.toast("请添加需要出库的医废箱子！");
                } else {
                    Utils.goActivityForResult(instance, SignActivity.class, 3);
                }
            }
        });
        /**
         * 移除加载的Box
         */
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the barcode from boxCodes as well lets the same box be scanned and
                // added again.
                datas.remove(currentBox);//移除数据数据
                boxCodes.remove(currentBox.getBoxBarcode());//移除条码记录
                updateIndicatorInfor();//更新指示器信息
                mAdapter.notifyDataSetChanged();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        /**
         * 点击选择回收公司按钮
         */
        tv_select_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100; the chosen Company comes back in the "current_company" extra.
                Utils.goActivityForResult(instance, SelectCompanyActivity.class, 100);
            }
        });
    }

    private class WasteBoxAdapter extends BaseListAdapter<Box> {

        public WasteBoxAdapter(Context context, List<Box> list, int layoutResId) {
            super(context, list, layoutResId);
        }

        @Override
        public void conver(ViewHolder helper, int position, Box item) {
            // Each grid cell shows only the box name.
            helper.setText(R.id.tv_name, item.getName());
        }
    }

    private void getCompanyData() {
        // Posts with no parameters; the first returned company becomes the default choice.
        HashMap<String, String> paramsMap = new HashMap<>();
        OkhttpUtil.okHttpPost(Constant.GET_COMPANY_DATA, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String data = Utils.dealJsonString(response);
                if (!Utils.isEmpty(data)) {
                    // Parsed into a LinkedList of Company; an empty or missing list leaves the
                    // fields as they are.
                    List<Company> companyList = GsonUtils.getInstanct().fromJson(data, new TypeToken<LinkedList<Company>>() {
                    }.getType());
                    if (companyList != null && companyList.size() > 0) {
                        current_company = companyList.get(0);
                        tv_select_company.setText(current_company.getName());
                        et_user_name.setText(current_company.getContacts());
                        et_user_id.setText(current_company.getIdentityCardNumber());
                        Utils.setEditTextLastPosition(et_user_name);
                        Utils.setEditTextLastPosition(et_user_id);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled selection or signature leaves all state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Overwrites the company and also any name or ID the user typed.
                current_company = (Company) data.getSerializableExtra("current_company");
                tv_select_company.setText(current_company.getName());
                et_user_name.setText(current_company.getContacts());
                et_user_id.setText(current_company.getIdentityCardNumber());
                Utils.setEditTextLastPosition(et_user_name);
                Utils.setEditTextLastPosition(et_user_id);
            } else if (requestCode == 3) {
                // The signature bitmap from SignActivity is encoded on a new thread. The string
                // goes back through mHandler so submitOutData runs on the main thread.
                final Bitmap newBitmap = data.getParcelableExtra(SignActivity.SIGN_PICTURE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String s = bitmapToBase64(newBitmap);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = s;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Compresses to JPEG at quality 100, then encodes with Base64.DEFAULT, which inserts line
     * breaks into the output. A null bitmap or an IOException returns null.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /*
     * 提交出库数据
     */
    private void submitOutData(String customer_pic) {
        // Not cancelable; both request callbacks dismiss it, and so does onPause.
        SYSDiaLogUtils.showProgressDialog(this, SYSDiaLogUtils.SYSDiaLogType.IosType, "数据提交中...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Joins the barcodes with commas, then drops the last comma. Example: "X1","X2" first
        // builds "X1,X2," and then becomes "X1,X2".
        StringBuffer sb = new StringBuffer();
        for (Box b : datas) {
            sb.append(b.getBoxBarcode());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("boxBarcode", sb.toString());
        paramsMap.put("refOutStoreUserId", Utils.getCurrentUserId());
        paramsMap.put("refHousingUserName", et_user_name.getEditableText().toString());
        paramsMap.put("refHousingUserCard", et_user_id.getEditableText().toString());
        paramsMap.put("refMaintenanceUserId", current_company.getId());
        // Carries the Base64 signature string produced by bitmapToBase64.
        paramsMap.put("mcPath", customer_pic);
        paramsMap.put("hospitalPath", "");
        OkhttpUtil.okHttpPost(Constant.SUBMIT_OUT_HOUSE_DATA, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                SYSDiaLogUtils.dismissProgress();
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                SYSDiaLogUtils.dismissProgress();
                // An empty result from dealJsonStringObject counts as failure; the boxes stay
                // listed so the user can submit again.
                if (Utils.isEmpty(Utils.dealJsonStringObject(response))) {
                    Utils.toast("出库失败！");
                    return;
                }
                Utils.toast("出库成功！");
                if (isNotice && player != null) {
                    // The player must be stopped and reset before it can take a new data source.
                    player.stop();
                    player.reset();
                    //顺利出库
                    notice = instance.getResources().openRawResourceFd(R.raw.out02);
                    try {
                        player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                        notice.close();
                        player.prepare();//准备
                        player.start();//开始播放
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // After a successful dispatch, the list, the reserved barcodes and the totals all
                // return to zero.
                datas.clear();
                boxCodes.clear();
                updateIndicatorInfor();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int setLayout() {
        // Configures the status bar before the base activity inflates the returned layout.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_out;
    }

    //接收MessageEvent消息提示
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only events tagged with this activity's TAG are handled; the barcode then goes through
        // the same filter as the scanner paths.
        if (event.tag.equals(TAG)) {
            String s_result = event.message;
            if (!Utils.isEmpty(s_result)) {
                if (s_result.startsWith("X")) {
                    if (!boxCodes.contains(s_result)) {
                        boxCodes.add(s_result);
                        getBoxDetail(s_result);//获取Box的详细信息
                    }

                }
            }
        }

    }

    //获取盒子的详细信息
    private void getBoxDetail(final String code) {
        // The request carries the barcode plus the hospital and user IDs stored in preferences.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("boxBarCode", code);
        paramsMap.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        paramsMap.put("refUserId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BOX_DETAIL, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Releases the reservation on a network failure so a fresh scan can retry.
                boxCodes.remove(code);
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Box b = DataUtils.analysisBox(response);
                if (b != null) {
                    // Only boxes with the in-warehouse status are added. Others get a toast, and
                    // their code is released by the barcode the server returned.
                    if (b.getStatus().equals("在仓库中")) {//在仓库中才能出库
                        datas.add(b);
                        updateIndicatorInfor();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Utils.toast(b.getName() + "已经出库，无法重复出库！");//重复出库提示
                        boxCodes.remove(b.getBoxBarcode());
                    }
                } else {
                    // A response that does not parse into a Box releases the scanned code.
                    boxCodes.remove(code);
                }
            }
        });
    }

    /*
     * 获取当前所有在仓库中的箱子信息
     * */
    private void getAllDetail() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Reads the "entity" array and converts each element with DataUtils.analysisAllBox. It
        // keeps only in-warehouse boxes and reserves their barcodes, so scanning a preloaded box
        // does nothing.
        paramsMap.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_ALL_UNOUT_BOX, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                List<Box> allBoxes = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray records = jsonObject.getJSONArray("entity");
                    for (int i = 0; i < records.length(); i++) {
                        Object o = records.get(i);
                        Box b = DataUtils.analysisAllBox(o.toString());
                        if (b != null) {
                            if (b.getStatus().equals("在仓库中")) {
                                allBoxes.add(b);
                                boxCodes.add(b.getBoxBarcode());
                            }
                        }
                    }
                    // Hands the filtered list to the adapter, then recounts the header totals.
                    mAdapter.updateDatas(allBoxes);
                    updateIndicatorInfor();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //主线程handler
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //提交签名图片和出库数据
            submitOutData((String) msg.obj);
        }
    };
}
