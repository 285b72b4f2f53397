package speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import tts.EventHandler;

/**
 * The screen reader's speech queue over the text-to-speech engine.
 */
public class SpeechController implements Speaker {
    private final Context context;
    private final SpeakerListener listener;
    private final FeedbackController feedbackController;
    private boolean useAccessibilityVolume;
    private boolean overlayEnabled;
    private boolean useIntonation;
    private boolean useAudioFocus;
    private boolean userUnlocked = true;
    private boolean active = true;
    private boolean muted;
    private boolean repeatMode;
    private float speechPitch = 1.0f;
    private float speechRate = 1.0f;
    private float speechVolume = 1.0f;
    private int nextUtteranceId = 1;
    private CharSequence lastSpokenText;

    public SpeechController(Context context, SpeakerListener listener, FeedbackController feedbackController,
            boolean useAccessibilityVolume) {
        this.context = context;
        this.listener = listener;
        this.feedbackController = feedbackController;
        this.useAccessibilityVolume = useAccessibilityVolume;
    }

    @Override
    public void speak(CharSequence text, int queueMode, int flags, Bundle params, EventHandler.Callback callback) {
        speak(text, queueMode, flags, params, null, null, null, callback);
    }

    @Override
    public void speak(CharSequence text, int queueMode, int flags, Bundle params, UtteranceStartListener startListener,
            UtteranceRangeListener rangeListener, ModeChangeListener completedListener,
            EventHandler.Callback callback) {
        // PENDING(#10)
        lastSpokenText = text;
        nextUtteranceId++;
    }

    @Override
    public void speak(CharSequence text, EventHandler.Callback callback, Utterance utterance) {
        speak(text, utterance.getMode(), utterance.flags, null, callback);
    }

    @Override
    public boolean isSpeaking() {
        return false; // PENDING(#10)
    }

    @Override
    public boolean isReady() {
        return false; // PENDING(#10)
    }

    @Override
    public void interrupt(boolean stopTtsCompletely) {
        // PENDING(#10)
    }

    /** Stops speech and drops every queued utterance. */
    public void stopAll() {
        // PENDING(#10)
    }

    @Override
    public int nextUtteranceId() {
        return nextUtteranceId;
    }

    @Override
    public void addListener(int utteranceId, ModeChangeListener listener) {
        // PENDING(#10)
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getAudioStream() {
        return useAccessibilityVolume ? AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC;
    }

    @Override
    public void setFullScreenReading(boolean reading, ModeChangeListener listener) {
        // PENDING(#10)
    }

    @Override
    public void setRepeatMode(boolean repeat) {
        repeatMode = repeat;
    }

    @Override
    public SpeechSettings getSpeechSettings() {
        return new SpeechSettings(lastSpokenText, speechRate, speechPitch, speechVolume);
    }

    @Override
    public void repeatFromSettings(SpeechSettings settings) {
        // PENDING(#10)
    }

    public void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
    }

    public void setUseIntonation(boolean use) {
        useIntonation = use;
    }

    public void setSpeechPitch(float pitch) {
        speechPitch = pitch;
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
    }

    public void setSpeechVolume(float volume) {
        speechVolume = volume;
    }

    public void setUseAudioFocus(boolean use) {
        useAudioFocus = use;
    }

    public void setUseAccessibilityVolume(boolean use) {
        useAccessibilityVolume = use;
    }

    public void setUserUnlocked(boolean unlocked) {
        userUnlocked = unlocked;
    }

    public void shutdown() {
        // PENDING(#10)
    }
}
