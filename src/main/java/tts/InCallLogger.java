package tts;

import android.util.Log;

/**
 * Log of the in-call helpers, under one tag prefix so a call's events read together.
 */
public final class InCallLogger {
    private static final String PREFIX = "InCall/";

    private InCallLogger() {
    }

    public static void d(String tag, String format, Object... args) {
        Logger.write(Log.DEBUG, PREFIX + tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        Logger.write(Log.ERROR, PREFIX + tag, format, args);
    }
}
