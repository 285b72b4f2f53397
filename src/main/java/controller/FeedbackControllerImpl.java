/*
 * Turns sound and vibration requests into SoundPool and Vibrator calls, each gated by its on or
 * off switches. Sounds share one SoundPool, built on first use. The samples map remembers each raw
 * resource's sample id. A play issued before its sample loads is parked in waiting and replayed by
 * the load-complete listener. Started stream ids go into streams so interrupt can stop them.
 * shutdown releases the pool and forgets every sample and parked play, so the next sound builds a
 * new pool with the current stream usage.
 */
package controller;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import speech.FeedbackController;
import tts.SdkCheck;

/**
 * Plays earcons (raw sounds) through SoundPool and haptic patterns (int arrays of off and on
 * times in ms) through the Vibrator. A sound is loaded on first use and played once loaded.
 */
public class FeedbackControllerImpl implements FeedbackController {
    private final Context context;
    private final Vibrator vibrator;
    private final List<Listener> listeners = new ArrayList<>();
    /** Raw resource id to SoundPool sample id. */
    private final SparseIntArray samples = new SparseIntArray();
    /** Sample id to {rate, volume} of a play asked for before the sample loaded. */
    private final SparseArray<float[]> waiting = new SparseArray<>();
    /**
     * Ids of recently started streams, capped at eight by addStream, which interrupt stops.
     */
    private final List<Integer> streams = new ArrayList<>();
    private SoundPool soundPool;
    /**
     * Read only when the pool is built, so a later change needs a rebuild, which
     * setUseAccessibilityVolume gets through shutdown.
     */
    private boolean useAccessibilityVolume;
    private boolean auditoryEnabled = true;
    private boolean hapticEnabled = true;
    private boolean earconsEnabled = true;
    /** The user's sound volume, which scales every earcon. */
    private float soundVolume = 1.0f;

    public FeedbackControllerImpl(Context context, boolean useAccessibilityVolume) {
        this.context = context;
        this.useAccessibilityVolume = useAccessibilityVolume;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void playAuditory(int rawResId) {
        playSound(rawResId, 1.0f, 1.0f);
    }

    @Override
    public void playSound(int rawResId, float rate, float volume) {
        if (!auditoryEnabled || !earconsEnabled) {
            return;
        }
        SoundPool pool = getSoundPool();
        int sample = samples.get(rawResId);
        // SparseIntArray.get returns 0 for a missing key, which this code takes as not yet loaded.
        if (sample == 0) {
            sample = pool.load(context, rawResId, 1);
            samples.put(rawResId, sample);
        }
        // The caller's volume is scaled by the user setting, e.g. 0.8 with soundVolume 0.5 plays
        // at 0.4 on both channels.
        volume *= soundVolume;
        int stream = pool.play(sample, volume, volume, 1, 0, rate);
        // play returns 0 when no stream starts, as for a sample still loading; the rate and the
        // already scaled volume are parked under the sample id, and a second such play before
        // loading replaces the first.
        if (stream == 0) {
            waiting.put(sample, new float[] {rate, volume});
        } else {
            addStream(stream);
        }
    }

    private SoundPool getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(useAccessibilityVolume ? AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY
                            : AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
            // Registered once per pool and run for every load; the parked entry is removed
            // whatever the status, and replayed only when status is 0, meaning the load succeeded.
            soundPool.setOnLoadCompleteListener((pool, sample, status) -> {
                float[] play = waiting.get(sample);
                waiting.remove(sample);
                if (play != null && status == 0) {
                    // play[1] already holds the scaled volume, so soundVolume is not applied
                    // twice.
                    addStream(pool.play(sample, play[1], play[1], 1, 0, play[0]));
                }
            });
        }
        return soundPool;
    }

    private void addStream(int stream) {
        streams.add(stream);
        // Drops the oldest id once a ninth is added; after nine sounds the list holds the last
        // eight.
        if (streams.size() > 8) {
            streams.remove(0);
        }
    }

    @Override
    public void playHaptic(int arrayResId) {
        // A repeat index of -1 plays the pattern once.
        vibrate(arrayResId, -1);
    }

    /** Repeats the pattern from its start until stopFeedback. */
    @Override
    public void playFeedback(int arrayResId) {
        vibrate(arrayResId, 0);
    }

    private void vibrate(int arrayResId, int repeat) {
        if (!hapticEnabled || vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // The ints are widened to long because both Vibrator calls below take a long array.
        int[] values = context.getResources().getIntArray(arrayResId);
        long[] pattern = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            pattern[i] = values[i];
        }
        // Listeners get the uptime of the request before the vibrator is called.
        for (Listener listener : listeners) {
            listener.onHapticPlayed(SystemClock.uptimeMillis());
        }
        // VibrationEffect exists from Oreo on; older versions take the same pattern and repeat
        // index directly.
        if (SdkCheck.isAtLeastOreo()) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }

    @Override
    public void stopFeedback() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public boolean isAuditoryEnabled() {
        return auditoryEnabled;
    }

    @Override
    public void setAuditoryEnabled(boolean enabled) {
        auditoryEnabled = enabled;
    }

    @Override
    public void setHapticEnabled(boolean enabled) {
        hapticEnabled = enabled;
    }

    @Override
    public void setEarconsEnabled(boolean enabled) {
        earconsEnabled = enabled;
    }

    @Override
    public void setSoundVolume(float volume) {
        soundVolume = volume;
    }

    /** The one sound set plays under every theme name; an empty name turns earcons off. */
    @Override
    public void setEarconTheme(String theme) {
        // Any non-empty name turns earcons back on, even after setEarconsEnabled(false).
        earconsEnabled = theme != null && theme.length() > 0;
    }

    /** Sounds play on the accessibility stream when set; a change rebuilds the pool. */
    @Override
    public void setUseAccessibilityVolume(boolean use) {
        if (use != useAccessibilityVolume) {
            useAccessibilityVolume = use;
            // Stops streams and vibration and releases the pool, so the next playSound builds one
            // with the new usage.
            shutdown();
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void interrupt() {
        if (soundPool != null) {
            // Each tracked stream is stopped; stopFeedback below cancels vibration too, so
            // interrupt silences sound and haptics together.
            for (int stream : streams) {
                soundPool.stop(stream);
            }
        }
        streams.clear();
        stopFeedback();
    }

    @Override
    public void shutdown() {
        interrupt();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Sample ids belong to the released pool, so they are forgotten and each sound loads again
        // into the new pool.
        samples.clear();
        waiting.clear();
    }
}
