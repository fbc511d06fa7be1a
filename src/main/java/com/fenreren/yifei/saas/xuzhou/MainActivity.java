/*
 * Drives the home screen shown after login. On creation it binds the menu views, sizes the header
 * and the menu rows from the screen metrics, asks for camera and location permissions on Android
 * 6.0 and later, closes the screen when Bluetooth or BLE is unavailable, and asks the server for
 * the current app version. Each time it resumes, it reloads today's collected bags to show their
 * total weight, warns when GPS is off, and offers to open settings when no Bluetooth scale or
 * label printer is stored. The bag JSON from the latest load is kept for the list screen opened by
 * tapping the total. setLayout and onDestroy register and unregister the activity with the App
 * instance.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fenreren.yifei.saas.xuzhou.base.App;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;

public class MainActivity extends BaseActivity {
    private LinearLayout ll_menu_collect;
    private LinearLayout ll_menu_connection;
    private LinearLayout ll_menu_in;
    private LinearLayout ll_menu_out;
    private TextView tv_total_weight;
    private TextView tv_name;
    private TextView tv_hospital;
    private TextView btn_yestoday_data;
    private TextView btn_placenta_management;
    private TextView btn_upload_exception;
    private ImageView iv_setting;
    private List<MedicalWasteBag> datas = new ArrayList<>();
    /**
     * Latest string returned by Utils.dealJsonString for today's bags; it is null until the first
     * response arrives and is what MedicalWasteListActivity receives.
     */
    private String MedicalWasteBagString;
    /**
     * Time in milliseconds of the last settings-icon tap that showed the hint; starting at 0 means
     * the first tap always shows the hint.
     */
    private long exitTime = 0;


    @Override
    public void initViews() {
        /**************适配安卓6.0*****************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests apply from API 23 (M), so older versions skip this call.
            requestCameraPermission();
        }
        LinearLayout rl = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
        // Pushes the header down by twice the status bar height; e.g. a 72 px status bar gives a
        // 144 px top margin.
        linearParams.setMargins(0, Utils.getStatusBarHeight(instance) * 2, 0, 0);
        rl.setLayoutParams(linearParams);

        LinearLayout ll_menu_column_one = findViewById(R.id.ll_menu_column_one);
        LinearLayout ll_menu_column_two = findViewById(R.id.ll_menu_column_two);
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_menu_column_one.getLayoutParams();
        // Both menu rows share one LayoutParams object whose height is half the screen width minus
        // 100 px; e.g. a 1080 px wide screen gives rows 440 px tall.
        params.height = width / 2 - 100;
        ll_menu_column_one.setLayoutParams(params);
        ll_menu_column_two.setLayoutParams(params);

        ll_menu_collect = findViewById(R.id.ll_menu_collect);
        ll_menu_connection = findViewById(R.id.ll_menu_connection);
        ll_menu_in = findViewById(R.id.ll_menu_in);
        ll_menu_out = findViewById(R.id.ll_menu_out);
        tv_total_weight = findViewById(R.id.tv_total_weight);
        tv_name = findViewById(R.id.tv_name);
        tv_hospital = findViewById(R.id.tv_hospital);
        iv_setting = findViewById(R.id.iv_setting);
        btn_placenta_management = findViewById(R.id.btn_placenta_management);
        btn_upload_exception = findViewById(R.id.btn_upload_exception);
        btn_yestoday_data = findViewById(R.id.btn_yestoday_data);
        // 确保设备是否支持蓝牙功能
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter means the device has no Bluetooth; BLE support is checked separately
        // below through the package manager feature flag.
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Utils.toast("本设备不支持蓝牙!");
            finish();
        }
        // 确保设备是否支持蓝牙 BLE 功能
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Utils.toast("本设备不支持蓝牙ble!");
            finish();
        }
        // The version check is sent on creation only, not on each resume.
        checkUpdate();
    }

    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // Flags 0 request only the basic package info, which is enough for versionName.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    private void checkUpdate() {

        HashMap<String, String> map = new HashMap<>();
        // Uses the hospital id stored by the login screen.
        map.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));

        OkhttpUtil.okHttpPost(Constant.GET_SOFTWARE_VERSION, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onResponse(String response) {

                try {
                    // Only the first element of the entity array is read; an empty array, a
                    // missing key or a failure in getVersionName throws into the catch below, and
                    // no dialog appears.
                    JSONObject json = new JSONObject(response).getJSONArray("entity").getJSONObject(0);

                    String version = json.getString("versionNumber");
                    String url = json.getString("versionUrl");
                    json.getString("versionType");
                    String content = json.getString("versionContent");

                    // Plain string comparison, so any difference, older or newer, triggers the
                    // prompt; e.g. installed 1.0.2 against server 1.0.3 shows it, while identical
                    // strings do not.
                    if (!getVersionName().equals(version)) {
                        new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("软件更新")
                                .setContentText("软件最新版本：" + version + "\n" + "更新说明：" + content)
                                .setCancelText("下次更新")
                                .setConfirmText("立即更新")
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
                                        // The prefix test accepts both http and https links; a
                                        // matching link is opened with ACTION_VIEW by whichever
                                        // app handles that URL, and any other value only shows a
                                        // toast.
                                        if (url.startsWith("http")) {
                                            Uri uri = Uri.parse(url);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        } else {
                                            Utils.toast("app下载路径错误！");
                                        }
                                    }
                                })
                                .showCancelButton(true)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void requestCameraPermission() {
        // Asks for camera, fine and coarse location together under request code 2 when camera or
        // fine location is not yet granted; coarse location is not checked on its own.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            case 2:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initDatas() {
        tv_name.setText("欢迎使用，" + Utils.getCurrentUserName());
        tv_hospital.setText(PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL));
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the total weight, the GPS notice and the
        // binding prompt refresh after visiting other screens such as settings.
        getTodayWork();
        showGPSContacts();
        checkDevice();
    }

    public void showGPSContacts() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); // 获取状态
        // Only the GPS provider is checked; other location providers being on does not suppress
        // the warning.
        if (!locationManager.isProviderEnabled(GPS_PROVIDER)) {
            Toast.makeText(this, "系统检测到未开启GPS定位服务,请到系统设置中开启", Toast.LENGTH_LONG).show();
        }
    }

    // 检查设备是否绑定
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void checkDevice() {

        // The scale address is checked first and the printer name only when a scale is bound, so
        // at most one prompt shows per resume; both confirm buttons open SettingActivity.
        if (PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_WEIGHT_DEVICE_ADDRESS).isEmpty()) {
            new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("蓝牙称没有绑定")
                    .setContentText("是否前往设置界面绑定蓝牙称设备？")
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
                            Utils.goActivity(instance, SettingActivity.class);
                        }
                    })
                    .showCancelButton(true)
                    .show();
        } else if (PreferenceMap.getInstance(instance).getStringData(Constant.CURRENT_PRINT_DEVICE_NAME).isEmpty()) {
            new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("蓝牙标签打印机没有绑定")
                    .setContentText("是否前往设置界面绑定打印机设备？")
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
                            Utils.goActivity(instance, SettingActivity.class);
                        }
                    })
                    .showCancelButton(true)
                    .show();
        }
    }

    private void getTodayWork() {

        HashMap<String, String> map = new HashMap<>();
        // Totals are requested for the current user id, not for the hospital.
        map.put("refUserId", Utils.getCurrentUserId());

        OkhttpUtil.okHttpPost(Constant.GET_TODAY_TOTAL_WORK, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The cleaned string is cached even when empty, so the list screen always gets the
                // latest reply.
                String s = Utils.dealJsonString(response);
                MedicalWasteBagString = s;
                if (!Utils.isEmpty(s)) {
                    List<MedicalWasteBag> datas = GsonUtils.getInstanct().fromJson(s, new TypeToken<LinkedList<MedicalWasteBag>>() {
                    }.getType());
                    float totalWeight = 0;
                    for (MedicalWasteBag bag : datas) {
                        // Bags with an empty weight are skipped and the rest are parsed as floats
                        // and summed; e.g. weights "1.5" and "2.25" give 3.75, shown as "3.75 KG".
                        // When the cleaned string is empty, the label keeps its previous text.
                        if (!Utils.isEmpty(bag.getWeight())) {
                            totalWeight += Float.parseFloat(bag.getWeight());
                        }
                    }
                    tv_total_weight.setText(String.format("%.2f", totalWeight) + " KG");
                }
            }
        });
    }

    @Override
    public void initActions() {
        ll_menu_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, MedicalWasteCollectionActivity.class);
            }
        });
        ll_menu_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, MedicalWasteConnectionActivity.class);
            }
        });
        ll_menu_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, MedicalWasteInActivity.class);
            }
        });
        ll_menu_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, MedicalWasteOutActivity.class);
            }
        });
        tv_total_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, MedicalWasteListActivity.class);
                // Passes the raw cached JSON rather than parsed objects; the receiving screen
                // reads it under the key "current_bags_data".
                intent.putExtra("current_bags_data", MedicalWasteBagString);
                instance.startActivity(intent);
            }
        });

        btn_yestoday_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, WorkStatisticsActivity.class);
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps within one second open settings; e.g. a first tap at 5000 ms with
                // exitTime 0 differs by 5000, shows the hint and sets exitTime to 5000, and a
                // second tap at 5600 differs by 600 and opens SettingActivity. The opening tap
                // leaves exitTime unchanged.
                if ((System.currentTimeMillis() - exitTime) > 1000) {
                    Toast.makeText(getApplicationContext(), "再按一次进入设置界面", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    Utils.goActivity(instance, SettingActivity.class);
                }
            }
        });

        btn_upload_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, ExceptionUploadActivity.class);
            }
        });

        btn_placenta_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, PlacentaManagementActivity.class);
            }
        });
    }

    @Override
    public int setLayout() {
        // Registered here with the App instance and removed again in onDestroy, so the App's
        // activity list only holds this screen while it is alive.
        App.getInstance().addActivity(instance);

        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);

        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(instance);
    }
}
