/*
 * Collects scanned medical-waste bag barcodes, links them to a box on the server, and prints a box
 * label on a Bluetooth label printer. Two broadcast receivers feed scanned codes that start with
 * "D" into bagCodes, and each one is looked up with getBagDetail; bags the server returns are
 * added to datas, which the list adapter shows. Submit posts the joined codes, and the reply's box
 * name and code go to print(), which builds one bitmap from a QR code and text and sends it to the
 * printer on a worker thread. The printer port is opened on a background thread in onResume and
 * after each ACL disconnect, and handler receives the result. datas and bagCodes are shared by the
 * receivers, the HTTP callbacks and the adapter's delete button, so they must be changed together.
 */
package com.fenreren.yifei.saas.xuzhou;

import HPRTAndroidSDKA300.BTOperator;
import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.App;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.customView.CustomListview;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.DataUtils;
import com.fenreren.yifei.saas.xuzhou.utils.TimeUtils;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalWasteConnectionActivity extends BaseActivity {
    private static final String TAG = "MedicalWasteConnectionActivity";
    private RelativeLayout rl_header;
    private ImageView iv_back, iv_scan, iv_print_device;
    private Button btn_submit;
    private CustomListview lv_data;

    private WasteBagAdapter mAdapter;
    /**
     * Bags confirmed by the server. The adapter is built on this same list, so each change here
     * must be followed by notifyDataSetChanged; a successful submit clears it.
     */
    private List<MedicalWasteBag> datas = new ArrayList<>();
    /**
     * Codes that are pending lookup or already shown, used to drop duplicate scans. A code is
     * removed when its lookup fails, when the server returns no bag, or when its row is deleted.
     */
    private List<String> bagCodes = new ArrayList<>();
    private MediaPlayer player;
    private AssetFileDescriptor notice;
    /**
     * Read once in initViews from preferences, defaulting to true; it gates all three notice
     * sounds.
     */
    boolean isNotice;

    /**
     * Filled in connectDevice, so connectDevice must run before connectPrintDevice builds the
     * "Bluetooth,<address>" port string.
     */
    private String blue_print_address;

    private HPRTPrinterHelper HPRTPrinter = new HPRTPrinterHelper();

    /**
     * The receiver for this action is registered only while the screen is resumed. The receiver
     * for nlAction stays registered from initViews until onDestroy.
     */
    private static final String SCANACTION = "com.fenreren.scaner.result";
    private static final String nlAction = "nlscan.action.SCANNER_RESULT";
    private IntentFilter nlFilter;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);

        // Moves the header down by the status bar height so that it starts below the status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);

        iv_back = findViewById(R.id.iv_back);
        iv_scan = findViewById(R.id.iv_scan);
        btn_submit = findViewById(R.id.btn_submit);
        iv_print_device = findViewById(R.id.iv_print_device);

        // Registered for the activity's whole lifetime; onDestroy unregisters it.
        nlFilter = new IntentFilter(nlAction);
        instance.registerReceiver(nlReceiver, nlFilter);

        player = new MediaPlayer();

        isNotice = PreferenceMap.getInstance(App.getInstance()).getBooleanData(Constant.IS_RING_OPEN, true);

        // Turns Bluetooth on before the printer is configured and before the address and
        // disconnect receiver are set up.
        checkBlueTooth();

        initPrintPaperSetting();

        connectDevice();
    }


    private void initPrintPaperSetting() {
        try {
            // Sets the paper type through a static helper call. Any exception is only printed, and
            // the rest of the setup continues.
            HPRTPrinterHelper.papertype_CPCL_TWO(49);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void connectDevice() {
        // Plays the first connection sound. The descriptor can be closed once setDataSource has
        // returned, because the player keeps its own reference to the data.
        if (isNotice) {
            notice = instance.getResources().openRawResourceFd(R.raw.connection01);
            try {
                player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                notice.close();
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // The dialog stays up until handler gets the port-open result or onPause dismisses it. The
        // cancel listener does nothing.
        SYSDiaLogUtils.showProgressDialog(this, SYSDiaLogUtils.SYSDiaLogType.IosType, "正在连接设备...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });


        // Address of the printer stored in preferences. connectPrintDevice opens the port with it.
        blue_print_address = PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_PRINT_DEVICE_ADDRESS);

        // Any ACL disconnect reaches mReceiver, which reopens the printer port. onDestroy
        // unregisters this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter);
    }

    private void checkBlueTooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without an adapter the screen shows a toast and finishes. Otherwise enable() asks the
        // system to turn Bluetooth on.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Utils.toast("本设备不支持蓝牙!");
            finish();
            return;
        }
        mBluetoothAdapter.enable();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects the printer each time the screen returns to the foreground. The scan receiver
        // gets the highest priority, and onPause unregisters it, so scans are accepted only while
        // the screen is visible.
        connectPrintDevice();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCANACTION);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
        // Closes the connection dialog when the screen leaves the foreground, even if the
        // port-open result has not arrived yet.
        SYSDiaLogUtils.dismissProgress();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes the printer port and unregisters the two lifetime receivers; exceptions are
            // only printed.
            HPRTPrinterHelper.PortClose();
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            instance.unregisterReceiver(nlReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releasing and nulling the player makes the player != null checks in handler and the
        // submit callback skip sound after destruction.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Runs off the main thread because opening a Bluetooth port blocks. It closes any open port,
     * prepares the helper for the A300 model, opens the port and posts the return code as msg.what
     * to handler.
     */
    public void connectPrintDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HPRTPrinter != null) {
                        HPRTPrinterHelper.PortClose();
                    }
                    // The new helper instance is not kept; the static helper calls after it are
                    // what this method uses.
                    new HPRTPrinterHelper(instance, HPRTPrinterHelper.PRINT_NAME_A300);
                    BTOperator.isShake = false;
                    int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + blue_print_address);
                    HPRTPrinterHelper.logcat("portOpen:" + portOpen);

                    Message message = handler.obtainMessage();
                    message.what = portOpen;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                iv_print_device.setImageResource(R.mipmap.icon_printer_connect);
                if (isNotice && player != null) {
                    // Stop and reset return the player to its idle state; a new data source can
                    // only be set from that state.
                    player.stop();
                    player.reset();
                    notice = instance.getResources().openRawResourceFd(R.raw.connection02);
                    try {
                        player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                        notice.close();
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                iv_print_device.setImageResource(R.mipmap.icon_printer_unconnect);
            }
            SYSDiaLogUtils.dismissProgress();
        }
    };

    @Override
    public void initDatas() {
        // The adapter shares the datas list instead of copying it.
        lv_data = findViewById(R.id.lv_data);
        mAdapter = new WasteBagAdapter(instance, datas, R.layout.item_medical_waste_bag_simple);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                // This check also guarantees that submitConnectionData has at least one bag.
                // Without it, deleteCharAt would have no trailing comma to remove.
                if (datas.size() == 0) {
                    Utils.toast("请录入需要关联的医废袋子！");
                } else {
                    new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("箱袋关联")
                            .setContentText("确定将" + datas.size() + "个袋子关联装箱？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    submitConnectionData();
                                }
                            })
                            .showCancelButton(true)
                            .show();
                }
            }
        });
    }

    private void submitConnectionData() {
        // This local variable shadows the bagCodes field. Each code is followed by a comma and the
        // last comma is removed, so D1 and D2 become "D1,D2".
        StringBuffer bagCodes = new StringBuffer();
        for (MedicalWasteBag bag : datas) {
            bagCodes.append(bag.getBagBarcode());
            bagCodes.append(",");
        }
        bagCodes.deleteCharAt(bagCodes.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("bagBarcode", bagCodes.toString());
        params.put("refInWareUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost(Constant.SUBMIT_CONNECTION_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply must contain entity.wasteBoxBarCode and entity.wasteBoxName. If
                    // either is missing, a JSONException shows the failure toast and returns
                    // before the sound and the clear, so the list stays for another try.
                    JSONObject jo = object.getJSONObject("entity");
                    String boxCode = jo.getString("wasteBoxBarCode");
                    String boxName = jo.getString("wasteBoxName");

                    // Adds each bag's weight string parsed as a float; for example, "1.5" and "2"
                    // give 3.5.
                    float weight = 0;
                    for (MedicalWasteBag bag : datas) {
                        weight += Float.valueOf(bag.getWeight());
                    }

                    // The count and weight are passed as values before datas is cleared below, so
                    // clearing the list does not change the label.
                    print(boxName, boxCode, datas.size(), weight);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("箱袋关联失败！");
                    return;
                }

                if (isNotice && player != null) {
                    player.stop();
                    player.reset();
                    notice = instance.getResources().openRawResourceFd(R.raw.connection03);
                    try {
                        player.setDataSource(notice.getFileDescriptor(), notice.getStartOffset(), notice.getLength());
                        notice.close();
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Clears the shown bags only after the label has been queued and the sound
                // started.
                datas.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void print(final String name, final String barCode, final int numbers, final float weight) {
        // Builds and prints the label on a worker thread. The QR code (250x230) sits on the left
        // of a 464-wide row with the 214-wide info text on its right. The title (464x100) goes
        // below, so the label is 330 pixels tall.
        new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.P)
            public void run() {
                String hospitalName = PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL);
                // The title is the hospital name from preferences, fixed text, a line break and
                // the current time.
                String title = hospitalName + "医疗废物管理" + "\n" + TimeUtils.getCurrentTime();
                String otherInfo = name + "\n" + numbers + "个袋子" + "\n" + weight + "公斤";

                Bitmap bagInfoBitmap = textAsBitmap(otherInfo, 40);
                Bitmap titleBitmap = titleAsBitmap(title, 25);
                Bitmap qrcodeBitmap = createQRImage(barCode, 250, 230);

                // QR code with the bag info to its right, then the title below
                Bitmap qrcodeWithInfoBitmap = joinBitmapsHorizontally(qrcodeBitmap, bagInfoBitmap);
                Bitmap printBitmap = joinBitmapsVertically(qrcodeWithInfoBitmap, titleBitmap);

                try {
                    // The print area height comes from the bitmap, and the page width 464 matches
                    // the bitmap width built above.
                    HPRTPrinterHelper.printAreaSize("0", "200", "200", printBitmap.getHeight() + "", "1");
                    HPRTPrinterHelper.PageWidth("464");
                    HPRTPrinterHelper.Speed("5");
                    HPRTPrinterHelper.Expanded("0", "0", printBitmap, 0);
                    HPRTPrinterHelper.Form();
                    HPRTPrinterHelper.Print();
                } catch (Exception e) {
                    // The failure toast is posted to the UI thread because this code runs on the
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.toast("标签打印失败！");
                        }
                    });
                }
            }
        }.start();
    }


    @RequiresApi(api = Build.VERSION_CODES.P)
    public Bitmap textAsBitmap(String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        StaticLayout staticLayout = new StaticLayout(text, textPaint, 464 - 250, Layout.Alignment.ALIGN_LEFT, 1.2f, 0.0f, true);
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), 230, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 30);
        // drawColor fills the whole bitmap white even after the translate, so the gap above the
        // text is white too.
        canvas.drawColor(Color.WHITE);
        staticLayout.draw(canvas);
        return bitmap;
    }


    /**
     * Centres the title across the full 464-pixel width and draws it 10 pixels to the right. The
     * bitmap is 100 pixels tall, and taller text is cut off.
     */
    public Bitmap titleAsBitmap(String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        StaticLayout staticLayout = new StaticLayout(text, textPaint, 464, Layout.Alignment.ALIGN_CENTER, 1.3f, 1.0f, true);
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), 100, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.translate(10, 0);
        canvas.drawColor(Color.WHITE);
        staticLayout.draw(canvas);
        return bitmap;
    }


    /**
     * Returns null for a null or empty string, or when encoding throws WriterException. Otherwise
     * the string is encoded as UTF-8 into a matrix of the requested size.
     */
    public Bitmap createQRImage(String url, final int width, final int height) {
        try {
            if (null != url && !"".equals(url) && url.length() >= 1) {

                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix m = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hst);

                // Writes the pixels row by row at index y*width+x. With a width of 250, the module
                // at x=3, y=2 goes to index 503.
                int[] pixels = new int[width * height];
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        if (m.get(j, i)) {
                            pixels[i * width + j] = Color.BLACK;
                        } else {
                            pixels[i * width + j] = Color.WHITE;
                        }
                    }
                }
                Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                return mBitmap;
            } else {
                return null;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The width comes from the first bitmap only. The second bitmap is drawn starting at the first
     * one's height, so it works when both are 464 wide, as in print().
     */
    public Bitmap joinBitmapsVertically(Bitmap first, Bitmap second) {
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight() + second.getHeight(), first.getConfig());
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(first, new Matrix(), null);
        canvas.drawBitmap(second, 0, first.getHeight(), null);
        return bitmap;
    }


    /**
     * The width is fixed at 464 and the height comes from the second bitmap. The first bitmap is
     * drawn at the left edge and the second starts at its width. With 250 + 214 = 464, the two
     * fill the row exactly.
     */
    public Bitmap joinBitmapsHorizontally(Bitmap first, Bitmap second) {
        Bitmap bitmap = Bitmap.createBitmap(464, second.getHeight(), first.getConfig());
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(first, new Matrix(), null);
        canvas.drawBitmap(second, first.getWidth(), 0, null);
        return bitmap;
    }

    @Override
    public int setLayout() {
        // Configures the status bar before returning the layout for this screen.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_connection;
    }


    /**
     * The caller has already added bagCode to bagCodes. On failure, or when no bag can be parsed
     * from entity, the code is removed so it can be scanned again. On success the bag is appended
     * and the list refreshes.
     */
    private void getBagDetail(final String bagCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bagBarCode", bagCode);
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BAG_DETAIL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                bagCodes.remove(bagCode);
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String dataJson = DataUtils.getJsonObjectString(response, "entity");
                MedicalWasteBag bag = GsonUtils.getInstanct().fromJson(dataJson, MedicalWasteBag.class);
                if (bag != null) {
                    datas.add(bag);
                    mAdapter.notifyDataSetChanged();
                } else {
                    bagCodes.remove(bagCode);
                }
            }
        });
    }

    /**
     * Trims the scannerdata extra and accepts only codes that start with "D" and are not yet in
     * bagCodes. The code is recorded before the lookup so that a repeat scan during the request is
     * ignored.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SCANACTION)) {
                String code = intent.getStringExtra("scannerdata").trim();
                if (!Utils.isEmpty(code) && code.startsWith("D") && !bagCodes.contains(code)) {
                    bagCodes.add(code);
                    getBagDetail(code);
                }
            }
        }
    };


    /**
     * Accepts a barcode only when SCAN_STATE is "ok", then applies the same prefix and duplicate
     * checks as scanReceiver. This barcode is not trimmed.
     */
    public final BroadcastReceiver nlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (nlAction.equals(intent.getAction())) {
                String barcode = intent.getStringExtra("SCAN_BARCODE1");
                String state = intent.getStringExtra("SCAN_STATE");
                if ("ok".equals(state)) {
                    if (!Utils.isEmpty(barcode) && barcode.startsWith("D") && !bagCodes.contains(barcode)) {
                        bagCodes.add(barcode);
                        getBagDetail(barcode);
                    }
                }
            }
        }
    };

    private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBag> {

        public WasteBagAdapter(Context mContext, List<MedicalWasteBag> datas, int layoutId) {
            super(mContext, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, final MedicalWasteBag bag) {
            TextView tv_type = holder.getView(R.id.tv_type);
            // Chooses the type label from the waste type id. Ids other than 6 and 11 to 15 leave
            // the text unchanged.
            if (bag.getRefWasteTypeId() == 11) {
                tv_type.setText("感染性废物");
            }
            if (bag.getRefWasteTypeId() == 12) {
                tv_type.setText("损伤性废物");
            }
            if (bag.getRefWasteTypeId() == 13) {
                tv_type.setText("病理性废物");
            }
            if (bag.getRefWasteTypeId() == 14) {
                tv_type.setText("化学性废物");
            }
            if (bag.getRefWasteTypeId() == 15) {
                tv_type.setText("药物性废物");
            }
            if (bag.getRefWasteTypeId() == 6) {
                tv_type.setText("输液瓶、袋");
            }

            holder.setText(R.id.tv_weight, bag.getWeight() + " KG");

            // Hides the per-row print icon on this screen.
            holder.getView(R.id.iv_print).setVisibility(View.GONE);

            holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the bag from both lists so that its code can be scanned and looked
                    // up again.
                    datas.remove(bag);
                    bagCodes.remove(bag.getBagBarcode());
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reacts to any ACL disconnect without checking which device it was. It closes the printer
     * port and reconnects; the result reaches handler and updates the icon.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                try {
                    HPRTPrinterHelper.PortClose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectPrintDevice();
            }
        }
    };
}
