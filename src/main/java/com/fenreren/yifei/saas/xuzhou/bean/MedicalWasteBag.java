/*
 * Serializable record of one waste bag: barcode, weight, type id, department, a department user,
 * receive and end times, two status codes, and the name and barcode of its box. Every field is
 * @Expose(deserialize = false), and several Java names differ from their JSON keys, e.g.
 * department maps to refDeptName and time to reclEndTime. Renaming a field leaves the JSON
 * unchanged, but editing a @SerializedName value does not. The box link is by name and barcode,
 * not by a reference to a Box.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MedicalWasteBag implements Serializable {
    @Expose(deserialize = false)
    @SerializedName("reclMedicalTime")
    private String receivetime;

    public String getReceivetime() {
        return receivetime;
    }

    public void setReceivetime(String receivetime) {
        this.receivetime = receivetime;
    }
    @Expose(deserialize = false)
    @SerializedName("bagBarcode")
    private String bagBarcode;

    public String getBagBarcode() {
        return bagBarcode;
    }

    public void setBagBarcode(String bagBarcode) {
        this.bagBarcode = bagBarcode;
    }

    @Expose(deserialize = false)
    @SerializedName("refDeptName")
    private String department;

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Weight is held as text, not a number, the same as Box.getWeight.
     */
    @Expose(deserialize = false)
    @SerializedName("weight")
    private String weight;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * An int, so a bag whose type was never set reads as 0.
     */
    @Expose(deserialize = false)
    @SerializedName("refWasteTypeId")
    private int refWasteTypeId;

    public int getRefWasteTypeId() {
        return refWasteTypeId;
    }

    public void setRefWasteTypeId(int refWasteTypeId) {
        this.refWasteTypeId = refWasteTypeId;
    }


    //接袋人
    @Expose(deserialize = false)
    @SerializedName("refDeptUserName")
    private String jiaojie_user;

    public String getJiaojie_user() {
        return jiaojie_user;
    }

    public void setJiaojie_user(String jiaojie_user) {
        this.jiaojie_user = jiaojie_user;
    }


    //操作时间
    @Expose(deserialize = false)
    @SerializedName("reclEndTime")
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Both status codes are ints that read as 0 when never set.
     */
    @Expose(deserialize = false)
    @SerializedName("refWasteHousingStatus")
    private int refWasteHousingStatus;

    @Expose(deserialize = false)
    @SerializedName("refWasteInstoreStatus")
    private int refWasteInstoreStatus;
    @Expose(deserialize = false)
    @SerializedName("refBoxName")
    private String refBoxName;

    /**
     * Together with refBoxName, this names the owning box by value. It can therefore disagree with
     * the Box whose bags list holds this object.
     */
    @Expose(deserialize = false)
    @SerializedName("refBoxBarcode")
    private String refBoxBarcode;
    public int getRefWasteHousingStatus() {
        return refWasteHousingStatus;
    }

    public void setRefWasteHousingStatus(int refWasteHousingStatus) {
        this.refWasteHousingStatus = refWasteHousingStatus;
    }

    public int getRefWasteInstoreStatus() {
        return refWasteInstoreStatus;
    }

    public void setRefWasteInstoreStatus(int refWasteInstoreStatus) {
        this.refWasteInstoreStatus = refWasteInstoreStatus;
    }

    public String getRefBoxName() {
        return refBoxName;
    }

    public void setRefBoxName(String refBoxName) {
        this.refBoxName = refBoxName;
    }

    public String getRefBoxBarcode() {
        return refBoxBarcode;
    }

    public void setRefBoxBarcode(String refBoxBarcode) {
        this.refBoxBarcode = refBoxBarcode;
    }
}
