/*
 * Gson-mapped recycling company record that is Serializable, so it can travel between screens as
 * an Intent extra.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 医废回收公司，作为 "current_company" 在 Intent 中传递
 */
@SuppressWarnings("serial")
public class Company implements Serializable {

    @Expose(deserialize = false)
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    /**
     * The JSON key companyName fills name.
     */
    @Expose(deserialize = false)
    @SerializedName("companyName")
    private String name;

    public String getName() {
        return name;
    }

    //收集人员
    @Expose(deserialize = false)
    @SerializedName("contacts")
    private String contacts;

    public String getContacts() {
        return contacts;
    }

    //收集人员身份证号
    @Expose(deserialize = false)
    @SerializedName("identityCardNumber")
    private String identityCardNumber;

    public String getIdentityCardNumber() {
        return identityCardNumber;
    }
}
