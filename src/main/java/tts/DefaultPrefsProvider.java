/*
 * Preference reads and writes go through the device-protected storage context from
 * StorageContextHelper, both for the default file and for named files. The typed getters take
 * resource ids for the key and the default, resolve both through Resources, and hand them to the
 * ByKey methods, which do the SharedPreferences call. Several methods are plain aliases that
 * delegate to another with the same result. The numeric getters parse the stored text and, when it
 * is unreadable, parse the default text instead.
 */
package tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.settings.StorageContextHelper;

/**
 * The app's preference files, kept in device-protected storage so they can be read before the
 * user unlocks, and typed reads whose keys and defaults are resources.
 */
public final class DefaultPrefsProvider {

    private DefaultPrefsProvider() {
    }

    /** The default preferences (the app's own file). */
    public static SharedPreferences getPreferences(Context context) {
        // The context is wrapped first, so the default file is looked up in that storage and not
        // in the caller's own context.
        return PreferenceManager.getDefaultSharedPreferences(
                StorageContextHelper.getDeviceStorageContext(context));
    }

    /**
     * An alias of getPreferences that returns the same default file.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return getPreferences(context);
    }

    /** A named preference file. */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return StorageContextHelper.getDeviceStorageContext(context)
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context, String name) {
        return getSharedPreferences(context, name);
    }

    /** Writes the settings screen's defaults into boyhood_setting for keys never set. */
    public static void setDefaultValues(Context context) {
        // With readAgain false, PreferenceManager applies the defaults only on its first run and
        // never overwrites a value already stored, so calling this on every start is harmless.
        PreferenceManager.setDefaultValues(StorageContextHelper.getDeviceStorageContext(context),
                "boyhood_setting", Context.MODE_PRIVATE, R.xml.screenreader_settings, false);
    }

    public static boolean getBoolean(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        // The key and the default are both resolved from resources on each call.
        return getBooleanByKey(prefs, res, res.getString(keyResId), res.getBoolean(defaultResId));
    }

    public static boolean getBooleanPref(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        return getBoolean(prefs, res, keyResId, defaultResId);
    }

    public static boolean getBooleanByKey(SharedPreferences prefs, Resources res, String key,
            boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** A string preference; a default resource id of 0 gives null. */
    public static String getString(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        // Example: a default id of 0 makes an unset key return null, while a set key returns its
        // stored text.
        return getStringByKey(prefs, res, res.getString(keyResId),
                defaultResId == 0 ? null : res.getString(defaultResId));
    }

    public static String getStringPref(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        return getString(prefs, res, keyResId, defaultResId);
    }

    public static String getStringByKey(SharedPreferences prefs, Resources res, String key,
            String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** A number kept as the text of a list preference; an unreadable value gives the default. */
    public static float getFloat(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        // The default text is resolved before the try, so a bad default id fails here and never
        // reaches the fallback.
        String defaultValue = res.getString(defaultResId);
        try {
            // Example: a stored "1.5" gives 1.5f, and a stored "fast" throws, so the default text
            // is parsed instead. An unset key already yields the default text from getString.
            return Float.parseFloat(getString(prefs, res, keyResId, defaultResId));
        } catch (NumberFormatException e) {
            return Float.parseFloat(defaultValue);
        }
    }

    public static int getInt(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        String defaultValue = res.getString(defaultResId);
        try {
            // Integer.parseInt takes only whole numbers, so a stored "1.5" falls back to the
            // default here.
            return Integer.parseInt(getString(prefs, res, keyResId, defaultResId));
        } catch (NumberFormatException e) {
            return Integer.parseInt(defaultValue);
        }
    }

    public static void putBoolean(SharedPreferences prefs, Resources res, int keyResId,
            boolean value) {
        putBooleanByKey(prefs, res.getString(keyResId), value);
    }

    public static void putBooleanByKey(SharedPreferences prefs, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read that
        // follows sees the value, but a failed write is not reported.
        prefs.edit().putBoolean(key, value).apply();
    }
}
