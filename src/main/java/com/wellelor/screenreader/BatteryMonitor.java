package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import speech.Speaker;

/**
 * Announces battery level and charger changes.
 */
public class BatteryMonitor extends BroadcastReceiver {
    private final Context context;
    private final Speaker speaker;
    private final TelephonyManager telephonyManager;

    public BatteryMonitor(Context context, Speaker speaker, TelephonyManager telephonyManager) {
        this.context = context;
        this.speaker = speaker;
        this.telephonyManager = telephonyManager;
    }

    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // PENDING(#12)
    }
}
