package util;

import tts.Logger;

/**
 * Logs for an object or class: the tag is the source's simple class name (or the string itself).
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(Object source, int priority, String format, Object... args) {
        String tag;
        if (source instanceof String) {
            tag = (String) source;
        } else if (source instanceof Class) {
            tag = ((Class<?>) source).getSimpleName();
        } else {
            tag = source == null ? "AppLog" : source.getClass().getSimpleName();
        }
        Logger.write(priority, tag, format, args);
    }
}
