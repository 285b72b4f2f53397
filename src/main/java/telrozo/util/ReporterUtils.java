/*
 * Sends analytics events through HiViewEx. reportEvent sends an id with app info only.
 * reportEventWithContent turns a parameter map into a JSONObject and falls back to reportEvent
 * when the map is null. reportJsonData sends a JsonDataBuilder's object for ids 0 to 50. Every
 * method adds a fixed base to the caller's id before reporting, so callers pass small relative
 * ids.
 */
package telrozo.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * report event
 */
public class ReporterUtils {
    private static final String TAG = "ReporterUtils";

    public static Map<String, Object> createParamMap(String key, Object value) {
        // Capacity 1 because at most one entry is added; an empty key or null value gives an empty
        // map, which still reports as an event with no content fields.
        Map<String, Object> params = new HashMap<String, Object>(1);
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
        return params;
    }

    /**
     * 上报数据
     *
     * @param context 上下文
     * @param id      事件id
     */
    public static void reportEvent(Context context, int id) {
        if (context == null) {
            Log.e(TAG, "report: context null");
            return;
        }

        Log.d(TAG, String.format(Locale.ENGLISH, "report: eventId=%d", id));
        // For example, id 12 is sent as 990290012.
        HiViewEx.report(new HiEventEx(id + 990290000).putAppInfo(context));
    }

    /**
     * 上报数据
     *
     * @param context 上下文
     * @param id      事件id
     * @param paramsMap      事件内容
     */
    public static void reportEventWithContent(Context context, int id, Map<String, Object> paramsMap) {
        if (context == null) {
            Log.e(TAG, "report: context null");
            return;
        }

        if (paramsMap == null) {
            reportEvent(context, id);
            return;
        }
        // The map's keys become the JSON field names, so the content logged below matches what is
        // reported.
        JSONObject json = new JSONObject(paramsMap);
        Log.d(TAG, String.format(Locale.ENGLISH, "report: eventId=%d, content=%s", id, json.toString()));
        HiViewEx.report(HiViewEx.byJson(id + 990290000, json).putAppInfo(context));
    }

    public static void reportJsonData(Context context, int id, JsonDataBuilder jsonDataBuilder) {
        // Ids outside 0..50 are rejected, so reported ids range from 990290350 to 990290400, a
        // different base from the two methods above.
        if (context == null || jsonDataBuilder == null || id < 0
                || id > 50) {
            Log.e(TAG, "report: context null || jsonDataBuilder null"
                    + " || illegal eventId:" + id);
            return;
        }
        JSONObject json = jsonDataBuilder.getData();
        // Covers a builder whose public data field was set to null after construction.
        if (json != null) {
            Log.i(TAG, "report id=" + id + ", json=" + json);
            HiViewEx.report(HiViewEx.byJson(id + 990290350, json).putAppInfo(context));
        } else {
            Log.e(TAG, "report id=" + id + ", json = null");
        }
    }


}
