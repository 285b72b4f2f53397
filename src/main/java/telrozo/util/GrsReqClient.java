/*
 * Lazily creates one shared client that holds a Context and uses the HMS GRS library to look up a
 * host URL for a fixed service name under the key "privacyconsumer". The app name and serving
 * country come from constants. Callers get the instance through getInstance and then call
 * fetchRequestUrl.
 */
package telrozo.util;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

/**
 * Grs request client.
 */
public class GrsReqClient {
    private static final String TAG = "GrsReqClient";
    private static final String APP_NAME = "hwScreenReader";
    private static final String SERVICE = "com.huawei.hwScreenReader.VQA";
    private static final String COUNTRY = "CN";
    public static volatile GrsReqClient instance;
    public Context context;

    public GrsReqClient(Context context) {
        if (context == null) {
            Log.e(TAG, "null context");
            return;
        }
        this.context = context;
        Log.d(TAG, "init grs");
    }

    /**
     * get GrsReqClient instance.
     *
     * @param context the current context
     * @return GrsReqClient single instance
     */
    public static GrsReqClient getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first call's context is kept, and
        // later arguments are ignored.
        if (instance == null) {
            synchronized (GrsReqClient.class) {
                if (instance == null) {
                    instance = new GrsReqClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * get the host.
     *
     * @return host url
     */
    public String fetchRequestUrl() {
        // A new GrsClient is built on every call; if the constructor received a null context, this
        // field is still null here.
        GrsClient grsClient = new GrsClient(context, buildGrsBaseInfo());
        String host = grsClient.synGetGrsUrl(SERVICE, "privacyconsumer");
        Log.i(TAG, "fetchRequestUrl grs host is: " + host);
        return host;
    }

    public final GrsBaseInfo buildGrsBaseInfo() {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        grsBaseInfo.setSerCountry(COUNTRY);
        return grsBaseInfo;
    }
}
