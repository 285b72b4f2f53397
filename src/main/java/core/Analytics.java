package core;

import android.content.SharedPreferences;

/**
 * Usage statistics: gestures used and preferences changed.
 */
public interface Analytics extends SharedPreferences.OnSharedPreferenceChangeListener {
    void start();

    void stop();

    void onGesture(int gestureId);
}
