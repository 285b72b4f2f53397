package speech;

/**
 * A snapshot of the last spoken text, taken by Speaker.getSpeechSettings() and handed back to
 * repeatFromSettings.
 */
public class SpeechSettings {
    private final CharSequence lastSpokenText;

    public SpeechSettings(CharSequence lastSpokenText) {
        this.lastSpokenText = lastSpokenText;
    }

    public CharSequence getLastSpokenText() {
        return lastSpokenText;
    }
}
