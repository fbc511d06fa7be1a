/*
 * Lists nearby Bluetooth LE weighing devices that the server has registered for the user's
 * hospital, and saves the tapped one as the current weight device. Unlike the other screens it
 * extends DeviceListActivity: scanLeDevice starts the scan, and the overridden getLeDevice
 * receives each found device. getDeviceData fills server_weight_devices_address from the server.
 * getLeDevice adds a scanned device only if its address is in that list and not yet shown. A row
 * click stops discovery, writes the name and address to PreferenceMap and finishes without setting
 * a result.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lecheng.furiblesdk.DeviceListActivity;
import com.fenreren.yifei.saas.xuzhou.adapter.BaseListAdapter;
import com.fenreren.yifei.saas.xuzhou.adapter.ViewHolder;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class SelectWeightDeviceActivity extends DeviceListActivity {
    /**
     * Holds this activity for the listeners and callbacks; it is assigned in onCreate before
     * initViews reads it.
     */
    Activity instance;
    private CustomListview lv_old_device;
    /**
     * Devices shown in the list, at most one per address; the adapter reads this same list, so
     * each change is followed by notifyDataSetChanged.
     */
    private List<WeightDevice> datas_old_device=new ArrayList<>();
    private DeviceAdapter mOldAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private ImageView iv_back;
    private RelativeLayout rl_header;

    /**
     * MAC addresses from the server response; until that response arrives the list is empty and
     * getLeDevice adds nothing.
     */
    List<String> server_weight_devices_address = new ArrayList<>();
    List<MyBluetoothDevice> server_weight_devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        setContentView(R.layout.activity_weight_device);
        this.scanLeDevice(true);
        // The three setup steps run here in this order because initActions attaches listeners to
        // views that initViews looks up.
        initViews();
        initDatas();
        initActions();
    }


    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams ll= (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        ll.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(ll);

        iv_back = findViewById(R.id.iv_back);
        lv_old_device = findViewById(R.id.lv_old_device);
        mOldAdapter=new DeviceAdapter(instance,datas_old_device,R.layout.item_weight_device);
        lv_old_device.setAdapter(mOldAdapter);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, in which case the screen shows a
        // toast and closes.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 如果没有打开蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            // If Bluetooth is off, the system is asked to turn it on, using request code 1.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

    }

    public void initDatas() {
        getDeviceData();
    }

    private void getDeviceData() {
        //查询我有哪些称重仪器设备
        HashMap<String, String> param = new HashMap<>();
        // The device class is sent as a fixed value alongside the hospital id from preferences.
        param.put("refDeviceClassId", "2");
        param.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.GET_BLUETOOTH_DEVICE, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                String data= Utils.dealJsonString(response);
                if (!Utils.isEmpty(data)){
                    Type listType = new TypeToken<LinkedList<MyBluetoothDevice>>() {
                    }.getType();
                    // Non-empty data replaces server_weight_devices; an empty payload keeps the
                    // previous value, which is null on the first load, so the null check below
                    // returns.
                    server_weight_devices = GsonUtils.getInstanct().fromJson(data, listType);
                }
                if (server_weight_devices == null) {
                    return;
                }
                // Each registered device contributes its MAC address, which getLeDevice compares
                // with scanned addresses by exact string equality.
                for (MyBluetoothDevice device: server_weight_devices
                     ) {
                    server_weight_devices_address.add(device.getMacAddress());
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            // Stops any ongoing discovery when the screen closes; the null check covers the case
            // where initViews found no Bluetooth adapter and finished.
            mBluetoothAdapter.cancelDiscovery();
        }
    }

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
                // Discovery is cancelled before the choice is saved and the screen closes.
                mBluetoothAdapter.cancelDiscovery();
                WeightDevice info = (WeightDevice) parent.getAdapter().getItem(position);
                String name = info.name;
                String mac = info.address;
                // SettingActivity reads these two keys in onResume, so the chosen device shows
                // there once this screen finishes.
                PreferenceMap.getInstance(instance).setStringData(Constant.CURRENT_WEIGHT_DEVICE_NAME,name);
                PreferenceMap.getInstance(instance).setStringData(Constant.CURRENT_WEIGHT_DEVICE_ADDRESS,mac);
                instance.finish();
            }
        });
    }

    @Override
    public void getLeDevice(BluetoothDevice device) {
        String address = device.getAddress();
        String name = device.getName();
        // 只显示服务器登记过的称重设备
        if(server_weight_devices_address.contains(address)){
            // hasDevice keeps repeated advertisements from adding rows; for example, three reports
            // of one address still give a single row.
            WeightDevice info = new WeightDevice(name, address);
            if (!hasDevice(info)) {
                datas_old_device.add(info);
                mOldAdapter.notifyDataSetChanged();
            }
        }

    }

    private boolean hasDevice(WeightDevice info) {
        for (WeightDevice device : datas_old_device) {
            // Matching is by address only, so a device whose name changes between reports keeps
            // the name from its first report.
            if (device.address.equals(info.address)) {
                // 已经添加：
                return true;
            }
        }
        return false;
    }

    private class DeviceAdapter extends BaseListAdapter<WeightDevice>{

        public DeviceAdapter(Context context, List<WeightDevice> dataList, int layoutId) {
            super(context, dataList, layoutId);
        }

        @Override
        public void conver(ViewHolder helper, int position, WeightDevice item) {
                // A device that advertises no name shows an empty name, not a recycled row's.
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_address, item.address);

        }
    }
}
