package ringer;

import android.content.Context;

import speech.Speaker;

/**
 * Follows the ringer: whether feedback may vibrate.
 */
public class RingerController {
    private final Context context;
    private final Speaker speaker;
    private boolean vibrationEnabled = true;

    public RingerController(Context context, Speaker speaker) {
        this.context = context;
        this.speaker = speaker;
    }

    public void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    public void shutdown() {
        // PENDING(#12)
    }
}
