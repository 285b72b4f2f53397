/*
 * Reports whether the secure setting speak_password equals 1; an absent setting reads as 0, giving
 * false.
 */
package settings;

import android.content.Context;
import android.provider.Settings;

public class SpeakPasswordChecker {
    public static boolean isSpeakPasswordEnabled(final Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "speak_password", 0) == 1;
    }
}
