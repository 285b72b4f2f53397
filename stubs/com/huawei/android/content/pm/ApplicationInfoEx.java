// Stand-in for the vendor framework extension's ApplicationInfo accessors (vendor code). The
// platform's ApplicationInfo keeps no split version codes, so each split's is 0 (unknown).
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

public final class ApplicationInfoEx {
    private ApplicationInfoEx() {
    }

    public static int[] getSplitVersionCodes(ApplicationInfo info) {
        return new int[info.splitNames == null ? 0 : info.splitNames.length];
    }
}
