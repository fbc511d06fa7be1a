/*
 * Pairs a device name with its address in two public, mutable fields.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

public class WeightDevice {

    public WeightDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String name;
    public String address;

}
