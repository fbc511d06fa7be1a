/*
 * Records medical-waste bags for one department and one handover person, prints a label for each
 * bag, and then submits all the bags in one request. The user picks a department and a person on
 * other screens, whose results arrive in onActivityResult, then picks one of five category buttons
 * and adds bags by weight. Each bag goes into datas, which the adapter shares, and is printed at
 * once. While datas holds any bag, the department and person cannot be changed, so every label and
 * the submission use the same pair. A successful submit clears the list, and each resume
 * reconnects the Bluetooth printer on a worker thread.
 */
package com.fenreren.yifei.saas.xuzhou;

import HPRTAndroidSDKA300.BTOperator;
import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.Department;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBagSimple;
import com.fenreren.yifei.saas.xuzhou.bean.User;
import com.fenreren.yifei.saas.xuzhou.customView.CustomListview;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 医废收集：选择科室、交接人、类别并输入重量，逐袋打印标签后提交
 */
public class MedicalWasteCollectionActivity extends BaseActivity {
    //类别 11 到 15 的名称
    static final String[] TYPE_NAMES = {"感染性废物", "损伤性废物", "病理性废物", "化学性废物", "药物性废物"};

    private RelativeLayout rl_header;
    private ImageView iv_back, iv_print_device;
    private TextView tv_select_department, tv_select_user;
    /**
     * The five category buttons in layout order; button i stands for category 11 + i.
     */
    private TextView[] tv_types;
    private EditText et_weight;
    private Button btn_add, btn_submit;
    private CustomListview lv_data;
    private WasteBagAdapter mAdapter;
    /**
     * mAdapter holds this same list, so adding or removing through either side changes both. Its
     * size drives checkNoBagsListed and the count shown in the submit dialog.
     */
    private List<MedicalWasteBagSimple> datas = new ArrayList<>();
    private Department current_department;
    private User current_user;
    /**
     * Stays 0 until a category is chosen, and is 11 to 15 after that. It is not reset after a bag
     * is added, so later bags keep the last category.
     */
    private int current_type = 0;

    @Override
    public void initViews() {
        // The header is moved down by the status bar height, matching the status bar setup in
        // setLayout, which BaseActivity calls before initViews.
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);

