/*
 * Turns a speech-recognition payload, stored as a JSON string in a Bundle, into display text.
 * parseResult reads the string under the given key, parses it with Gson into AsrRecognizeResult,
 * and joins each result's word with its translation in brackets. The class holds no state and
 * cannot be instantiated.
 */
package com.huawei.accessibility.telrozo.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.accessibility.telrozo.common.bean.AsrRecognizeResult;

import java.util.List;

import telrozo.util.GsonUtils;

/**
 * 翻译结果相关工具类
 *
 */
public class QaUtils {
    public static final String TAG = "QaUtils";

    private QaUtils() {
        // no instance
    }

    /**
     * 解析语音识别返回的结果
     *
     * @param partialResults partialResults
     * @param key            结果在Bundle中的键
     * @return result
     */
    public static String parseResult(Bundle partialResults, String key) {
        // 解析结果
        if (partialResults == null) {
            Log.e(TAG, "parseResult: partialResults == null");
            return "";
        }
        // Every early exit returns an empty string, never null: a null Bundle, a missing or empty
        // value, a null parse result, or a null or empty result list.
        String getOnResult = partialResults.getString(key);
        if (TextUtils.isEmpty(getOnResult)) {
            return "";
        }
        Log.i(TAG, "parseResult() called with: getOnResult = [" + getOnResult + "]");
        AsrRecognizeResult asrRecognizeResult = GsonUtils.fromJson(getOnResult, AsrRecognizeResult.class);
        if (asrRecognizeResult == null) {
            return "";
        }
        List<AsrRecognizeResult.Result> results = asrRecognizeResult.getResult();
        if (results == null || results.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(0);
        for (AsrRecognizeResult.Result result : results) {
            // Null entries in the list are skipped, so they add nothing to the output.
            if (result == null) {
                continue;
            }
            String word = result.getWord();
            Log.i(TAG, "parseResult word: " + word);
            boolean isEmptyTrans = TextUtils.isEmpty(result.getTranslation());
            sb.append(word);
            if (!isEmptyTrans) {
                // The translation is appended only when it is non-empty, and nothing separates
                // entries. For example, {word "ok", translation "好"} followed by {word "go"} gives
                // "ok[好]go".
                sb.append("[").append(result.getTranslation()).append("]");
            }
        }
        Log.i(TAG, "key: " + key + "-" + sb);
        return sb.toString();
    }
}
