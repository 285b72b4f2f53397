package controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import speech.FeedbackController;

/**
 * Plays earcons through SoundPool and haptic patterns through the Vibrator.
 */
public class FeedbackControllerImpl implements FeedbackController {
    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean useAccessibilityVolume;
    private boolean auditoryEnabled = true;
    private boolean hapticEnabled = true;
    private boolean earconsEnabled = true;
    private String earconTheme = "";

    public FeedbackControllerImpl(Context context, boolean useAccessibilityVolume) {
        this.context = context;
        this.useAccessibilityVolume = useAccessibilityVolume;
    }

    @Override
    public void playAuditory(int rawResId) {
        playSound(rawResId, 1.0f, 1.0f);
    }

    @Override
    public void playSound(int rawResId, float rate, float volume) {
        // PENDING(#10)
    }

    @Override
    public void playHaptic(int arrayResId) {
        // PENDING(#10)
    }

    @Override
    public void playFeedback(int arrayResId) {
        // PENDING(#10)
    }

    @Override
    public void stopFeedback() {
        // PENDING(#10)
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
    public void setEarconTheme(String theme) {
        earconTheme = theme;
    }

    @Override
    public void setUseAccessibilityVolume(boolean use) {
        useAccessibilityVolume = use;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void interrupt() {
        // PENDING(#10)
    }

    @Override
    public void shutdown() {
        // PENDING(#10)
    }
}
