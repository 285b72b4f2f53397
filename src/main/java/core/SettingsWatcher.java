package core;

import android.content.Context;

/**
 * Watches system settings the screen reader follows while it is connected.
 */
public class SettingsWatcher {
    private final Context context;

    public SettingsWatcher(Context context) {
        this.context = context;
    }

    public void register() {
        // PENDING(#12)
    }

    public void unregister() {
        // PENDING(#12)
    }
}
