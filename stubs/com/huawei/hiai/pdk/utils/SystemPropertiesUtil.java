// Stand-in for the HiAI SDK's build-type checks (vendor code); reads the platform's build type.
package com.huawei.hiai.pdk.utils;

import android.os.Build;

public final class SystemPropertiesUtil {
    private SystemPropertiesUtil() {
    }

    /** True on a debuggable (non-user) build. */
    public static boolean isDebugOn() {
        return !"user".equals(Build.TYPE);
    }

    /** True on a test build. */
    public static boolean isBetaType() {
        return "userdebug".equals(Build.TYPE) || "eng".equals(Build.TYPE);
    }
}
