/*
 * Settings screen that shows the saved weight and print devices, the barcode mode, the app version
 * and an IS_RING_OPEN switch, and offers logout. initViews restores the switch from preferences,
 * and initDatas shows the version name. onResume reloads the device and mode values from
 * PreferenceMap each time the screen comes back. The device rows open SelectWeightDeviceActivity
 * and SelectPrintDeviceActivity; SelectWeightDeviceActivity stores its choice in preferences, so
 * the next onResume shows it. The switch listener writes every change back, and logout clears
 * IS_LOGIN before moving to the password login screen.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.base.App;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;
import com.suke.widget.SwitchButton;

public class SettingActivity extends BaseActivity {

    private LinearLayout btn_logout;
    private ImageView iv_back;
    private RelativeLayout rl_header;
    private TextView device_name;
    private TextView device_mac;
    private TextView device_version;
    private RelativeLayout rl_select_weight_device;
    private SwitchButton switch_button;
    private RelativeLayout rl_select_print_device;
    private TextView print_device_name;
    private TextView print_device_mac;
    private RelativeLayout rl_select_code_management;
    private TextView tv_code_model;

    @Override
    public void initViews() {

        switch_button= findViewById(R.id.switch_button);
        rl_header = findViewById(R.id.rl_header);
        // The cast needs rl_header's parent to be a LinearLayout; the status bar height as top
        // margin keeps the header below the status bar.
        LinearLayout.LayoutParams ll= (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        ll.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(ll);

        iv_back = findViewById(R.id.iv_back);
        device_name= findViewById(R.id.device_name);
        btn_logout = findViewById(R.id.btn_logout);
        print_device_name = findViewById(R.id.print_device_name);
        print_device_mac= findViewById(R.id.print_device_mac);
        device_mac = findViewById(R.id.device_mac);
        rl_select_weight_device = findViewById(R.id.rl_select_weight_device);
        rl_select_print_device = findViewById(R.id.rl_select_print_device);
        rl_select_code_management = findViewById(R.id.rl_select_code_management);
        tv_code_model = findViewById(R.id.tv_code_model);
        device_version = findViewById(R.id.device_version);
        // Defaults to true when the key has never been written, so the switch starts on in that
        // case.
        boolean isOpen = PreferenceMap.getInstance(App.getInstance()).getBooleanData(Constant.IS_RING_OPEN,true);
        switch_button.setChecked(isOpen);
        switch_button.isChecked();
        switch_button.toggle();//switch state
        switch_button.toggle(false);//switch without animation
        switch_button.setShadowEffect(true);//enable shadow effect
    }

    @Override
    public void initDatas() {
        // If the package lookup throws, the stack trace is printed and device_version keeps its
        // layout text.
        try {
            String version = getVersionName();
            device_version.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading these values in onResume rather than initDatas makes a device picked in a child
        // screen appear as soon as this screen returns.
        device_name.setText(PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_WEIGHT_DEVICE_NAME));
        device_mac.setText(PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_WEIGHT_DEVICE_ADDRESS));
        print_device_name.setText(PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_PRINT_DEVICE_NAME));
        print_device_mac.setText(PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_PRINT_DEVICE_ADDRESS));

        /**
         * 显示当前条码模式：
         * 1“二维码标签纸模式”
         * 2“条码轧带模式”
         * 3“混合模式”
         */
        int current_code_model = PreferenceMap.getInstance(instance).getIntData(Constant.CURRENT_CODE_MODEL);
        // Modes 1, 2 and 3 each map to their label; any other value leaves tv_code_model's
        // previous text in place.
        if(current_code_model==1){
            tv_code_model.setText("二维码标签纸模式");
        } else if(current_code_model==2){
            tv_code_model.setText("条码轧带模式");
        }else if(current_code_model==3){
            tv_code_model.setText("混合模式");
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
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View view) {
                // The dialog logs out only on confirm; cancel just dismisses it.
                new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("退出登录")
                        .setContentText("确定退出本次账号，重新登录？")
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
                                // IS_LOGIN is cleared before leaving, so the stored login flag no
                                // longer reads true afterwards.
                                PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN,false);
                                Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                                App.getInstance().exit();
                            }
                        })
                        .showCancelButton(true)
                        .show();
            }
        });
        rl_select_weight_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 is for the weight device and 1 for the print device below; the
                // shown values are reloaded from preferences in onResume.
                Utils.goActivityForResult(instance,SelectWeightDeviceActivity.class,0);
            }
        });
        rl_select_print_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goActivityForResult(instance,SelectPrintDeviceActivity.class,1);
            }
        });

        switch_button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Saved on every change through the application context, so the value outlives
                // this activity.
                PreferenceMap.getInstance(App.getInstance()).setBooleanData(Constant.IS_RING_OPEN,isChecked);
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true,false);
        StatusBarUtil.setStatusTextColor(false,this);
        return R.layout.activity_setting;
    }
}
