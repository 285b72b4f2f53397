/*
 * Holds service URLs in a lazily created singleton. init stores a context and reads a fallback
 * domain from string resources. getUrl asks GrsReqClient for a URL and falls back to that domain
 * when the answer is null or empty, and the two page getters append fixed paths to the result.
 * init is expected before getUrl, since until then context is null and domain is "".
 */
package telrozo.util;

import android.content.Context;
import android.util.Log;

import com.huawei.accessibility.ailib.R;

/**
 * UrlConfig
 */
public class UrlConfig {
    private static final String TAG = "UrlConfig";

    /**
     * Static, so it is shared across instances and set by init.
     */
    public static String domain = "";

    public static volatile UrlConfig instance = null;

    public Context context = null;

    /**
     * UrlConfig
     */
    public static UrlConfig getInstance() {
        // Double-checked locking: the volatile field makes other threads see a fully constructed
        // instance, and the second check inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (UrlConfig.class) {
                if (instance == null) {
                    instance = new UrlConfig();
                }
            }
        }
        return instance;
    }

    /**
     * get remote service url
     *
     */
    public String getUrl() {
        String url = GrsReqClient.getInstance(context).fetchRequestUrl();
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "get url from grs failed");
            // The page getters append paths with no leading slash, so the value returned here,
            // from either source, must end with one.
            url = domain;
        }
        return url;
    }

    /**
     * init domain from xml file
     * @param context Context
     */
    public void init(Context context) {
        if(context == null) {
            Log.e(TAG, "init url values failed.");
            return;
        }
        // Stored as given and kept for the singleton's lifetime; every getUrl call passes it to
        // GrsReqClient.
        this.context = context;
        domain = context.getResources().getString(R.string.telrozo_domain);
    }

    /**
     * get PrivacyStatementUrl
     *
     */
    public String getPrivacyStatementUrl() {
        // Appends a fixed relative path that ends in privacy-statement.htm to whichever base
        // getUrl returned.
        return getUrl() + "terms/scope/huawei/screenreader/" + "privacy-statement.htm";
    }

    /**
     * get TermsUrl
     *
     */
    public String getTermsUrl() {
        // Same base as getPrivacyStatementUrl, with the path ending in terms.htm.
        return getUrl() + "terms/scope/huawei/screenreader/" + "terms.htm";
    }
}
