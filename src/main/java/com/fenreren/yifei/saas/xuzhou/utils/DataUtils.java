/*
 * Turns JSON response text into strings and Box objects. Two helpers pull a nested object or array
 * out by key and return it as text, or "" on any JSONException. analysisBox and analysisAllBox
 * build a Box and its MedicalWasteBag list from the same set of fields. The first reads the box
 * from under "entity" and the second from the top level. Both add up the bag weights, using
 * Utils.isEmpty to skip blank ones, and return null when any required field is missing.
 */
package com.fenreren.yifei.saas.xuzhou.utils;

import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    /**
     * Returns the object stored under key as text. A parse error, a missing key or a value that is
     * not an object all end in the catch and yield "", so callers cannot tell these cases apart.
     */
    public static String getJsonObjectString(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject object = jsonObject.getJSONObject(key);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same as getJsonObjectString but for an array value; a key holding an object rather than an
     * array also yields "".
     */
    public static String getJsonArrayString(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray object = jsonObject.getJSONArray(key);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解析响应中 entity 内的箱子详情及其 inStoreRecordList 袋子列表，解析失败返回 null
     *
     * @param json
     * @return
     */
    public static Box analysisBox(String json) {
        Box box;
        List<MedicalWasteBag> bags = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each getJSONObject, getJSONArray, getString and getInt below throws JSONException
            // when its key is absent, so one missing field in the entity or in any bag makes the
            // whole method return null rather than a partial Box.
            JSONObject entity = jsonObject.getJSONObject("entity");
            JSONArray inStoreRecordList = entity.getJSONArray("inStoreRecordList");
            box = new Box();
            box.setId(entity.getString("id"));
            box.setBoxBarcode(entity.getString("boxBarcode"));
            box.setName(entity.getString("boxName"));
            box.setStatus(entity.getString("status"));
            // The unparsed bag list is kept on the Box as text, alongside the parsed bags.
            box.setBags_datas_str(inStoreRecordList.toString());
            float weightAll = 0;
            for (int i = 0; i < inStoreRecordList.length(); i++) {
                JSONObject object = inStoreRecordList.getJSONObject(i);
                MedicalWasteBag bag = new MedicalWasteBag();
                String weight = object.getString("weight");
                bag.setWeight(weight);
                // Blank or whitespace-only weights are left out of the total. A non-blank value
                // that is not a number makes Float.parseFloat throw NumberFormatException, which
                // the JSONException catch does not handle, so it reaches the caller.
                if (!Utils.isEmpty(weight)) {
                    weightAll += Float.parseFloat(weight);
                }
                bag.setBagBarcode(object.getString("bagBarcode"));
                bag.setDepartment(object.getString("refDeptName"));
                bag.setJiaojie_user(object.getString("refDeptUserName"));
                bag.setRefWasteTypeId(object.getInt("refWasteTypeId"));
                bag.setReceivetime(object.getString("reclMedicalTime"));
                bags.add(bag);

            }

            box.setBags(bags);
            // Example: bag weights "1.5", "" and "2" give 3.5f, stored as "3.5"; an empty list
            // stores "0.0".
            box.setWeight(weightAll + "");
        } catch (JSONException e) {
            box = null;
            e.printStackTrace();
        }
        return box;
    }

    /**
     * 解析单个箱子的详情（不带 entity 外层），解析失败返回 null
     *
     * @param jsonstring
     * @return
     */
    public static Box analysisAllBox(String jsonstring) {

        Box box;
        List<MedicalWasteBag> bags = new ArrayList<>();
        try {
            // The argument is the box object itself, so there is no "entity" lookup; the parsing
            // and weight summing below match analysisBox field for field.
            JSONObject entity = new JSONObject(jsonstring);
            JSONArray inStoreRecordList = entity.getJSONArray("inStoreRecordList");
            box = new Box();
            box.setId(entity.getString("id"));
            box.setBoxBarcode(entity.getString("boxBarcode"));
            box.setName(entity.getString("boxName"));
            box.setStatus(entity.getString("status"));
            box.setBags_datas_str(inStoreRecordList.toString());
            float weightAll = 0;
            for (int i = 0; i < inStoreRecordList.length(); i++) {
                JSONObject object = inStoreRecordList.getJSONObject(i);
                MedicalWasteBag bag = new MedicalWasteBag();
                String weight = object.getString("weight");
                bag.setWeight(weight);
                if (!Utils.isEmpty(weight)) {
                    weightAll += Float.parseFloat(weight);
                }
                bag.setBagBarcode(object.getString("bagBarcode"));
                bag.setDepartment(object.getString("refDeptName"));
                bag.setJiaojie_user(object.getString("refDeptUserName"));
                bag.setRefWasteTypeId(object.getInt("refWasteTypeId"));
                bag.setReceivetime(object.getString("reclMedicalTime"));
                bags.add(bag);

            }

            box.setBags(bags);
            box.setWeight(weightAll + "");
        } catch (JSONException e) {
            box = null;
            e.printStackTrace();
        }
        return box;
    }
}
