package app.screenreader;

import tts.SdkCheck;

/**
 * Whether this device can speak emoji by their names: the code points of the emoji tables the
 * chat readers use are known to the platform from Android N on.
 */
public final class EmojiSupport {

    private EmojiSupport() {
    }

    public static boolean isSupported() {
        return SdkCheck.isAtLeastN();
    }
}
