/*
 * Holds one process-wide GRS client together with the base info it is built from, and wraps the
 * synchronous lookup, the asynchronous lookup and cache expiry. init must run before the other
 * calls, because each of them only logs an error while the client is null, returning an empty
 * string where a value is expected. Asynchronous results, success or failure, go through
 * provideUrl. provideUrl passes the URL, or null on failure, to the registered GrsInterface and
 * then expires the cache.
 */
package com.huawei.hiai.ocrcommon.grs;

import android.content.Context;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;

public class GrsSdkApi {
    private static final String APP_NAME = "hiai";
    private static final String TAG = GrsSdkApi.class.getSimpleName();
    private static GrsClient client;
    /**
     * Read and set only under LOCK, so concurrent init calls create at most one client.
     */
    private static boolean isInitFlag = false;
    private static final Object LOCK = new Object();
    private static GrsInterface sGrsInterface;
    /**
     * Starts with APP_NAME as its app name; setAppName can replace it later.
     */
    private static volatile GrsBaseInfo sGrsBaseInfo = new GrsBaseInfo();

    static {
        sGrsBaseInfo.setAppName(APP_NAME);
    }

    private GrsSdkApi() {
    }

    public static void grsClear() {
        if (client == null) {
            ArTranslateLog.error(TAG, "client is null when call grsClear");
        } else {
            client.forceExpire();
        }
    }

    public static String grsGetUrl(String country, String appName) {
        if (client == null) {
            ArTranslateLog.error(TAG, "client is null when call grsGetUrl");
            return "";
        }
        return client.synGetGrsUrl(country, appName);
    }

    public static void grsQryUrl(String country, String appName) {
        if (client == null) {
            ArTranslateLog.error(TAG, "client is null when call grsQryUrl");
        } else {
            client.ayncGetGrsUrl(country, appName, new IQueryUrlCallBack() {
                public void onCallBackSuccess(String aipUrl) {
                    GrsSdkApi.provideUrl(aipUrl);
                }

                public void onCallBackFail(int errCode) {
                    ArTranslateLog.error(GrsSdkApi.TAG, "onCallBackFail, retcode is " + errCode);
                    GrsSdkApi.provideUrl(null);
                }
            });
        }
    }

    /**
     * Only the first call, with whatever context it passes, creates the client; later calls return
     * without changing anything, even when they pass another context.
     */
    public static void init(Context context) {
        ArTranslateLog.info(TAG, "init");
        synchronized (LOCK) {
            if (!isInitFlag) {
                if (client == null) {
                    client = new GrsClient(context, sGrsBaseInfo);
                }
                isInitFlag = true;
            }
        }
    }

    /**
     * Runs for both the success and the failure callback of grsQryUrl, and the cache is expired
     * after the callback in both cases.
     */
    public static void provideUrl(String aipUrl) {
        sGrsInterface.onGrsResult(aipUrl);
        grsClear();
    }

    public static void setGrsInterface(GrsInterface grsResultObj) {
        sGrsInterface = grsResultObj;
    }

    public static void setAppName(String appName) {
        if (sGrsBaseInfo != null) {
            sGrsBaseInfo.setAppName(appName);
        }
    }
}
