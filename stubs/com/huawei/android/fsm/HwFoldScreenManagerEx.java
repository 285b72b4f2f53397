// Stand-in for the vendor framework extension's foldable-screen manager (vendor code): this device
// does not fold.
package com.huawei.android.fsm;

public final class HwFoldScreenManagerEx {
    private HwFoldScreenManagerEx() {
    }

    public static boolean isFoldable() {
        return false;
    }

    public static boolean isInwardFoldDevice() {
        return false;
    }

    /** 0: unknown state, as a device that does not fold reports. */
    public static int getFoldableState() {
        return 0;
    }

    /** 0: unknown display mode. */
    public static int getDisplayMode() {
        return 0;
    }
}
