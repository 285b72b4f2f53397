package core;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.settings.PreferenceSettings;

/**
 * Watches the system settings the screen reader follows while it is connected: a change of the
 * system's speak-passwords setting is taken into the screen reader's own "speak_password"
 * preference (the service writes the preference back to the system setting).
 */
public class SettingsWatcher {
    private final Context context;
    private final ContentObserver observer;

    public SettingsWatcher(Context context) {
        this.context = context;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onSpeakPasswordChanged();
            }
        };
    }

    public void register() {
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD), false, observer);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void onSpeakPasswordChanged() {
        boolean speak = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0) != 0;
        if (PreferenceSettings.getSharedPreferences(context).getBoolean("speak_password", true) != speak) {
            PreferenceSettings.putBoolean(context, "speak_password", speak);
        }
    }
}
