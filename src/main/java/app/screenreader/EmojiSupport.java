package app.screenreader;

/**
 * Whether this device can speak emoji by their names.
 */
public final class EmojiSupport {

    private EmojiSupport() {
    }

    public static boolean isSupported() {
        return true; // PENDING(#10)
    }
}
