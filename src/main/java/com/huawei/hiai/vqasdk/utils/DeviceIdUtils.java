/*
 * Resolves a device identifier and caches it in app-private SharedPreferences, so the first
 * non-empty value found is reused on every later call. A fresh lookup first calls a getUDID method
 * found by reflection on a platform build class, and falls back to Build.getSerial when that gives
 * nothing. Each lookup failure is logged and turned into null instead of being thrown. Separately,
 * getUuid gives one random hex id per process.
 */
package com.huawei.hiai.vqasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class DeviceIdUtils {
    private static final String SP_NAME = "device_info";
    private static final String SP_KEY_DEVICE_ID = "device_id";
    private static final String GET_UDID_METHOD = "getUDID";
    private static final String BUILDEX = "com.huawei.android.os.BuildEx";

    private DeviceIdUtils() {
    }

    private static final String TAG = DeviceIdUtils.class.getSimpleName();
    /**
     * Filled lazily by getUuid and kept for the life of the process.
     */
    private static String uuid;

    private static final String TEMP_DIR = "system_config";
    private static final String TEMP_FILE_NAME_MIME_TYPE = "application/octet-stream";
    private static final String TEMP_FILE_NAME = "system_file";

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString(SP_KEY_DEVICE_ID, null);
        // An empty cached value counts as missing, so a null or empty result from an earlier
        // lookup makes the next call try again.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getDeviceId();
        // apply writes in the background, and the value is returned at once without waiting for
        // the write.
        sharedPreferences.edit().putString(SP_KEY_DEVICE_ID, deviceId).apply();
        return deviceId;
    }

    private static String getDeviceId() {
        String udid = getUdid();
        if (TextUtils.isEmpty(udid)) {
            // Reached when the reflective lookup failed or gave an empty string; the result may
            // still be null.
            return getSerialNumber();
        }
        return udid;
    }

    private static String getSerialNumber() {
        String serialNumber = null;
        try {
            // Build.getSerial throws SecurityException when the caller lacks the needed
            // permission; that case ends in null here.
            serialNumber = Build.getSerial();
        } catch (SecurityException e) {
            Log.e(TAG, "getSerialNumber failed.");
        }
        return serialNumber;
    }

    private static String getUdid() {
        String udid = null;
        try {
            Log.d(TAG, "vqasdk getUdid");
            Class<?> cls = Class.forName(BUILDEX);
            Method method = cls.getDeclaredMethod(GET_UDID_METHOD);
            // Passing the Class object as the receiver has no effect for a static method, and a
            // non-String return leaves udid null.
            Object invoke = method.invoke(cls);
            if (invoke instanceof String) {
                udid = (String)invoke;
            }
        } catch ( ClassNotFoundException| NoSuchMethodException | IllegalAccessException |
                InvocationTargetException| SecurityException e){
            Log.e(TAG, "vqasdk get uid failed.");
        }
        return udid;
    }

    public static String getUuid() {
        if (uuid == null) {
            // A UUID string is 36 characters with four hyphens, so removing them leaves 32 hex
            // characters.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return uuid;
    }
}
