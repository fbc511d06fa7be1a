/*
 * Pared-down bag with only barcode, weight and type id; unlike MedicalWasteBag, it is not
 * Serializable. The accessors use other names than the fields: getCode/setCode reach bagBarcode
 * and getType/setType reach refWasteTypeId, while the JSON keys follow the fields.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedicalWasteBagSimple {

    @Expose(deserialize = false)
    @SerializedName("bagBarcode")
    private String bagBarcode;
    @Expose(deserialize = false)
    @SerializedName("weight")
    private String weight;

    public String getCode() {
        return bagBarcode;
    }

    public void setCode(String code) {
        this.bagBarcode = code;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Expose(deserialize = false)
    @SerializedName("refWasteTypeId")
    private int refWasteTypeId;

    public int getType() {
        return refWasteTypeId;
    }

    public void setType(int refWasteTypeId) {
        this.refWasteTypeId = refWasteTypeId;
    }
}
