/*
 * Adds a fixed module prefix to every log tag and forwards the message to android.util.Log. Debug
 * output is enabled once, at class load, and only when system properties report both debug mode
 * and a beta build. When it is disabled the debug methods skip logging and return -1, while error,
 * info and warning always log.
 */
package com.huawei.hiai.ocrcommon.logs;

import android.util.Log;

import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;

public class ArTranslateLog {
    /**
     * With tag "GrsSdkApi" the logged tag becomes "HwARTranslateEngine_GrsSdkApi".
     */
    private static final String MODEL_TAG = "HwARTranslateEngine_";
    private static final int LOG_ERROR = -1;
    /**
     * Read only by the debug methods and fixed once the static initializer has run.
     */
    private static boolean sCanDLogPrint = false;

    private ArTranslateLog() {
    }

    static {
        boolean debugOn = SystemPropertiesUtil.isDebugOn();
        if (debugOn) {
            boolean isBetaType = SystemPropertiesUtil.isBetaType();
            boolean isDebugOpen = debugOn;
            if (isDebugOpen && isBetaType) {
                sCanDLogPrint = true;
            }
        }
    }

    public static int debug(String tag, String msg) {
        return sCanDLogPrint ? Log.d(MODEL_TAG + tag, msg) : LOG_ERROR;
    }

    public static int error(String tag, String msg) {
        return Log.e(MODEL_TAG + tag, msg);
    }

    public static int info(String tag, String msg) {
        return Log.i(MODEL_TAG + tag, msg);
    }

    public static int warning(String tag, String msg) {
        return Log.w(MODEL_TAG + tag, msg);
    }

    public static int debug(String tag, String msg, Throwable exception) {
        return sCanDLogPrint ? Log.d(MODEL_TAG + tag, msg, exception) : LOG_ERROR;
    }

    public static int error(String tag, String msg, Throwable exception) {
        return Log.e(MODEL_TAG + tag, msg, exception);
    }

    public static int info(String tag, String msg, Throwable exception) {
        return Log.i(MODEL_TAG + tag, msg, exception);
    }
}
