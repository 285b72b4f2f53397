package speech;

/**
 * A snapshot of the speech settings and of the last spoken text, taken by
 * Speaker.getSpeechSettings() and handed back to repeatFromSettings.
 */
public class SpeechSettings {
    private final CharSequence lastSpokenText;
    private final float rate;
    private final float pitch;
    private final float volume;

    public SpeechSettings(CharSequence lastSpokenText, float rate, float pitch, float volume) {
        this.lastSpokenText = lastSpokenText;
        this.rate = rate;
        this.pitch = pitch;
        this.volume = volume;
    }

    public CharSequence getLastSpokenText() {
        return lastSpokenText;
    }

    public float getRate() {
        return rate;
    }

    public float getPitch() {
        return pitch;
    }

    public float getVolume() {
        return volume;
    }
}
