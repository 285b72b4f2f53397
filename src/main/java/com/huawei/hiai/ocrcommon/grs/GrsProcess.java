/*
 * Resolves a service URL through GrsSdkApi, either synchronously by returning it or asynchronously
 * by handing it to a registered callback. Both lookup paths initialise the shared client first.
 * The synchronous path forces the cached entry to expire and retries once when the first lookup
 * comes back empty, then logs which region the URL names. Register a GrsInterface with
 * regGrsResultCallBack before calling grsAsynProcess, because the asynchronous result is delivered
 * only through that callback.
 */
package com.huawei.hiai.ocrcommon.grs;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;

public class GrsProcess {
    private static final String AREA_AFILA = "dra";
    private static final String AREA_CHINA = "drcn";
    private static final String AREA_EUROPE = "dre";
    private static final String AREA_TEST = "test";
    private static final String TAG = "GrsProcess";

    public static void grsAsynProcess(Context context, String country, String appName) {
        ArTranslateLog.info(TAG, "grsAsynProcess");
        GrsSdkApi.init(context);
        GrsSdkApi.grsQryUrl(country, appName);
    }

    /**
     * Stores the client app name on the static base info in GrsSdkApi, so it stays in place for
     * later lookups as well as this one.
     */
    public static String grsSynProcess(Context context, String country, String appName, String clientAppName) {
        ArTranslateLog.info(TAG, "grsSynProcess by appName");
        GrsSdkApi.setAppName(clientAppName);
        return grsSynProcess(context, country, appName);
    }

    /**
     * Checks substrings in a fixed order, so a URL containing both the Europe and China markers is
     * logged as Europe, and a non-empty URL matching none of them logs nothing.
     */
    private static void printUrlInfo(String aipUrl) {
        if (TextUtils.isEmpty(aipUrl)) {
            ArTranslateLog.error(TAG, "grs url invalid!");
        } else if (aipUrl.contains(AREA_EUROPE)) {
            ArTranslateLog.info(TAG, "grs url is in Europe!");
        } else if (aipUrl.contains(AREA_AFILA)) {
            ArTranslateLog.info(TAG, "grs url is in AFILA");
        } else if (aipUrl.contains(AREA_CHINA)) {
            ArTranslateLog.info(TAG, "grs url is in China");
        } else if (aipUrl.contains(AREA_TEST)) {
            ArTranslateLog.info(TAG, "grs url is in test area!");
        }
    }

    public static String grsSynProcess(Context context, String country, String appName) {
        ArTranslateLog.info(TAG, "grsSynProcess");
        // A null context gives an empty string, the same value GrsSdkApi returns when no client
        // exists.
        if (context == null) {
            ArTranslateLog.info(TAG, "grs failed context is null");
            return "";
        }
        GrsSdkApi.init(context);
        String aipUrl = GrsSdkApi.grsGetUrl(country, appName);
        // On an empty result the cache is expired and the lookup is repeated once; the second
        // result is returned even if it is still empty. init does nothing once the client exists,
        // so calling it again is harmless.
        if (TextUtils.isEmpty(aipUrl)) {
            ArTranslateLog.error(TAG, "grs url invalid!, begin to forceExpire");
            GrsSdkApi.init(context);
            GrsSdkApi.grsClear();
            aipUrl = GrsSdkApi.grsGetUrl(country, appName);
        }
        printUrlInfo(aipUrl);
        ArTranslateLog.info(TAG, "grsSynProcess ok");
        return aipUrl;
    }

    private GrsProcess() {
    }

    public static void regGrsResultCallBack(GrsInterface callback) {
        GrsSdkApi.setGrsInterface(callback);
    }

    public static void unRegGrsResultCallBack() {
        GrsSdkApi.setGrsInterface(null);
    }
}
