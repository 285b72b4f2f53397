// Stand-in for the vendor framework extension's usage-statistics service (vendor code, which sends
// events to the vendor). Nothing is sent: report writes the event to the log (tag "HiViewEx").
package com.huawei.android.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class HiViewEx {
    private HiViewEx() {
    }

    public static HiEventEx byContent(int id, Context context, String content) {
        HiEventEx event = new HiEventEx(id).putAppInfo(context);
        event.mContent = content;
        return event;
    }

    public static HiEventEx byJson(int id, JSONObject json) {
        HiEventEx event = new HiEventEx(id);
        event.mContent = String.valueOf(json);
        return event;
    }

    public static void report(HiEventEx event) {
        Log.i("HiViewEx", event.mId + " " + event.mApp + " " + event.mContent);
    }
}
