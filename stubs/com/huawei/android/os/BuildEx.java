// Stand-in for the vendor framework extension's build information (vendor code). This machine has
// no vendor framework, so its API level is 0.
package com.huawei.android.os;

public final class BuildEx {
    private BuildEx() {
    }

    public static final class VERSION {
        public static final int EMUI_SDK_INT = 0;

        private VERSION() {
        }
    }
}
