package com.fenreren.yifei.saas.xuzhou.okhttp;

import com.google.gson.Gson;

/**
 * Description：全局共用的 Gson
 */
public class GsonUtils {
    /**
     * A plain Gson maps fields by their @SerializedName. @Expose is only honoured with
     * excludeFieldsWithoutExposeAnnotation(), which is not used, so the beans' @Expose(deserialize =
     * false) does not keep fields from being filled.
     */
    private static final Gson gson = new Gson();

    public static Gson getInstanct() {
        return gson;
    }
}
