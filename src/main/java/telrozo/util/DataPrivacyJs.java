/*
 * Connects a WebView page's JavaScript to one fixed data-privacy activity in the system-manager
 * package. The static check asks the package manager whether that component resolves. needDisplay
 * combines that check with PrivacyUtils.isOobeState, so the page shows its data-notice controls
 * only where the activity exists and device setup has finished. agreementCheckMore launches the
 * activity. Both bridge methods read the context passed to the constructor.
 */
package telrozo.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * interact with JavaScript for data privacy center
 */
public class DataPrivacyJs {
    private static final String TAG = "HwPrivacyJs";
    /**
     * Stays null if the constructor gets null; needDisplay then returns false and
     * agreementCheckMore only logs.
     */
    public Context context = null;

    public DataPrivacyJs(Context context) {
        this.context = context;
    }

    public static boolean isDataPrivacyCenterExists(Context context) {
        if (context == null) {
            Log.w(TAG, "isDataPrivacyCenterExists, context is null");
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.dataprivacycenter.MainActivity");
        // Flag 0 asks for no extra match flags; a null result means nothing installed has that
        // component name, so the method returns false.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * 跳转到数据隐私中心
     */
    @JavascriptInterface
    public void agreementCheckMore() {
        if (context == null) {
            Log.e(TAG, "agreementCheckMore context is null");
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.dataprivacycenter.MainActivity"));
            // The ActivityNotFoundException catch keeps a missing activity from throwing back into
            // the JavaScript call; it is only logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "agreementCheckMore: error");
        }
    }

    /**
     * 判断H5页面是否需要显示数据告知的相关控件 用于解决oobe场景下无数据隐私功能
     *
     * @return 如果当前情况需要显示,则返回true,否则返回false
     */
    @JavascriptInterface
    public boolean needDisplay() {
        boolean isDataPrivacyCenterExists = isDataPrivacyCenterExists(context);
        boolean isOobeState = PrivacyUtils.isOobeState(context);
        // For example, if the activity exists but the device is still in setup, isOobeState is
        // true and the result is false.
        return isDataPrivacyCenterExists && !isOobeState;
    }
}
