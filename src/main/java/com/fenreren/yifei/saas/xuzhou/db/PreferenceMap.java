/*
 * Thin wrapper over one SharedPreferences file for strings, booleans and ints. Each getInstance
 * call builds a new wrapper over that same file.
 */
package com.fenreren.yifei.saas.xuzhou.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description：本地键值存储（SharedPreferences）
 */
public class PreferenceMap {
    /**
     * All keys are kept in this one private file.
     */
    private static final String PREFERENCE_NAME = "yifei_saas_xuzhou";
    private SharedPreferences preferences;

    private PreferenceMap(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android caches the SharedPreferences by name, so every wrapper reads the same data.
     */
    public static PreferenceMap getInstance(Context context) {
        return new PreferenceMap(context);
    }

    /**
     * 未保存过的 key 返回 ""
     */
    public String getStringData(String key) {
        return preferences.getString(key, "");
    }

    public void setStringData(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get that follows already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanData(String key) {
        // Keys that were never saved read as false.
        return getBooleanData(key, false);
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBooleanData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * 未保存过的 key 返回 0
     */
    public int getIntData(String key) {
        return preferences.getInt(key, 0);
    }
}
