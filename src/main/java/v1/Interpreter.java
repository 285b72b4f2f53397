package v1;

import android.content.Context;

/**
 * System-wide settings the settings screen hands to the phone side: the in-call proximity sensor
 * and the notification speaking mode.
 */
public final class Interpreter {
    public static final String KEY_CALL_SENSOR = "call_sensor";

    public static final String KEY_SPEAK_NOTIFICATION_STATE = "speak_notification_state";

    private Interpreter() {
    }

    public static void setInt(Context context, String key, int value) {
        // PENDING(#15)
    }
}
