/*
 * Answers support queries from other apps through ContentProvider.call: both recognized method
 * names lead to checkIsSupport, whose boolean is returned in a Bundle under IS_SUPPORT.
 * checkIsSupport first passes a device property gate and CommonUtils.isSupportAiAccessibility. It
 * then returns true early if the image description or OCR switch is on; otherwise it asks the
 * HiAiControl vision service whether OCR, face detection and the image caption base are usable.
 * Each full check stores its answer in a secure setting, and that stored value is read back when
 * the service cannot be connected. The table operations hold no data: query, getType and insert
 * return null, and delete and update return 0.
 */
package com.huawei.accessibility.telrozo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.accessibility.ailib.hiai.HiAiControl;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;
import com.huawei.android.os.SystemPropertiesEx;

import telrozo.util.CommonUtils;

public class LanbeTorProvider extends ContentProvider {
    public static final String TAG = "LanbeTorProvider";
    public static final String METHOD_CHECK_MENU_IS_SUPPORT_TO_SHOW =
            "checkMenuIsSupportToShow";
    public static final String METHOD_CHECK_RES_IS_SUPPORT_TO_SEARCH =
            "checkResIsSupportToSearch";
    public static final String KEY_IS_SUPPORT = "IS_SUPPORT";
    public static final int STATUS_NOT_SUPPORTED = 0;
    public static final int STATUS_SUPPORTED = 1;
    /**
     * Also the default when the setting was never written; the only reader here compares against
     * STATUS_SUPPORTED, so it counts as unsupported.
     */
    public static final int STATUS_UNKNOWN = -1;
    // 设置中缓存的是否支持结果
    public static final String SETTINGS_KEY_IS_SUPPORT = "save_isSupport_key";

    /**
     * Returns the cached value: 1 or 0, or STATUS_UNKNOWN (-1) when the context is null or the key
     * is absent.
     */
    public final int getAccessibilityIsSupport(Context context) {
        if (context == null) {
            Log.e(TAG, "getAccessibilityIsSupport..valid param");
            return STATUS_UNKNOWN;
        }

        return Settings.Secure.getInt(context.getContentResolver(), SETTINGS_KEY_IS_SUPPORT,
                STATUS_UNKNOWN);
    }

    /**
     * Stores 1 for true and 0 for false, so STATUS_UNKNOWN is never written here.
     */
    public final void putAccessibilityIsSupport(Context context, boolean isSupport) {
        if (context == null) {
            Log.e(TAG, "putAccessibilityIsSupportToSettings..valid param");
            return;
        }

        Settings.Secure.putInt(context.getContentResolver(), SETTINGS_KEY_IS_SUPPORT,
                isSupport ? STATUS_SUPPORTED : STATUS_NOT_SUPPORTED);
    }

    public final boolean checkIsSupport() {
        Log.i(TAG, "checkIsSupport");
        boolean isHwOptbSupported = isHwOptbSupported();
        // If either gate fails, the method returns false without touching the service or the
        // cache.
        if (!isHwOptbSupported || !CommonUtils.isSupportAiAccessibility()) {
            return false;
        }

        boolean isImageCaptionSwitchOn = CommonUtils
                .isSettingEnabled(getContext(), "accessibility_image_description_enabled",
                        1, 0);
        boolean isOcrSwitchOn = CommonUtils
                .isSettingEnabled(getContext(), "accessibility_ocr_enabled",
                        1, 0);
        // This early true skips the service check and leaves the cached setting unchanged.
        if (isImageCaptionSwitchOn || isOcrSwitchOn) {
            Log.i(TAG, "checkMenuIsSupportToShow..isSupport:true; isImageCaptionSwitchOn:"
                    + isImageCaptionSwitchOn + ";isOcrSwitchOn:" + isOcrSwitchOn);
            return true;
        }

        HiAiControl hiAiControl = HiAiControl.getInstance(getContext());

        // When not connected, initVisionBase is started with a null callback and
        // waitServiceConnect is called, and then the connection is tested again.
        if (!hiAiControl.isServiceConnected()) {
            Log.i(TAG, "checkMenuIsSupportToShow -> service not connect, init vision base.");
            hiAiControl.initVisionBase(null);
            hiAiControl.waitServiceConnect();
            if (!hiAiControl.isServiceConnected()) {
                Log.e(TAG, "checkMenuIsSupportToShow -> service not connected.");
                // Falls back to the last stored result: a stored 1 gives true, while a 0 or a
                // never-stored -1 gives false.
                int isSupport = getAccessibilityIsSupport(getContext());
                Log.i(TAG, "checkMenuIsSupportToShow..isSupport:" + (isSupport == STATUS_SUPPORTED));
                return isSupport == STATUS_SUPPORTED;
            }
        }
        boolean isOcrDetectSupport = OcrDetectProcessor.getInstance(getContext()).updateOcrDetect();
        boolean isFaceDetectSupport = FaceDetectProcessor.getInstance(getContext())
                .updateFaceDetect();
        ImageCaptionProcessor captionProcessor = ImageCaptionProcessor.getInstance(getContext());
        boolean isOldBaseNotSupported = captionProcessor.isOldBaseNotSupportingIc();
        // All three must hold; for example, OCR true, face true and old base true gives false.
        boolean isSupport =
                isOcrDetectSupport && isFaceDetectSupport && !isOldBaseNotSupported;
        Log.i(TAG, "checkMenuIsSupportToShow..isSupport:" + isSupport
                + ";isOcrDetectSupport = " + isOcrDetectSupport
                + ",isFaceDetectSupport = " + isFaceDetectSupport
                + ",isOldBase = " + isOldBaseNotSupported);
        // Only this path writes the cache, so the fallback above reflects the last time the
        // service answered.
        putAccessibilityIsSupport(getContext(), isSupport);
        return isSupport;
    }

    /**
     * arg is ignored here; it only matters in call, where an empty value stops the lookup.
     */
    public final boolean checkMenuIsSupportToShow(String arg) {
        return checkIsSupport();
    }

    public final boolean isHwOptbSupported() {
        // True only when ro.config.hw_optb reads exactly "156"; an unset property defaults to "0"
        // and fails.
        return "156".equals(SystemPropertiesEx.get("ro.config.hw_optb", "0"));
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public final boolean checkResIsSupportToSearch(String arg) {
        return checkIsSupport();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.i(TAG, "call method = " + method + " ; arg = " + arg + " ; extras = " + extras);
        Bundle result = null;
        // A null or empty arg returns null for every method, even a recognized one.
        if (TextUtils.isEmpty(arg)) {
            return result;
        }

        // The two names differ, so at most one branch runs; an unknown method leaves the result
        // null.
        if (METHOD_CHECK_MENU_IS_SUPPORT_TO_SHOW.equals(method)) {
            result = new Bundle();
            result.putBoolean(KEY_IS_SUPPORT, checkMenuIsSupportToShow(arg));
        }

        if (METHOD_CHECK_RES_IS_SUPPORT_TO_SEARCH.equals(method)) {
            result = new Bundle();
            result.putBoolean(KEY_IS_SUPPORT, checkResIsSupportToSearch(arg));
        }

        return result;
    }
}
