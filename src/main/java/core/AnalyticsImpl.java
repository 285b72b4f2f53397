package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records usage statistics of the service while started: how often each gesture was used and
 * each preference changed, as counters "gesture_<id>" and "pref_<key>" in the preferences file
 * "analytics".
 */
public class AnalyticsImpl implements Analytics {
    private final SharedPreferences store;
    private boolean started;

    public AnalyticsImpl(Context context) {
        this.store = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void onGesture(int gestureId) {
        count("gesture_" + gestureId);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key != null) {
            count("pref_" + key);
        }
    }

    private void count(String name) {
        if (started) {
            store.edit().putInt(name, store.getInt(name, 0) + 1).apply();
        }
    }
}
