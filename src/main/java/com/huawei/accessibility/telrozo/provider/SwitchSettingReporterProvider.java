/*
 * Reports the on/off state of three accessibility switches as separate events when another
 * component invokes call with notifyUploadUEEvent. notifyUploadUeEvent queues reportSwitchStatus
 * on AsyncTask's background executor and returns at once, so the IS_RECEIVED flag means only that
 * the task was queued. reportSwitchStatus reads the switches through getSwitchDataList and sends
 * each one as a JSON event through HiViewEx under HIVIEW_EVENT_ID. All reporting is skipped during
 * monkey testing. The remaining provider operations hold no data.
 */
package com.huawei.accessibility.telrozo.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.app.HiViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

import telrozo.util.CommonUtils;

public class SwitchSettingReporterProvider extends ContentProvider {
    public static final String TAG = "SwitchSettingReporterProvider";
    public static final String METHOD_NOTIFY_UPLOAD_UE_EVENT = "notifyUploadUEEvent";
    public static final int HIVIEW_EVENT_ID = 990240034;
    public static final String KEY_NAME = "name";
    public static final String KEY_STATUS = "status";
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    /**
     * Written only by query, which always sets it to null.
     */
    public Cursor cursor;

    /**
     * Builds one two-entry map per switch, always in the order image description, OCR, then
     * question and answer; a null context yields an empty list.
     */
    public final List<Map<String, String>> getSwitchDataList(Context context) {
        List<Map<String, String>> switchDataList = new ArrayList<>();
        if (context == null) {
            Log.e(TAG, "getSwitchDataList: context is null");
            return switchDataList;
        }
        boolean isImageDescriptionEnable = CommonUtils.isSettingEnabled(context,
                "accessibility_image_description_enabled", 1,
                0);
        Map<String, String> imageDescriptionSwitchMap = new HashMap<>();
        imageDescriptionSwitchMap.put(KEY_NAME,
                "accessibility_image_description_enabled");
        imageDescriptionSwitchMap.put(KEY_STATUS,
                isImageDescriptionEnable ? STATUS_ON : STATUS_OFF);

        boolean isOcrEnable = CommonUtils.isSettingEnabled(context,
                "accessibility_ocr_enabled", 1,
                0);
        Map<String, String> ocrSwitchMap = new HashMap<>();
        ocrSwitchMap.put(KEY_NAME,
                "accessibility_ocr_enabled");
        ocrSwitchMap.put(KEY_STATUS,
                isOcrEnable ? STATUS_ON : STATUS_OFF);

        boolean isQAEnable = CommonUtils.isSettingEnabled(context,
                "question_and_answer_enabled", 1,
                0);
        Map<String, String> questionAndAnswerSwitchMap = new HashMap<>();
        questionAndAnswerSwitchMap.put(KEY_NAME,
                "question_and_answer_enabled");
        questionAndAnswerSwitchMap.put(KEY_STATUS,
                isQAEnable ? STATUS_ON : STATUS_OFF);

        switchDataList.add(imageDescriptionSwitchMap);
        switchDataList.add(ocrSwitchMap);
        switchDataList.add(questionAndAnswerSwitchMap);
        return switchDataList;
    }

    public final void handleRegularReport(Context context, Map<String, String> dataMap) {
        // isUserAMonkey is true while the monkey UI exerciser drives the device, and in that case
        // nothing is reported.
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        if (dataMap == null || context == null) {
            return;
        }

        Log.i(TAG, "handleRegularReport");
        // Each map becomes one event, for example
        // {"name":"accessibility_ocr_enabled","status":"on"}; the key order is not fixed because
        // the source is a HashMap.
        JSONObject json = new JSONObject(dataMap);
        // Maps from getSwitchDataList always hold two entries, so this test only skips an empty
        // map from another caller.
        if (json.length() > 0) {
            HiViewEx.report(HiViewEx.byContent(HIVIEW_EVENT_ID, context, json.toString()));
        }
    }

    public final boolean notifyUploadUeEvent() {
        Log.i(TAG, "notifyUploadUeEvent:");
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "notifyUploadUeEvent: context is null");
            return false;
        }
        // Runs off the caller's thread; context was taken from getContext above and is captured by
        // the task.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                reportSwitchStatus(context);
            }
        });
        // true means the task was queued, not that any report was sent.
        return true;
    }

    public final void reportSwitchStatus(Context context) {
        Log.i(TAG, "reportSwitchStatus:");
        if (context == null) {
            Log.e(TAG, "reportSwitchStatus: context is null");
            return;
        }
        List<Map<String, String>> switchDataList = getSwitchDataList(context);
        if (switchDataList.size() <= 0) {
            return;
        }
        // Each switch is sent as its own event rather than combined into one payload.
        for (Map<String, String> dataMap : switchDataList) {
            handleRegularReport(context, dataMap);
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        cursor = null;
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given uri unchanged, null included; nothing is stored.
        return Optional.ofNullable(uri).orElse(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.i(TAG, "call:method = " + method + " arg = " + arg);
        Bundle result = null;
        // Any other method returns null, and arg and extras are not used.
        if (METHOD_NOTIFY_UPLOAD_UE_EVENT.equals(method)) {
            boolean isNotifyUploadUeEventReceived = notifyUploadUeEvent();
            result = new Bundle();
            result.putBoolean("IS_RECEIVED", isNotifyUploadUeEventReceived);
        }
        return result;
    }
}
