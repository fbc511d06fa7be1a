/*
 * Serializable model of one box plus the bags put in it, with a selection flag and a string form
 * of the bag data kept beside the list. The five JSON-mapped fields carry @Expose(deserialize =
 * false). A Gson built to honour @Expose writes them out but never fills them from JSON, and skips
 * the other three fields altogether.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * With no serialVersionUID, Java derives one from the class shape, so adding or changing fields
 * breaks reading objects serialized earlier.
 */
@SuppressWarnings("serial")
public class Box implements Serializable {
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean b) {
        isSelected = b;
    }

    public List<MedicalWasteBag> getBags() {
        return bags;
    }

    public void setBags(List<MedicalWasteBag> bags) {
        this.bags = bags;
    }

    /**
     * Starts empty, so getBags returns null only after setBags(null). Its elements are
     * MedicalWasteBag, which is itself Serializable.
     */
    private List<MedicalWasteBag> bags = new ArrayList<>();
    private String bags_datas_str;

    public String getBags_datas_str() {
        return bags_datas_str;
    }

    public void setBags_datas_str(String bags_datas_str) {
        this.bags_datas_str = bags_datas_str;
    }

    @Expose(deserialize = false)
    @SerializedName("weight")
    private String weight;
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Expose(deserialize = false)
    @SerializedName("id")
    private String id;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * The JSON key is boxName, so renaming this field does not change the JSON.
     */
    @Expose(deserialize = false)
    @SerializedName("boxName")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Expose(deserialize = false)
    @SerializedName("boxBarcode")
    private String boxBarcode;

    public String getBoxBarcode() {
        return boxBarcode;
    }

    @Expose(deserialize = false)
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBoxBarcode(String boxBarcode) {
        this.boxBarcode = boxBarcode;
    }


}
