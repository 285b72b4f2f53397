/*
 * Decides whether the installed vision plugin is new enough and, if it is, gives the engine a
 * callback binder. clientBinder first requires an SDK level of at least 25. It then reads the
 * plugin's version code through getPluginVersionCode, which finds the named split of the fixed
 * package via getApplicationInfo and returns its code, or 0 if there is none. The code must clear
 * the minimum for the region and must lie outside that region's excluded band before
 * setClientBinder is called.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.os.BuildEx;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.common.PlatformUtil;

/**
 * Checks the HiAI plugin version and registers the client binder on the vision engine.
 */
public class PackageUtil {
    private static final int EMUI_11_0 = 25;
    private static final String HIAI_PACKAGE_NAME = "com.huawei.hiai";
    private static final int HMOS_VERSION_3_0 = 1000031000;
    private static final int HMOS_VERSION_MAX_2_0 = 1000033999;
    private static final int HMOS_VERSION_MAX_OVERSEA_2_0 = 2000033999;
    private static final int HMOS_VERSION_MIN_2_0 = 1000033000;
    private static final int HMOS_VERSION_MIN_OVERSEA_2_0 = 2000033000;
    private static final int HMOS_VERSION_OVERSEA_3_0 = 2000031000;
    private static final String TAG = "PackageUtil";

    public static void clientBinder(Context context, IHiAIVisionEngine hiaiVisionEngineIml, String platformName) throws RemoteException {
        // Below level 25 nothing is registered and the plugin version is never read.
        if (BuildEx.VERSION.EMUI_SDK_INT < 25) {
            HiAILog.d(TAG, "PackageUtil china clientBinder failed due to EMUI <= 10.x");
            return;
        }
        int pluginVersionCode = getPluginVersionCode(context, platformName);
        HiAILog.d(TAG, "PackageUtil china pluginVersionCode - " + pluginVersionCode);
        // Each region has a floor and an excluded band. Domestic example: 1000032500 clears
        // 1000031000 and lies outside 1000033000..1000033999, so it registers, while 1000033500
        // falls inside the band and is refused. A lookup result of 0 always fails the floor.
        if (!PlatformUtil.isOversea()) {
            if (pluginVersionCode < HMOS_VERSION_3_0) {
                HiAILog.d(TAG, "PackageUtil china clientBinder failed due to EMUI china <= 3.x");
                return;
            } else if (pluginVersionCode >= HMOS_VERSION_MIN_2_0 && pluginVersionCode <= HMOS_VERSION_MAX_2_0) {
                HiAILog.d(TAG, "PackageUtil china clientBinder failed due to EMUI china <= 3.x");
                return;
            }
        } else if (pluginVersionCode < HMOS_VERSION_OVERSEA_3_0) {
            HiAILog.d(TAG, "PackageUtil china clientBinder failed due to EMUI oversea <= 3.x");
            return;
        } else if (pluginVersionCode >= HMOS_VERSION_MIN_OVERSEA_2_0 && pluginVersionCode <= HMOS_VERSION_MAX_OVERSEA_2_0) {
            HiAILog.d(TAG, "PackageUtil china clientBinder failed due to EMUI oversea <= 3.x");
            return;
        }
        // The registered callback only logs each event and ignores the code it receives.
        hiaiVisionEngineIml.setClientBinder(new IHiAiAppLayer.Stub() {
            @Override // com.huawei.hiai.vision.common.IHiAiAppLayer
            public void onEvent(int code) {
                HiAILog.e(PackageUtil.TAG, "PackageUtil china IHiAiAppLayer onEvent");
            }
        });
    }

    /**
     * Returns null when the package is not installed, which the caller turns into version 0.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName, int flag) {
        HiAILog.d(TAG, "PackageUtil china getApplicationInfo");
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, flag);
            return applicationInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return applicationInfo;
        }
    }

    /**
     * splitName must be non-null because equals is called on it. Returns 0 for a null context, a
     * missing package, no splits or no matching split.
     */
    public static int getPluginVersionCode(Context packageContext, String splitName) {
        HiAILog.i(TAG, "PackageUtil china getPluginVersionCode");
        if (packageContext == null) {
            HiAILog.e(TAG, "PackageUtil china getPluginVersionCode context null");
            return 0;
        }
        ApplicationInfo applicationInfo = getApplicationInfo(packageContext, HIAI_PACKAGE_NAME, 0);
        if (applicationInfo == null) {
            HiAILog.e(TAG, "PackageUtil china getPluginVersionCode applicationInfo null");
            return 0;
        } else if (applicationInfo.splitNames == null) {
            HiAILog.e(TAG, "PackageUtil china getPluginVersionCode splitNames null");
            return 0;
        } else {
            // The version codes come as an array parallel to splitNames, so index i of one
            // describes the split at index i of the other; the first matching name wins.
            int[] splitVersionCodes = ApplicationInfoEx.getSplitVersionCodes(applicationInfo);
            for (int i = 0; i < applicationInfo.splitNames.length; i++) {
                HiAILog.d(TAG, "PackageUtil china plugin: " + applicationInfo.splitNames[i] + " version: " + splitVersionCodes[i]);
                if (splitName.equals(applicationInfo.splitNames[i])) {
                    return splitVersionCodes[i];
                }
            }
            return 0;
        }
    }
}
