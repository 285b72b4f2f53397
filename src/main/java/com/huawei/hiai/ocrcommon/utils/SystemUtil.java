/*
 * Collects device, system, locale, time and app facts as strings, each from a static method with
 * no shared state. Most read standard Android or Java sources directly. Two depend on optional
 * platform classes looked up by reflection and fall back to standard values when those are absent
 * or empty. getDeviceId tries getUdId, then the hardware serial. getRomVersion tries a reflected
 * DISPLAY field, then Build.DISPLAY.
 */
package com.huawei.hiai.ocrcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 系统api方法类
 */

public class SystemUtil {
    private static final String TAG = SystemUtil.class.getSimpleName();

    /**
     * get device uid
     */
    private static final String BUILDEX = "com.huawei.android.os.BuildEx";

    /**
     * Name of the no-argument static method that getUdId looks up on the BUILDEX class.
     */
    private static final String GET_UDID_METHOD = "getUDID";

    /**
     * Build.VERSION_CODES.O
     */
    private static final int BUILD_VERSION_CODES = 26;

    /**
     * Returned in place of a value that cannot be read, by getAppVersionName, getbuildExValue and
     * getCurrency.
     */
    private static final String EMPTY_STRING = "";

    /**
     * SystemUtil的构造函数
     */
    private SystemUtil() {
    }

    /**
     * 获取当前时间戳，13位
     *
     * @return String
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取操作系统类型
     *
     * @return String
     */
    public static String getOsType() {
        return "android";
    }

    /**
     * 获取 设备品牌
     *
     * @return String
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取 系统类型
     *
     * @return String
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取 emui版本
     *
     * @return String
     */
    public static String getEmuiVersion() {
        // A fixed value, not read from the device.
        return "11.0";
    }

    /**
     * 获取 系统版本号
     *
     * @return String
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取 语言
     *
     * @return String
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * 获取 时间zoon
     *
     * @return String
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // Passing false gives the standard-time name even while daylight saving is in effect.
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取 系统默认的语言
     *
     * @return String
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取 系统可用的语言
     *
     * @return Locale[]
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取 设备标识
     *
     * @return String
     */
    public static String getDeviceId() {
        // A null or empty UDID falls back to the serial number, which can itself be null when
        // reading it is refused.
        String udid = getUdId();
        if (TextUtils.isEmpty(udid)) {
            return getSerialNumber();
        }
        return udid;
    }

    /**
     * 获取 当前版本号
     *
     * @return String
     */
    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flag 0 asks for no extra package details. If the package is not found, pi stays null
            // and an empty string is returned below.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            ArTranslateLog.error(TAG, ex.getMessage());
        }
        String versionName = pi != null ? pi.versionName : EMPTY_STRING;
        // Maps a null versionName, as well as a missing package, to an empty string.
        return TextUtils.isEmpty(versionName) ? "" : versionName;
    }

    /**
     * 获取 当前包名
     *
     * @return String
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            ArTranslateLog.error(TAG, "context is null");
            return "";
        }
        return context.getPackageName();
    }

    /**
     * get UDID
     *
     * @return String
     */
    public static String getUdId() {
        Object obj;
        String uid = null;
        try {
            Class<?> clazz = Class.forName(BUILDEX);
            Method method = clazz.getDeclaredMethod(GET_UDID_METHOD);
            // The class object is passed as the receiver, which Method.invoke ignores for a static
            // method. A non-String result, or any reflection failure caught below, leaves the
            // result null.
            obj = method.invoke(clazz);
            if (obj instanceof String) {
                uid = (String) obj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException |
                SecurityException ex) {
            ArTranslateLog.error(TAG, "get uid failed.");
        }
        return uid;
    }

    /**
     * get serial number
     *
     * @return serial number
     */
    public static String getSerialNumber() {
        String serial = null;
        try {
            // Build.getSerial throws SecurityException when the caller lacks the required
            // permission. That case is logged and null is returned.
            serial = Build.getSerial();
        } catch (SecurityException ex) {
            ArTranslateLog.error(TAG, "getSerialNumber failed. ");
        }
        return serial;
    }

    /**
     * java类获取时间的方法
     *
     * @return String
     */
    public static String getTime() {
        // A new formatter is built on each call, so no formatter state is shared between threads.
        // The English locale keeps the digits ASCII, and the time is local and 24-hour.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String getCountryCode() {
        // Takes the first of the user's preferred locales. A locale with no region gives an empty
        // country string.
        Locale locale = LocaleList.getDefault().get(0);
        if (locale != null) {
            return locale.getCountry();
        }
        return "";
    }

    /**
     * 获取 ROM版本
     */
    public static String getRomVersion() {
        String romVersion = getbuildExValue();
        // Falls back to Build.DISPLAY when the reflected value is empty, because the class or
        // field is missing or a read failed, or when it is the literal "unknown".
        if (TextUtils.isEmpty(getbuildExValue()) || "unknown".equals(romVersion)) {
            ArTranslateLog.info(TAG, "getRomVersion by old interface");
            romVersion = Build.DISPLAY;
        }
        return romVersion;
    }

    private static String getbuildExValue() {
        try {
            Class<?> siClass = Class.forName("com.huawei.system.BuildEx");
            Field field = siClass.getDeclaredField("DISPLAY");
            // setAccessible allows reading a non-public field, and get(null) reads it as a static
            // field.
            field.setAccessible(true);
            return String.valueOf(field.get(null));
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
            ArTranslateLog.error(TAG, "getBuildExValue exception: " + e.getMessage());
        } catch (Exception e) {
            ArTranslateLog.error(TAG, "getBuildExValue exception: " + e.getMessage());
        }
        return EMPTY_STRING;
    }

    public static String getCurrency() {
        Locale locale = LocaleList.getDefault().get(0);
        Currency currency = null;
        if (locale != null) {
            try {
                // Throws IllegalArgumentException for a locale whose country is not a supported
                // ISO 3166 code, such as one with no region. That case is logged and leads to an
                // empty result.
                currency = Currency.getInstance(locale);
            } catch (IllegalArgumentException e) {
                ArTranslateLog.error(TAG, e.getMessage());
            }
        }
        // Currency.getInstance may return null for a country with no currency, which also gives
        // the empty string.
        if (currency != null && currency.getCurrencyCode() != null) {
            return currency.getCurrencyCode();
        } else {
            return EMPTY_STRING;
        }
    }
}
