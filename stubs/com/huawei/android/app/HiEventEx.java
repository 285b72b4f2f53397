// Stand-in for the vendor framework extension's usage-statistics event (vendor code); see HiViewEx.
package com.huawei.android.app;

import android.content.Context;

public class HiEventEx {
    final int mId;
    String mContent = "";
    String mApp = "";

    public HiEventEx(int id) {
        mId = id;
    }

    public HiEventEx putAppInfo(Context context) {
        mApp = context.getPackageName();
        return this;
    }
}
