package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records usage statistics of the service.
 */
public class AnalyticsImpl implements Analytics {
    private final Context context;

    public AnalyticsImpl(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // PENDING(#12)
    }

    @Override
    public void stop() {
        // PENDING(#12)
    }

    @Override
    public void onGesture(int gestureId) {
        // PENDING(#12)
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // PENDING(#12)
    }
}
