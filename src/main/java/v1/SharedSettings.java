package v1;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.settings.SharedSettingsDbHelper;

/**
 * System-wide settings the settings screen hands to the phone side: the in-call proximity sensor
 * and the notification speaking mode. They go into the shared_settings table, which
 * ScreenReaderSettingsProvider serves to the in-call screen.
 */
public final class SharedSettings {
    public static final String KEY_CALL_SENSOR = "call_sensor";

    public static final String KEY_SPEAK_NOTIFICATION_STATE = "speak_notification_state";

    private SharedSettings() {
    }

    /** Stores the value under the key, replacing an earlier row of that name. */
    public static void setInt(Context context, String key, int value) {
        ContentValues row = new ContentValues();
        row.put("name", key);
        row.put("value", String.valueOf(value));
        SharedSettingsDbHelper helper = new SharedSettingsDbHelper(context);
        try {
            helper.getWritableDatabase().insertWithOnConflict("shared_settings", null, row,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }
}
