// Stand-in for the HiAI vision SDK's log wrapper (vendor code); hands on to android.util.Log.
package com.huawei.hiai.vision.visionkit.common;

import android.util.Log;

public final class CVLog {
    private CVLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
