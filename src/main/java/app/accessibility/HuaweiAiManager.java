/*
 * Sends a daily-activity report through AiAbilityCenter at most once per calendar day, and keeps
 * the time of the last report in its own preference file so the limit holds across restarts. The
 * constructor loads that time. reportDailyActive compares the year and day-of-year of now with the
 * stored time. When a report is due, it sends the report, then runs applyDefaultSettings, then
 * saves the new time. applyDefaultSettings parses a JSON mapping from a raw resource and passes
 * each listed key's stored value, or its default, to ReportManager. reportActiveOnce reports with
 * no day check.
 */
package app.accessibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellelor.lib.utils.SDCardUtils;
import com.wellelor.screenreader.beans.KeyDefaultValueBean;
import com.wellelor.screenreader.beans.PreferenceDefaultBean;
import com.wellelor.screenreader_huawei.R;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.screenreader.JsonUtils;
import tts.DefaultPrefsProvider;
import tts.Logger;

public class HuaweiAiManager {
    /**
     * Key for the epoch-millisecond time of the last daily report, kept in the preference file
     * named by HUAWEI_AI_PREFS.
     */
    private static final String LAST_SCREEN_ON_REPOT = "last_screen_on_report";
    private static final String HUAWEI_AI_PREFS = "huawei_ai_prefs";

    private Context context;
    /**
     * 0 means no report has been recorded, and reportDailyActive treats that as due.
     */
    private long lastReportTime = 0L;

    public HuaweiAiManager(Context context) {
        this.context = context;
        SharedPreferences pref = DefaultPrefsProvider.getSharedPreferences(context, HUAWEI_AI_PREFS);
        if (pref != null) {
            try {
                // Any exception from reading the key is swallowed, for example getLong's
                // ClassCastException when the key holds another type. The time then stays 0, so
                // the next daily check reports.
                lastReportTime = pref.getLong(LAST_SCREEN_ON_REPOT, 0);
            } catch (Exception ignore) {}
        }
    }

    /**
     * Returns null when the resource text is empty, when Gson yields null, or when anything
     * throws. Callers must null-check the result.
     */
    private ArrayList<PreferenceDefaultBean> loadSettings(Context context) {
        try {
            // 读取设置文件
            InputStream inputStream = context.getResources().openRawResource(R.raw.report_default_setting_mapping);
            String content = SDCardUtils.readTextFromSDcard(inputStream);
            inputStream.close();

            if (TextUtils.isEmpty(content)) {
                Logger.d("HuaweiAiManager", "Load setting file failed: Empty file.");
                return null;
            }

            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds PreferenceDefaultBean objects instead of plain maps.
            ArrayList<PreferenceDefaultBean> result = JsonUtils.fromJsonToken(content, new TypeToken<ArrayList<PreferenceDefaultBean>>() {
            });
            if (result != null) {
                Logger.d("HuaweiAiManager", "Load setting file succeed.");
            } else {
                Logger.d("HuaweiAiManager", "Load setting file failed.");
            }
            return result;
        } catch (Exception e) {
            Logger.e("HuaweiAiManager", "Load setting file failed: %s", e);
            return null;
        }
    }

    private void saveReportTime() {
        // The field is set before the write and is kept even when no preference file is available.
        // apply() writes asynchronously.
        lastReportTime = System.currentTimeMillis();
        SharedPreferences pref = DefaultPrefsProvider.getSharedPreferences(context, HUAWEI_AI_PREFS);
        if (pref != null) {
            pref.edit().putLong(LAST_SCREEN_ON_REPOT, lastReportTime).apply();
        }
    }

    /**
     * Preference files that cannot be opened are skipped, and so are null key entries. The other
     * keys are still reported.
     */
    public void applyDefaultSettings() {
        ArrayList<PreferenceDefaultBean> settings = loadSettings(context);
        if (settings == null) {
            return;
        }

        for (PreferenceDefaultBean setting : settings) {
            SharedPreferences prefs = DefaultPrefsProvider.getSharedPreferences(context, setting.getPrefName());
            if (prefs != null) {
                for (KeyDefaultValueBean value : setting.getKeyDefaultValues()) {
                    if (value != null) {
                        ReportManager.getInstance(context).reportFromPreferenceOrDefault(context, prefs, value.getKey(), value.getDefaultValue());
                    }
                }
            }
        }
    }

    /**
     * The day check uses the default time zone's calendar. Example: last report at 23:50 on day
     * 120 and now 00:10 on day 121 gives different days, so it reports. Two times on the same day
     * of the same year skip. Day 120 of two different years still reports.
     */
    public void reportDailyActive() {
        boolean needReport = true;
        if (lastReportTime != 0) {
            Date lastDate = new Date(lastReportTime);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

            // The current year and day are read before the calendar is moved to the stored time,
            // because the same Calendar object is reused.
            calendar.setTime(lastDate);
            int lastReportYear = calendar.get(Calendar.YEAR);
            int lastReportDay = calendar.get(Calendar.DAY_OF_YEAR);

            Logger.e("HuaweiAiManager", "currentYear: %d, currentDay: %d, lastReportYear: %d, lastReportDay: %d", currentYear, currentDay, lastReportYear, lastReportDay);

            if (currentYear == lastReportYear && (currentDay - lastReportDay == 0)) {
                needReport = false;
            }
        }

        Logger.e("HuaweiAiManager", "need report: %b", needReport);
        if (needReport) {
            AiAbilityCenter.getInstance(context).dailyActiveDotReport("2");
            applyDefaultSettings();
            // The time is saved only after the report and the default-settings pass have run.
            // Later calls on the same day then skip.
            saveReportTime();
        }
    }

    public void reportActiveOnce() {
        // No day check and no saved time, so each call sends a report.
        AiAbilityCenter.getInstance(context).dailyActiveDotReport("1");
    }
}
