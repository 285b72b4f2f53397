package ringer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.wellelor.screenreader_huawei.R;

import speech.Speaker;
import tts.EventHandler;

/**
 * Follows the ringer: announces each new ringer mode, and confirms a switch to vibrate with a
 * short vibration while vibration feedback is enabled.
 */
public class RingerController {
    private static final long CONFIRM_VIBRATION_MS = 200;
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

    /** mode is one of AudioManager's RINGER_MODE_* values. */
    public void onRingerModeChanged(int mode) {
        int text = R.string.ringer_mode_normal_announcement;
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            text = R.string.ringer_mode_silent_announcement;
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            text = R.string.ringer_mode_vibrate_announcement;
            if (vibrationEnabled) {
                getVibrator().vibrate(CONFIRM_VIBRATION_MS);
            }
        }
        speaker.speak(context.getString(text), 0, 0, null, EventHandler.EMPTY_CALLBACK);
    }

    private Vibrator getVibrator() {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Stops a confirmation vibration still running. */
    public void shutdown() {
        getVibrator().cancel();
    }
}
