// Stand-in for the HiAI SDK's Gson factory (vendor code); hands on to Google Gson.
package com.huawei.hiai.pdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonUtil {
    private GsonUtil() {
    }

    public static Gson getGson() {
        return new Gson();
    }

    /** Writes only the fields marked @Expose. */
    public static Gson getExposeGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }
}
