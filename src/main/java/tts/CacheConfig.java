package tts;

import java.util.Locale;

/**
 * What cached per-package data (custom labels) is loaded for: the current locale.
 */
public final class CacheConfig {
    public final Locale locale;

    private CacheConfig(Locale locale) {
        this.locale = locale;
    }

    public static CacheConfig getCurrent() {
        return new CacheConfig(Locale.getDefault());
    }
}
