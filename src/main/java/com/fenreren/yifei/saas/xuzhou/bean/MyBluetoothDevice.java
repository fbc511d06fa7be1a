/*
 * Gson-mapped device entry; unlike the other beans it is not Serializable, so it cannot travel as
 * a Serializable extra.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 服务器登记的蓝牙设备，只用到它的 MAC 地址
 */
public class MyBluetoothDevice {

    @Expose(deserialize = false)
    @SerializedName("macAddress")
    private String macAddress;

    public String getMacAddress() {
        return macAddress;
    }
}
