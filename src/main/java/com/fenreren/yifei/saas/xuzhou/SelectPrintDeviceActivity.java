/*
 * Lists bonded Bluetooth devices that the server registers for the user's hospital and saves the
 * tapped one as the current print device. initDatas asks the server for devices with class id "1"
 * and collects their MAC addresses. Then, whether the request succeeds or fails, scanDevice lists
 * each bonded device whose address matches and starts a discovery. A tap cancels discovery, stores
 * the device name and address in preferences and finishes without setting a result. mReceiver is
 * registered for found and discovery-finished broadcasts and unregistered in onDestroy.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.MyBluetoothDevice;
import com.fenreren.yifei.saas.xuzhou.bean.WeightDevice;
import com.fenreren.yifei.saas.xuzhou.customView.CustomListview;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.GsonUtils;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * 打印机页面
 */
public class SelectPrintDeviceActivity extends BaseActivity {
    private RelativeLayout rl_header;
    private ImageView iv_back;
    private CustomListview lv_old_device;
    /**
     * Backs the adapter; rows are appended through mOldAdapter.add inside scanDevice.
     */
    private List<WeightDevice> datas_old_device = new ArrayList<>();
    private DeviceAdapter mOldAdapter;
    /**
     * Reused: it first holds ACTION_FOUND, and scanDevice replaces it with
     * ACTION_DISCOVERY_FINISHED.
     */
    IntentFilter filter;
    private BluetoothAdapter mBtAdapter;
    /**
     * Stays null until a non-empty reply parses; scanDevice treats null as "list nothing".
     */
    List<MyBluetoothDevice> server_print_devices;
    /**
     * MAC addresses from the server, used only for the contains check against bonded devices.
     */
    List<String> server_print_devices_address = new ArrayList<>();

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        iv_back = findViewById(R.id.iv_back);
        lv_old_device = findViewById(R.id.lv_old_device);
        mOldAdapter = new DeviceAdapter(instance, datas_old_device, R.layout.item_weight_device);
        lv_old_device.setAdapter(mOldAdapter);
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered now so ACTION_FOUND broadcasts from the later discovery reach mReceiver.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void initDatas() {
        getDeviceData();
    }

    private void getDeviceData() {
        HashMap<String, String> params = new HashMap<>();
        // The device class id is sent as the fixed string "1", together with the hospital id.
        params.put("refDeviceClassId", "1");
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BLUETOOTH_DEVICE, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
                // Scanning still runs on failure. server_print_devices is null then, so no bonded
                // device is listed, but discovery still starts.
                scanDevice();
            }

            @Override
            public void onResponse(String response) {
                response = Utils.dealJsonString(response);
                // server_print_devices is assigned only for a non-empty body.
                if (!Utils.isEmpty(response)) {
                    server_print_devices = GsonUtils.getInstanct()
                            .fromJson(response,
                                    new TypeToken<LinkedList<MyBluetoothDevice>>() {
                                    }
                                            .getType());
                }
                // Covers both an empty body and a null parse; in either case no addresses are
                // collected.
                if (server_print_devices != null) {
                    for (MyBluetoothDevice item : server_print_devices) {
                        server_print_devices_address.add(item.getMacAddress());
                    }
                }
                // Scanning waits for the reply so the address list is filled before bonded devices
                // are matched against it.
                scanDevice();
            }
        });

    }

    private void scanDevice() {
        // The same receiver is registered again, this time for the discovery-finished broadcast.
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // The list is built from bonded devices only.
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (server_print_devices != null && pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Every "FD" in the bonded address is replaced with "FC" before the lookup, so
                // "AA:FD:01" matches a server entry "AA:FC:01". An address without "FD" must match
                // exactly.
                if (server_print_devices_address.contains(device.getAddress().replace("FD", "FC"))) {
                    mOldAdapter.add(new WeightDevice(device.getName(), device.getAddress()));
                }
            }
        }

        // Discovery starts whether or not any device was listed.
        doDiscovery();
    }

    /**
     * 建立广播 ，过滤搜索过程中的一些状态
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Discovery-finished broadcasts also reach this method but do not pass this check.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            }
        }
    };

    /**
     * 搜索设备
     */
    private void doDiscovery() {
        // A discovery already running is cancelled first, so startDiscovery begins a fresh one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBtAdapter is null if scanDevice never ran, for example when the screen closes before
        // the server replies.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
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
        lv_old_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the discovery started in scanDevice before the choice is saved.
                mBtAdapter.cancelDiscovery();
                WeightDevice current = (WeightDevice) parent.getAdapter().getItem(position);
                String name = current.name;
                String address = current.address;
                // The choice is persisted in preferences rather than returned as an activity
                // result.
                PreferenceMap.getInstance(instance).setStringData(Constant.CURRENT_PRINT_DEVICE_NAME, name);
                PreferenceMap.getInstance(instance).setStringData(Constant.CURRENT_PRINT_DEVICE_ADDRESS, address);
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_print_device;
    }

    private class DeviceAdapter extends BaseListAdapter<WeightDevice> {
        public DeviceAdapter(Context context, List<WeightDevice> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void conver(ViewHolder viewHolder, int position, WeightDevice data) {
            // A device with a null name gets no text set on its row.
            if (data.name == null) {
                return;
            }
            viewHolder.setText(R.id.tv_name, data.name);
            // Rows show both the device name and its MAC address.
            viewHolder.setText(R.id.tv_address, data.address);
        }
    }
}
