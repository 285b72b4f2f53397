package speech;

/**
 * Earcons (raw sound resources) and haptic patterns (int-array resources of vibration timings).
 */
public interface FeedbackController {

    /** Told before a haptic pattern plays, so vibration is not taken for a tap. */
    interface Listener {
        void onHapticPlayed(long uptimeMillis);
    }

    /** Plays the earcon at normal rate and volume. */
    void playAuditory(int rawResId);

    void playSound(int rawResId, float rate, float volume);

    void playHaptic(int arrayResId);

    /** Plays a repeating feedback pattern until stopFeedback. */
    void playFeedback(int arrayResId);

    void stopFeedback();

    boolean isAuditoryEnabled();

    void setAuditoryEnabled(boolean enabled);

    void setHapticEnabled(boolean enabled);

    void setEarconsEnabled(boolean enabled);

    /** Scales the volume of every earcon (0 to 1). */
    void setSoundVolume(float volume);

    /** Theme name of the earcons; an empty name turns them off. */
    void setEarconTheme(String theme);

    void setUseAccessibilityVolume(boolean use);

    void addListener(Listener listener);

    /** Stops whatever plays now. */
    void interrupt();

    void shutdown();
}
