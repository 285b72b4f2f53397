// Stand-in for the HiAI SDK's product-type check (vendor code): a TV ("home vision") is a device
// whose build characteristics name "tv".
package com.huawei.hiai.pdk.utils;

import android.os.SystemProperties;

public final class ProductTypeUtil {
    private ProductTypeUtil() {
    }

    public static boolean isHomeVision() {
        return SystemProperties.get("ro.build.characteristics", "").contains("tv");
    }
}
