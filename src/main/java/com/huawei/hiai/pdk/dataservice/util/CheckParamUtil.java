/*
 * Checks collection arguments before use, logging and throwing IllegalArgumentException instead of
 * returning a status. Both checks reject a null or empty collection.
 */
package com.huawei.hiai.pdk.dataservice.util;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;

/**
 * 用于参数校验
 *
 */
public class CheckParamUtil {
    private static final String TAG = "CheckParamUtil";

    /**
     * 校验字符串list中的字符串是否有为空的
     *
     * @param values 传入需要校验的字符串集合
     */
    public static void checkListValues(List<String> values) {
        // A list such as ["a", ""] fails because anyMatch finds the empty element, and
        // TextUtils.isEmpty treats a null element as empty too.
        if (values == null || values.isEmpty() || values.stream().anyMatch(TextUtils::isEmpty)) {
            HiAILog.e(TAG, "values is null or empty");
            throw new IllegalArgumentException("values is null or empty");
        }
    }

    /**
     * 校验字符串对应Map中的字符串和对应的value是否有为空的
     *
     * @param values 传入需要校验的字符串集合
     */
    public static <T> void checkMapValues(Map<String, T> values) {
        // Keys must be non-empty, but values only need to be non-null, so an entry "k" -> ""
        // passes.
        if (values == null || values.isEmpty() || values.entrySet()
                .stream()
                .anyMatch(entry -> TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null)) {
            HiAILog.e(TAG, "values is null or empty");
            throw new IllegalArgumentException("values is null or empty");
        }
    }

    private CheckParamUtil() {
    }
}