        iv_back = findViewById(R.id.iv_back);
        iv_print_device = findViewById(R.id.iv_print_device);
        tv_select_department = findViewById(R.id.tv_select_department);
        tv_select_user = findViewById(R.id.tv_select_user);
        tv_types = new TextView[]{findViewById(R.id.tv_type_one), findViewById(R.id.tv_type_two),
                findViewById(R.id.tv_type_three), findViewById(R.id.tv_type_four), findViewById(R.id.tv_type_five)};
        et_weight = findViewById(R.id.et_weight);
        btn_add = findViewById(R.id.btn_add);
        btn_submit = findViewById(R.id.btn_submit);
        lv_data = findViewById(R.id.lv_data);
    }

    @Override
    public void initDatas() {
        // mAdapter gets datas itself rather than a copy, so datas and the list rows stay in step.
        mAdapter = new WasteBagAdapter(instance, datas, R.layout.item_medical_waste_bag_simple);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the saved printer
        // address is read again each time the screen comes back.
        connectPrintDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes the printer port when the screen goes away; any exception is only logged so
            // that onDestroy still completes.
            HPRTPrinterHelper.PortClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectPrintDevice() {
        // The work runs on a new thread and reports back only through handler, because the icon
        // may only be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any earlier port is closed first, so each call starts from a single fresh
                    // connection.
                    HPRTPrinterHelper.PortClose();
                    new HPRTPrinterHelper(instance, HPRTPrinterHelper.PRINT_NAME_A300);
                    BTOperator.isShake = false;
                    // The saved device address is appended after "Bluetooth,", and the int
                    // returned here becomes msg.what.
                    int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_PRINT_DEVICE_ADDRESS));
                    handler.sendEmptyMessage(portOpen);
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
            // A result of 0 shows the connected icon; any other value shows the not-connected
            // icon.
            iv_print_device.setImageResource(msg.what == 0 ? R.mipmap.icon_printer_connect : R.mipmap.icon_printer_unconnect);
        }
    };

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        tv_select_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the department is refused while bags are listed, because those bags
                // were labelled with the current department.
                if (checkNoBagsListed()) {
                    Utils.goActivityForResult(instance, SelectDepartmentActivity.class, 0);
                }
            }
        });
        tv_select_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard applies to the person; selectUser itself also refuses when no
                // department is chosen yet.
                if (checkNoBagsListed()) {
                    selectUser(instance, current_department);
                }
            }
        });
        for (int i = 0; i < tv_types.length; i++) {
            // Worked example: the third button has i = 2, so type = 13, and its name is
            // TYPE_NAMES[13 - 11], the third entry.
            final int type = 11 + i;
            tv_types[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    current_type = type;
                    for (TextView tv : tv_types) {
                        // Only the clicked view ends up selected, so the five buttons act as a
                        // single choice.
                        tv.setSelected(tv == view);
                    }
                }
            });
        }
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weight = et_weight.getEditableText().toString().trim();
                // checkInput runs first, so department, person and weight errors are reported
                // before a missing category.
                if (checkInput(current_department, current_user, weight)) {
                    if (current_type == 0) {
                        Utils.toast("请先选择医废类别！");
                        return;
                    }
                    // The trimmed string is stored rather than the parsed float, so the label and
                    // the request show the weight exactly as typed.
                    addBag(weight);
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is refused before the dialog opens, so a confirmed submit always
                // sends at least one bag.
                if (datas.size() == 0) {
                    Utils.toast("请添加需要提交的医废袋子！");
                    return;
                }
                new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("医废收集")
                        .setContentText("确定提交" + datas.size() + "个医废袋子？")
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
                                // The dialog is dismissed before the request starts; the result
                                // appears later as a toast.
                                submitCollectionData();
                            }
                        })
                        .showCancelButton(true)
                        .show();
            }
        });
    }

    /**
     * 选择所选科室的交接人（请求码 1），胎盘管理同用
     */
    static void selectUser(Activity activity, Department department) {
        // With no department nothing is opened, so SelectUserActivity always receives a department
        // under "current_department".
        if (department == null) {
            Utils.toast("请先选择科室！");
            return;
        }
        Intent intent = new Intent(activity, SelectUserActivity.class);
        intent.putExtra("current_department", department);
        // Request code 1 is the one that both activities' onActivityResult read as a person
        // result.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 已添加的袋子按标签上的科室和交接人提交，提交或删除前不能更换
     */
    private boolean checkNoBagsListed() {
        // Returns false after the toast, so callers just skip opening the picker.
        if (datas.size() > 0) {
            Utils.toast("请先提交已添加的医废袋子！");
            return false;
        }
        return true;
    }

    /**
     * 科室、交接人和重量的检查，胎盘管理同用
     */
    static boolean checkInput(Department department, User user, String weight) {
        // Checks run in the order department, person, weight, and only the first failure is shown.
        if (department == null) {
            Utils.toast("请先选择科室！");
            return false;
        }
        if (user == null) {
            Utils.toast("请先选择交接人！");
            return false;
        }
        if (Utils.isEmpty(weight)) {
            Utils.toast("请输入医废重量！");
            return false;
        }
        try {
            // Worked examples: "2.5" returns true. "0" and "-1" parse but fail the test, and "abc"
            // throws and is caught; all three fall through to the same greater-than-zero toast.
            // "NaN" parses to NaN, which is not greater than 0, so it is refused too.
            if (Float.parseFloat(weight) > 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Utils.toast("医废重量必须大于0！");
        return false;
    }

    private void addBag(String weight) {
        MedicalWasteBagSimple bag = new MedicalWasteBagSimple();
        // Each bag gets its code before it is listed, and that code is what printBag sends for the
        // label.
        bag.setCode(Utils.getUniqueCodeForBag());
        bag.setType(current_type);
        bag.setWeight(weight);
        // mAdapter.add appends to datas and refreshes the list in one step.
        mAdapter.add(bag);
        // The weight field is cleared so the next bag needs a fresh entry, while category,
        // department and person stay as they are.
        et_weight.setText("");
        // Printing happens after the bag is listed, so its row can send the label again.
        printBag(bag);
    }

    private void printBag(MedicalWasteBagSimple bag) {
        // The text uses the current department and person, which match the bag because neither can
        // change while any bag is listed. For example, a type 12 bag with weight "3" gets the name
        // TYPE_NAMES[1] and 3 followed by the kilogram unit.
        String inforData = "科室：" + current_department.getName() + "\n类别：" + TYPE_NAMES[bag.getType() - 11] + "\n重量：" + bag.getWeight() + "公斤" + "\n交接人：" + current_user.getName() + "\n收集人：" + Utils.getCurrentUserName();
        // The bag code and the text are handed to MedicalWasteListActivity.print, which this
        // screen shares with that one.
        MedicalWasteListActivity.print(bag.getCode(), inforData);
    }

    private void submitCollectionData() {
        HashMap<String, String> params = new HashMap<>();
        // The whole list goes as one JSON string under "bags", so every listed bag is sent in a
        // single request.
        params.put("bags", GsonUtils.getInstanct().toJson(datas));
        params.put("refDeptId", current_department.getId());
        params.put("refDeptUserId", current_user.getId());
        // refUserId comes from Utils.getCurrentUserId and is sent alongside the ids of the chosen
        // department and person.
        params.put("refUserId", Utils.getCurrentUserId());
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.SUBMIT_BAG_COLLECTION_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a network error the list is kept, so the same bags can be submitted again.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // An empty result from Utils.dealJsonStringObject counts as failure and also keeps
                // the list.
                if (Utils.isEmpty(Utils.dealJsonStringObject(response))) {
                    Utils.toast("提交失败！");
                    return;
                }
                Utils.toast("提交成功！");
                // Clearing datas empties the adapter too, which lifts the lock on changing the
                // department and person.
                datas.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current choices unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // A new department clears the person, because persons are picked from within a
                // department.
                current_department = (Department) data.getSerializableExtra("current_department");
                tv_select_department.setText(current_department.getName());
                current_user = null;
                tv_select_user.setText("");
            } else if (requestCode == 1) {
                // Request code 1 comes from selectUser.
                current_user = (User) data.getSerializableExtra("current_user");
                tv_select_user.setText(current_user.getName());
            }
        }
    }

    @Override
    public int setLayout() {
        // Runs first in BaseActivity.onCreate, before any view exists.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_collection;
    }

    /**
     * It is an inner class because it works on the activity's datas and calls printBag directly.
     */
    private class WasteBagAdapter extends BaseListAdapter<MedicalWasteBagSimple> {

        public WasteBagAdapter(Context context, List<MedicalWasteBagSimple> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, final MedicalWasteBagSimple bag) {
            // Stored types 11 to 15 map to TYPE_NAMES indexes 0 to 4.
            holder.setText(R.id.tv_type, TYPE_NAMES[bag.getType() - 11]);
            holder.setText(R.id.tv_weight, bag.getWeight() + " KG");
            holder.getView(R.id.iv_print).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prints the same bag and code again, using the current department and person.
                    printBag(bag);
                }
            });
            holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this bag from the shared list; once the last one is gone, the
                    // department and person can be changed again.
                    datas.remove(bag);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
