/*
 * Reads and writes one boolean in a named SharedPreferences file opened in private mode. It logs
 * instead of throwing when the context is null or the platform throws IllegalStateException, and a
 * failed read returns the caller's default.
 */
package telrozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SPUtils
 */
public class SharePreferenceUtils {
    private static final String TAG = "SharePreferenceUtils";

    /**
     * @param context  context
     * @param name     name
     * @param key      key
     * @param defValue defValue
     * @return value
     */
    public static boolean getSharedBoolean(final Context context, final String name,
                                           final String key, boolean defValue) {
        // The message advances with the checks: a null context logs this text, and otherwise the
        // IllegalStateException text is logged only if the read throws, because success returns
        // from inside the try.
        String excMessage = " getBoolean failed for null context";
        if (context != null) {
            excMessage = "getBoolean: IllegalStateException";
            try {
                SharedPreferences preferences = context.getSharedPreferences(
                        name, Context.MODE_PRIVATE);
                // A non-boolean value stored under the key makes getBoolean throw
                // ClassCastException, which this method does not catch.
                return preferences.getBoolean(key, defValue);
            } catch (IllegalStateException e) {
                // ignore
            }
        }
        Log.e(TAG, excMessage);
        return defValue;
    }


    /**
     * @param context context
     * @param name    name
     * @param key     key
     * @param value   value
     */
    public static void putSharedBoolean(final Context context, final String name,
                                        final String key, boolean value) {
        if (context == null) {
            Log.e(TAG, " putBoolean failed for null context");
            return;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    name, Context.MODE_PRIVATE);
            // apply makes the value visible to later reads in this process at once but writes it
            // to disk asynchronously.
            preferences.edit().putBoolean(key, value).apply();
        } catch (IllegalStateException e) {
            // The write is dropped and logged at info level only.
            Log.i(TAG, "IllegalStateException: User is locked when set boolean,"
                    + "file: " + name);
        }
    }

}
