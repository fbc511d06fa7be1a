/*
 * Gson-mapped storage place that is Serializable, so it can be passed in Intent extras.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 医废暂存地，作为 "current_place" 在 Intent 中传递
 */
@SuppressWarnings("serial")
public class TemporaryPlace implements Serializable {

    /**
     * The JSON key "id" fills temporaryId, so the field name differs from the JSON name.
     */
    @Expose(deserialize = false)
    @SerializedName("id")
    private String temporaryId;

    public String getTemporaryId() {
        return temporaryId;
    }

    @Expose(deserialize = false)
    @SerializedName("temporaryName")
    private String temporaryName;

    public String getTemporaryName() {
        return temporaryName;
    }
}
