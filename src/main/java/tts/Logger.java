/*
 * Every level-named helper, and the in-call and per-object loggers, end in write, which checks one
 * volatile flag, formats with String.format and prints through android.util.Log.println at the
 * given priority. All four getters return that same flag and both setters change it, so turning it
 * off silences every helper at once. Nothing is buffered: each message is printed during the call
 * or dropped.
 */
package tts;

import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's log: printf-style messages behind one switch (the About screen toggles it; the service
 * turns it off when it goes). A message with no arguments is written as it is.
 */
public final class Logger {
    /**
     * Volatile so a change made on one thread, such as the settings screen, is seen at once by the
     * threads that log.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static void setLogEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isLogMode() {
        return enabled;
    }

    public static boolean isLoggable() {
        return enabled;
    }

    /**
     * Same flag as setLogEnabled; either setter works.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void verbose(String tag, String format, Object... args) {
        write(Log.VERBOSE, tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        write(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        write(Log.ERROR, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        write(Log.ERROR, tag, format, args);
    }

    /**
     * Logged at VERBOSE through "%s", so the event's toString is printed, and a null event prints
     * "null".
     */
    public static void logEvent(String tag, AccessibilityEvent event) {
        write(Log.VERBOSE, tag, "%s", event);
    }

    public static void logObject(String tag, Object object) {
        write(Log.DEBUG, tag, "%s", object);
    }

    /** Writes one message at a priority of android.util.Log, formatting it only when it has arguments. */
    public static void write(int priority, String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        String message = format;
        // A null args array is treated like no arguments, so the format is printed untouched, even
        // when it contains a percent sign.
        if (args != null && args.length > 0) {
            try {
                // A format that doesn't match its arguments, for example "%d" given a String,
                // throws an IllegalFormatException, which is a RuntimeException; the catch then
                // prints the raw format instead of losing the message.
                message = String.format(format, args);
            } catch (RuntimeException e) {
                message = format;
            }
        }
        // String.valueOf turns a null format into the text "null" before it reaches Log.println.
        Log.println(priority, tag, String.valueOf(message));
    }
}
