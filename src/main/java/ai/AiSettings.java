package ai;

import android.content.Context;
import android.provider.Settings;

/**
 * Secure settings through which the screen reader tells the vendor AI components whether this
 * device supports the AI features (1 or 0) and which recognition mode the user chose.
 */
public final class AiSettings {
    public static final String KEY_DEVICE_SUPPORT = "screenreader_ai_device_support";

    public static final String KEY_RECOGNITION_MODE = "screenreader_ai_recognition_mode";

    private AiSettings() {
    }

    public static boolean putInt(Context context, String key, int value) {
        return Settings.Secure.putInt(context.getContentResolver(), key, value);
    }
}
