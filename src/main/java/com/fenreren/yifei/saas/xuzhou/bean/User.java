/*
 * Gson-mapped person in a department that is Serializable, so pickers can return it in an Intent.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 科室人员，作为 "current_user" 在 Intent 中传递
 */
@SuppressWarnings("serial")
public class User implements Serializable {

    @Expose(deserialize = false)
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    /**
     * The JSON key userName maps to name.
     */
    @Expose(deserialize = false)
    @SerializedName("userName")
    private String name;

    public String getName() {
        return name;
    }
}
