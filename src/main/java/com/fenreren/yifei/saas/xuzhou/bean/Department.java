/*
 * Gson-mapped department that is Serializable, so pickers can return it and both screens can read
 * its id and name.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 科室，作为 "current_department" 在 Intent 中传递
 */
@SuppressWarnings("serial")
public class Department implements Serializable {

    @Expose(deserialize = false)
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    /**
     * The JSON key deptName maps to name.
     */
    @Expose(deserialize = false)
    @SerializedName("deptName")
    private String name;

    public String getName() {
        return name;
    }
}
