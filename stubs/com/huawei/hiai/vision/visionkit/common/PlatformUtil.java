// Stand-in for the HiAI vision SDK's region check (vendor code): outside China unless the device's
// region property says China ("156"), as the app's own ShipmentUtil reads it.
package com.huawei.hiai.vision.visionkit.common;

import android.os.SystemProperties;

public final class PlatformUtil {
    private PlatformUtil() {
    }

    public static boolean isOversea() {
        return !"156".equals(SystemProperties.get("ro.config.hw_optb", "0"));
    }
}
