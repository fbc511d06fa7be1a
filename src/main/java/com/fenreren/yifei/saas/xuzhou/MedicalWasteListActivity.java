/*
 * Shows a list of medical waste bags passed in as a JSON intent extra and reprints a bag's QR
 * label on a Bluetooth label printer on long press. initViews builds the list, asks Bluetooth to
 * turn on, sets the paper type, reads the saved printer address and registers a disconnect
 * receiver. Each onResume opens the printer port on a background thread, and the disconnect
 * receiver closes and reopens it. print composes one bitmap from a QR code, an info text block and
 * a title, then sends it to the printer from a worker thread. The printer helper and the paper
 * mode are static, so they are shared by every instance of this activity.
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
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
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
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.TimeUtils;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MedicalWasteListActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_data;
    private RelativeLayout rl_header;
    /**
     * Backing list handed to the adapter at construction; the rows shown later come in through
     * mAdapter.updateDatas in initDatas.
     */
    private List<MedicalWasteBag> datas = new ArrayList<>();
    private WasteBagAdapter mAdapter;
    /**
     * Raw JSON array of bags taken from the intent extra "current_bags_data"; it is parsed as a
     * LinkedList of MedicalWasteBag.
     */
    private String current_bags_data;
    /**
     * Static flag shared across instances; this class only ever sets it to true, in onRestart.
     */
    public static boolean checkState = true;

    /**
     * When this equals "1", print sends Form() before Print(); otherwise only Print() is sent.
     */
    public static String paper = "1";
    /**
     * Created when the class loads and never reassigned here, so the null check in
     * connectPrintDevice always passes and the port is closed before each reopen.
     */
    private static HPRTPrinterHelper HPRTPrinter = new HPRTPrinterHelper();//打印机对象
    /**
     * Printer MAC read from preferences in connectDevice; connectPrintDevice appends it to the
     * "Bluetooth," port string, so it has to be loaded before the first connect attempt.
     */
    private String blue_print_address;

    private BluetoothAdapter mBluetoothAdapter;// 蓝牙适配器


    @Override
    public void initViews() {

        rl_header = findViewById(R.id.rl_header);
        // The cast requires rl_header's layout params to be LinearLayout params; a top margin
        // equal to the status bar height pushes the header below a translucent status bar.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        param.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(param);

        iv_back = findViewById(R.id.iv_back);
        lv_data = findViewById(R.id.lv_data);

        mAdapter = new WasteBagAdapter(instance, datas, R.layout.item_medical_waste_bag);
        lv_data.setAdapter(mAdapter);

        // If checkBlueTooth calls finish(), this method still goes on, because finish() does not
        // stop execution; the paper setup and receiver registration below still run.
        checkBlueTooth();
        initPrintPaperSetting();
        connectDevice();

    }

    /**
     * Despite its name, this method opens no connection: it loads the printer address and
     * registers mReceiver for ACL disconnects, and onDestroy unregisters it. The actual port
     * opening happens in connectPrintDevice.
     */
    private void connectDevice() {
        blue_print_address = PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_PRINT_DEVICE_ADDRESS);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter);
    }

    public void connectPrintDevice() {
        // Port work runs off the UI thread, and the result is passed back through handler, because
        // toasts must be shown on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HPRTPrinter != null) {
                        // Closing first means that repeated calls from onResume and mReceiver
                        // never stack a second open on an existing port.
                        HPRTPrinterHelper.PortClose();
                    }
                    new HPRTPrinterHelper(instance, HPRTPrinterHelper.PRINT_NAME_A300);
                    /**
                     * Mode	        Mode  of transport：USB：usb
                     * ethernet：网口
                     * bluethoth：蓝牙
                     * com：串口
                     * IPAddress	IPaddress：192.168.3.3
                     * Mac address：00:11:22:33:44:55
                     * ID：idvendor&idproduct
                     * information：pmodelName
                     * POrtNAme	Port name：COM1：handheld
                     * default：/dev/ttys1：Mobile phone
                     * default：/dev/ttyUSB0：Synchronous card
                     */
                    BTOperator.isShake = false;//是否打开断开重连功能
                    // The port string has the form "Bluetooth,<MAC>"; the return code is 0 on
                    // success and nonzero on failure.
                    int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + blue_print_address);
                    //portOpen 返回0成功，非0失败
                    HPRTPrinterHelper.logcat("portOpen:" + portOpen);
                    Message message = handler.obtainMessage();
                    // The raw return code travels as msg.what; handler only reacts to 0, so a
                    // failed open shows nothing to the user.
                    message.what = portOpen;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Exceptions are only logged; no message is sent, so the user gets no toast in
                    // this case either.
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
                Utils.toast("打印机已连接");
            }
        }
    };

    @Override
    protected void onRestart() {
        // Sets the shared static flag again each time the activity returns from the stopped state.
        checkState = true;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Reconnects on every resume, including the first one after initViews, which has already
        // loaded blue_print_address.
        connectPrintDevice();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The port is closed before the receiver is unregistered; both sit in one try, so if
        // PortClose throws, the unregister is skipped and the exception is only logged.
        try {
            HPRTPrinterHelper.PortClose();
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 蓝牙连接断开时关闭端口并重新连接打印机

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                try {
                    HPRTPrinterHelper.PortClose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectPrintDevice();
            }
        }

    };

    /**
     * 检查蓝牙并开启
     */

    private void checkBlueTooth() {

        // getAdapter returns null on hardware without Bluetooth, and that case is handled just
        // below.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Utils.toast("本设备不支持蓝牙!");
            finish();
            return;
        }
        // 开启蓝牙
        mBluetoothAdapter.enable();
    }

    private void initPrintPaperSetting() {
        try {
            // Sets the printer's paper type once during setup; any failure is only logged.
            HPRTPrinterHelper.papertype_CPCL_TWO(49);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initDatas() {
        current_bags_data = getIntent().getStringExtra("current_bags_data");
        // A missing extra or an empty JSON array leaves the list empty, because the method returns
        // before updateDatas.
        List<MedicalWasteBag> lists = GsonUtils.getInstanct().fromJson(current_bags_data, new TypeToken<LinkedList<MedicalWasteBag>>() {
        }.getType());
        if (lists == null || lists.size() == 0) {
            return;
        }
        mAdapter.updateDatas(lists);
    }

    @Override
    public void initActions() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        //长按打印标签
        lv_data.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured for the dialog's confirm listener, which builds the label from this
                // bag's fields.
                MedicalWasteBag bag = (MedicalWasteBag) parent.getAdapter().getItem(position);
                SweetAlertDialog dialog = new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("标签打印").setContentText("重新打印二维码标签？").setCancelText("取消").setConfirmText("打印")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.P)
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();

                                // Waste type ids 11 to 15 map to category names; any other id
                                // leaves cate empty, so the label prints a blank category.
                                String cate = "";
                                if (bag.getRefWasteTypeId() == 11) {
                                    cate = "感染性废物";
                                }
                                if (bag.getRefWasteTypeId() == 12) {
                                    cate = "损伤性废物";
                                }
                                if (bag.getRefWasteTypeId() == 13) {
                                    cate = "病理性废物";
                                }
                                if (bag.getRefWasteTypeId() == 14) {
                                    cate = "化学性废物";
                                }
                                if (bag.getRefWasteTypeId() == 15) {
                                    cate = "药物性废物";
                                }
                                // Builds five lines of label text: department, category, weight in
                                // kilograms, hand-over user and the current collector.
                                String inforData = "科室：" + bag.getDepartment() + "\n类别：" + cate + "\n重量：" + bag.getWeight() + "公斤" + "\n交接人：" + bag.getJiaojie_user() + "\n收集人：" + Utils.getCurrentUserName();
                                // Called on the UI thread; print builds the bitmaps here and hands
                                // only the printer I/O to a worker thread.
                                print(bag.getBagBarcode(), inforData);
                            }
                        })
                        .showCancelButton(true);
                dialog.show();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_detail_list;
    }


    @RequiresApi(api = Build.VERSION_CODES.P)
    static void print(String barcode, String dataShow) {

        String headerData = PreferenceMap.getInstance(App.ctx).getStringData(Constant.USER_HOSPITAL) + "医疗废物管理\n" + TimeUtils.getCurrentTime();//标题
        //信息文字位图
        Bitmap dataBitmap = textAsBitmap(dataShow, 23f);
        //标题文字位图
        Bitmap headBitmap = titleAsBitmap(headerData, 25f);

        //二维码位图
        Bitmap qrcodeBitmap = createQRImage(barcode, 200, 200);
        // createQRImage returns null for an empty barcode or when encoding fails; nothing is sent
        // to the printer in that case.
        if (qrcodeBitmap == null) {
            Utils.toast("二维码生成失败，无法打印！");
            return;
        }
        //合并成一个位图：二维码与信息左右拼接，再在下方拼接标题
        Bitmap qrcodeWithInfoBitmap = joinBitmapsHorizontally(qrcodeBitmap, dataBitmap);
        // Puts the 100 px title under the 200 px row, giving a 464x300 bitmap.
        Bitmap printBitmap = joinBitmapsVertically(qrcodeWithInfoBitmap, headBitmap);


        Thread n = new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.P)
            public void run() {
                try {
                    /**
                     * xOrg	Start X coordinate
                     * yOrg	Start Y coordinate
                     * GwIdth	Print label  width
                     * Height	Print label height
                     * OffsetI	Interval offset  0 = no interval  1 = label paper  3 = gap paper
                     */
                    HPRTPrinterHelper.printAreaSize("0", "200", "200", printBitmap.getHeight() + "", "1");
                    // Matches the 464 px width that every composed bitmap uses.
                    HPRTPrinterHelper.PageWidth("464");
                    HPRTPrinterHelper.Speed("5");

                    /**
                     * xOrg	Start X coordinate
                     * yOrg	Start Y coordinate
                     * Bitmapsrc	Picture bitmap
                     * BitmapAlignRight	Picture alignment
                    0=Centered
                    1=Left aligned
                    2=Right aligned
                     */
                    HPRTPrinterHelper.Expanded("0", "0", printBitmap, 0);

                    // With paper left at its initial "1", Form() runs before Print().
                    if ("1".equals(paper))
                        HPRTPrinterHelper.Form();
                    HPRTPrinterHelper.Print();
                } catch (Exception e) {
                    // The catch runs on the worker thread, so the failure toast is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.toast("标签打印失败！");
                        }
                    });
                }
            }
        };
        n.start();


    }


    //上下拼接两个bitmap
    public static Bitmap joinBitmapsVertically(Bitmap first, Bitmap second) {
        // The result takes first's width and config; if second is wider, its right side is
        // clipped.
        int width = first.getWidth();
        int height = first.getHeight() + second.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, first.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, new Matrix(), null);
        canvas.drawBitmap(second, 0, first.getHeight(), null);
        return result;
    }

    //左右拼接两个bitmap
    public static Bitmap joinBitmapsHorizontally(Bitmap first, Bitmap second) {
        // The width is fixed at the 464 px page width and the height comes from second only; a
        // first bitmap taller than second is cut off at the bottom.
        int width = 464;
        int height = second.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, first.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, new Matrix(), null);
        canvas.drawBitmap(second, first.getWidth(), 0, null);
        return result;
    }


    @RequiresApi(api = Build.VERSION_CODES.P)
    public static Bitmap textAsBitmap(String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        // Wraps the text to 464 - 200 = 264 px, the space to the right of the QR code, with 1.2
        // line spacing.
        StaticLayout myStaticLayout = new StaticLayout(text, textPaint, 464 - 200, Layout.Alignment.ALIGN_LEFT, 1.2f, 0.0f, true);
        // The height is fixed at 200 to match the QR code, so text running past it is clipped.
        // drawColor fills the whole bitmap white even after the 10 px translate.
        Bitmap bitmap = Bitmap.createBitmap(myStaticLayout.getWidth(), 200, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(bitmap);
        myCanvas.translate(10, 10);
        myCanvas.drawColor(Color.WHITE);
        myStaticLayout.draw(myCanvas);
        return bitmap;
    }

    public static Bitmap titleAsBitmap(String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        // The title is centred across the full 464 px width and drawn into a fixed 100 px height,
        // so extra lines are clipped.
        StaticLayout myStaticLayout = new StaticLayout(text, textPaint, 464, Layout.Alignment.ALIGN_CENTER, 1.3f, 1.0f, true);
        Bitmap bitmap = Bitmap.createBitmap(myStaticLayout.getWidth(), 100, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(bitmap);
        myCanvas.translate(10, 10);
        myCanvas.drawColor(Color.WHITE);
        myStaticLayout.draw(myCanvas);
        return bitmap;
    }

    /**
     * bitmap生成二维码
     */

    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            // Returns null for null or empty content, which print turns into a "generation failed"
            // toast.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            // 配置参数

            Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // The UTF-8 character set lets non-ASCII barcode content be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");


            // 生成二维矩阵,编码时指定大小
            QRCodeWriter writer = new QRCodeWriter();
            // The writer scales the code to the requested width and height, so the matrix is
            // addressed over the full 200x200 area.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维矩阵转为一维像素数组
            int[] pixels = new int[width * height];

            // Pixels are stored row by row at index y*width+x; for example, at width 200 the pixel
            // (5,2) sits at 405.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is logged and falls through to the final null return.
            e.printStackTrace();
        }
        return null;
    }


    private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBag> {

        public WasteBagAdapter(Context context, List<MedicalWasteBag> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, MedicalWasteBag item) {

            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_box_infor = holder.getView(R.id.tv_box_infor);

            // Ids 11 to 15 set the category text; any other id leaves tv_type with whatever text
            // the view already held.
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
            holder.setText(R.id.tv_time, item.getTime());


            ImageView iv_in_house = holder.getView(R.id.iv_in_house);
            // Housing status 2 shows the in-house icon; every other value hides it, so recycled
            // rows are reset.
            if (item.getRefWasteHousingStatus() == 2) {
                iv_in_house.setVisibility(View.VISIBLE);
            } else {
                iv_in_house.setVisibility(View.GONE);
            }

            // Instore status 2 shows the linked box name in dark text; any other value shows a
            // green "no box linked" message.
            if (item.getRefWasteInstoreStatus() == 2) {
                tv_box_infor.setText(item.getRefBoxName());
                tv_box_infor.setTextColor(getResources().getColor(R.color.deep_black_text));
            } else {
                tv_box_infor.setText("没有箱袋关联");
                tv_box_infor.setTextColor(getResources().getColor(R.color.green));
            }
        }
    }
}
