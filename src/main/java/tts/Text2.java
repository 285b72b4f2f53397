package tts;

/**
 * Text helpers of the expression nodes.
 */
public final class Text2 {

    private Text2() {
    }

    /** A separator as plain text, so the spans of a separator never run into the joined values. */
    public static CharSequence format(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
