package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.wellelor.screenreader_huawei.R;

import speech.Speaker;
import tts.EventHandler;

/**
 * Announces a low battery (once when the level falls to 15 percent or below while not charging)
 * and the charger being plugged in or out; nothing is said during a call.
 */
public class BatteryMonitor extends BroadcastReceiver {
    private static final int LOW_LEVEL = 15;
    private final Context context;
    private final Speaker speaker;
    private final TelephonyManager telephonyManager;
    private int lastLevel = -1;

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
        String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            announce(this.context.getString(R.string.battery_charging_announcement));
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            announce(this.context.getString(R.string.battery_unplugged_announcement));
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale : -1;
            boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            // The first report (the sticky broadcast on registration) only sets the baseline.
            if (level >= 0 && level <= LOW_LEVEL && lastLevel > LOW_LEVEL && !plugged) {
                announce(this.context.getString(R.string.battery_low_template, level));
            }
            lastLevel = level;
        }
    }

    private void announce(String text) {
        if (!isInCall()) {
            speaker.speak(text, 0, 0, null, EventHandler.EMPTY_CALLBACK);
        }
    }

    private boolean isInCall() {
        try {
            return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            // Without the phone-state permission the call state is unknown; speak.
            return false;
        }
    }
}
