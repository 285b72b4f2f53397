/*
 * Reads a boolean extra from an Intent and turns failures into the caller's default. A null intent
 * or empty key returns def at once, and any exception while reading the extras is logged with the
 * key and exception class before def is returned.
 */
package telrozo.util;

import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;
import android.util.Log;

/**
 * A safe Intent
 */
public class SafeIntent {
    private static final String TAG = "SafeIntent";

    public static boolean getSafeBooleanExtra(Intent intent, final String key, boolean def) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return def;
        }
        try {
            return intent.getBooleanExtra(key, def);
        } catch (BadParcelableException badParcelableException) {
            Log.e(TAG, "getBooleanExtra key: " + key + badParcelableException.getClass());
        } catch (Exception exception) {
            Log.e(TAG, "getBooleanExtra key: " + key + exception.getClass());
        }
        // Reached only after one of the catches above.
        return def;
    }
}
