/*
 * Turns settings into report events. A raw JSON resource maps each settings key to a ReportIdBean
 * with a report id, a type and an optional value mapping. Every public report method passes a
 * string value to reportSetting. reportSetting derives an event id from the bean, converts the
 * value by the bean's type (numeric, on/off status or shortcut description) and hands key type,
 * value and event id to AiAbilityCenter.report. The mapping is loaded once, in the constructor, so
 * it stays fixed for the shared instance that getInstance returns.
 */
package app.accessibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellelor.lib.utils.SDCardUtils;
import com.wellelor.screenreader.beans.ReportIdBean;
import com.wellelor.screenreader.beans.ShortcutFuncListBean;
import com.wellelor.screenreader_huawei.R;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import app.screenreader.JsonUtils;
import tts.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    private static final String TAG = "ReportManager";
    private static ReportManager instance;
    /**
     * Maps a config key to its report definition, parsed from R.raw.report_mapping; it stays null
     * if loading fails.
     */
    private Map<String, ReportIdBean> reportIdMap;
    private Map<String, String> valueMapCache;

    private ReportManager(Context context) {
        loadReportMapping(context);
    }

    /**
     * Only the Context from the first call loads the mapping; later calls return the same instance
     * whatever context they pass.
     */
    public static ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context);
        }
        return instance;
    }

    /**
     * Reads the raw stored object so that each stored type can become a string. Boolean, Float and
     * Integer become their text and strings pass through. Any other type, such as a Long or a
     * string set, fails the cast and ends as null through the catch, the same as a missing key.
     */
    private String getPreferenceValue(SharedPreferences preferences, String key) {
        try {
            Map<String, ?> all = preferences.getAll();
            Object obj = all.get(key);
            // 根据Xml文件的类型转换对应的参数值
            return obj == null ? null :
                    obj instanceof Boolean ? String.valueOf(obj) :
                            obj instanceof Float ? String.valueOf(obj) :
                                    obj instanceof Integer ? String.valueOf(obj) :
                                            (String) obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the last three characters as the event id, e.g. "2010045" gives 45. Ids of three
     * characters or fewer, or with a non-digit tail, give -1; a tail of "000" gives 0, which
     * reportSetting also rejects.
     */
    private int parseEventId(String reportId) {
        if (reportId != null && reportId.length() > 3) {
            try {
                return Integer.parseInt(reportId.substring(reportId.length() - 3));
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Order of precedence: the bean's own valueMap; then, for status beans without one, "on" for
     * exactly "true" and "off" for anything else; then an external map named by valueMapReference.
     * A missing entry or any failure gives null.
     */
    private String resolveReportValue(Context context, ReportIdBean reportId, String setting) {
        // 优先使用配置中的值映射
        Map<String, String> valueMap = reportId.getValueMap();
        if (valueMap == null) {
            // 未配置值映射时，开关类型直接映射为 on/off
            if(TextUtils.equals("status", reportId.getType())){
                return TextUtils.equals(setting, "true") ? "on" : "off";
            }

            //尝试从外部映射表中获取值
            if (TextUtils.isEmpty(reportId.getValueMapReference())) {
                return null;
            }

            // The reference is a raw resource name looked up at runtime; 0 means no such resource,
            // so nothing is mapped.
            int resourceId = context.getResources().getIdentifier(
                    reportId.getValueMapReference(),
                    "raw", context.getPackageName());
            if (resourceId <= 0) {
                return null;
            }

            // 读取报表映射表数据
            try {
                // The external map is read again from the resource on each call, and the setting
                // string is the lookup key.
                InputStream in = context.getResources().openRawResource(resourceId);
                String json = SDCardUtils.readTextFromSDcard(in);
                in.close();
                if(!TextUtils.isEmpty(json)){
                    Map<String, String> external = JsonUtils.fromJsonToken(json, new TypeToken<Map<String, String>>(){});
                    if (external != null) {
                        return external.get(setting);
                    }
                }
            } catch (Exception ignored) {
                return null;
            }
            return null;
        } else {
            return valueMap.get(setting);
        }
    }

    private void loadReportMapping(Context context) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.report_mapping);
            String mapJson = SDCardUtils.readTextFromSDcard(in);
            in.close();
            if(TextUtils.isEmpty(mapJson)){
                Logger.d(TAG, "Load config file failed: Empty config file.");
            }else {
                reportIdMap = JsonUtils.fromJsonToken(mapJson, new TypeToken<Map<String, ReportIdBean>>() {});
                if (reportIdMap != null) {
                    Logger.d(TAG, "Load report mapping succeed.");
                } else {
                    Logger.d(TAG, "Load report mapping failed.");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Load config file failed: %s", e);
        }
    }

    /**
     * Drops the report when the value is null, the key has no definition or the event id is not
     * positive, and logs the reason in each case.
     */
    private void reportSetting(Context context, String key, String setting) {
        if (setting == null) {
            Logger.d(TAG, "Setting value is null.");
            return;
        }
        ReportIdBean reportId = reportIdMap.get(key);
        if(reportId == null){
            Logger.e(TAG, "Report config not found, key: %s.", key);
            return;
        }
        int eventId = parseEventId(reportId.getReportId());
        if(eventId <= 0){
            Logger.e(TAG, "Generate event id faild, report id: %s.", reportId.getReportId());
            return;
        }
        String reportKey = reportId.getType();
        Object reportValue;
        Logger.e(TAG, "Key: %s, setting value: %s, report id: %s", key, setting, reportId.getReportId());
        // A numeric type needs the mapped value to parse as an int; a null mapping also throws
        // NumberFormatException here, so unmapped values cancel the report.
        if (TextUtils.equals("type", reportKey)) {
            try {
                int numValue = Integer.valueOf(resolveReportValue(context, reportId, setting));
                reportValue = numValue;
            } catch (NumberFormatException e) {
                Logger.d(TAG, "NumberFormatException occurred, cancel this report.");
                return;
            }
        } else if(TextUtils.equals("status", reportKey)){
            // Status values go out as the mapped string, which is null when a valueMap or external
            // map has no entry.
            reportValue = resolveReportValue(context, reportId, setting);
        } else if (TextUtils.equals("shortcut_key", reportKey)) {
            reportKey = "type";
            String strValue = "0";
            if (!TextUtils.isEmpty(setting)) {
                ShortcutFuncListBean shortcutFuncInfo = JsonUtils.fromJsonClass(setting, ShortcutFuncListBean.class);
                if (shortcutFuncInfo != null) {
                    if (!TextUtils.equals(shortcutFuncInfo.getType(), "activity")) {
                        String action = shortcutFuncInfo.getAction();
                        String actionId = resolveReportValue(context, reportId, action);
                        if (!TextUtils.isEmpty(actionId)) {
                            strValue = actionId;
                        }
                    } else if (!TextUtils.isEmpty(shortcutFuncInfo.getPackageName())) {
                        strValue = shortcutFuncInfo.getPackageName();
                    }
                }
            }
            reportValue = strValue;
        } else {
            Logger.e(TAG, "Unknown report key type: %s.", reportKey);
            return;
        }
        Logger.e(TAG, "Report key type: %s, value: %s, eventId: %d", reportKey, reportValue, eventId);
        AiAbilityCenter.getInstance(context).report(reportKey, reportValue, eventId);
    }

    /**
     * Translates an item name into a class name through two index-aligned string arrays, so entry
     * i of rottor_item maps to entry i of rottor_class_name. Names not in the table are reported
     * under their own key.
     */
    public void reportItemBoolean(Context context, String key, boolean value) {
        if (valueMapCache == null) {
            valueMapCache = new HashMap<>();
            String[] itemArray = context.getResources().getStringArray(R.array.rottor_item);
            String[] keyArray = context.getResources().getStringArray(R.array.rottor_class_name);
            for (int index = 0; index < itemArray.length; index++) {
                valueMapCache.put(itemArray[index], keyArray[index]);
            }
        }
        String realKey = valueMapCache.get(key);
        reportBoolean(context, realKey != null ? realKey : key, value);
    }

    public void reportFromPreference(Context context, SharedPreferences preferences, String key) {
        String setting = getPreferenceValue(preferences, key);
        reportSetting(context, key, setting);
    }
    
    /**
     * The default applies only when the preference is absent or its type can't be converted; an
     * empty stored string is still reported as it is.
     */
    public void reportFromPreferenceOrDefault(Context context, SharedPreferences preferences, String keyInReportCfg, String defaultValue){
        String setting = getPreferenceValue(preferences, keyInReportCfg);
        reportSetting(context, keyInReportCfg, setting != null ? setting : defaultValue);
    }
    
    public void reportBoolean(Context context, String keyInReportCfg, boolean value) {
        reportSetting(context, keyInReportCfg, String.valueOf(value));
    }
    
    public void reportString(Context context, String keyInReportCfg, String value) {
        reportSetting(context, keyInReportCfg, value);
    }
}
