/*
 * Turns speak calls into Utterance records and hands them to a SegmentedTtsSpeaker wrapping a
 * TextToSpeech engine, tracking each in speaking until a progress callback ends it. Calls made
 * while the engine starts park utterances in waiting, which onEngineInit then plays or fails.
 * Every end path goes through finish, which notifies the utterance's listeners and the reading
 * listener and gives up audio focus once nothing plays. Engine init and progress callbacks are
 * re-posted to the main looper before they touch speaking or waiting.
 */
package speech;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import overlay.SimpleOverlay;
import tts.EventHandler;
import tts.SegmentedTtsSpeaker;

/**
 * The screen reader's speech queue over the text-to-speech engine. Utterances handed on before the
 * engine is ready wait for it; the engine's progress reports end each utterance with its status.
 */
public class SpeechController implements Speaker {
    private final Context context;
    private final SpeakerListener listener;
    private final FeedbackController feedbackController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioManager audioManager;
    /** Utterances handed to the engine, by utterance id, oldest first. */
    private final LinkedHashMap<String, Utterance> speaking = new LinkedHashMap<>();
    /** Utterances waiting for the engine to become ready. */
    private final List<Utterance> waiting = new ArrayList<>();
    /**
     * Focus changes are ignored; the listener exists so that requestAudioFocus and
     * abandonAudioFocus are given the same object.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> { };
    private TextToSpeech tts;
    private SegmentedTtsSpeaker engine;
    /** The engine's init status; -2 while it starts. */
    private int engineStatus = -2;
    private boolean useAccessibilityVolume;
    private boolean useIntonation;
    private boolean useAudioFocus;
    private boolean hasAudioFocus;
    private boolean userUnlocked = true;
    private boolean active = true;
    private boolean muted;
    private boolean repeatMode;
    private boolean fullScreenReading;
    private ModeChangeListener readingListener;
    private float speechPitch = 1.0f;
    private float speechRate = 1.0f;
    private float speechVolume = 1.0f;
    private float inCallVolume = 1.0f;
    private boolean inCall;
    private int nextUtteranceId = 1;
    private CharSequence lastSpokenText;
    private SimpleOverlay overlay;
    private TextView overlayText;

    /**
     * onDone, onError and onStop each remove the id before finishing, so a later report for the
     * same id finds null and finish returns at once.
     */
    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String id) {
            handler.post(() -> onUtteranceStart(speaking.get(id)));
        }

        @Override
        public void onDone(String id) {
            handler.post(() -> finish(speaking.remove(id), STATUS_SPOKEN));
        }

        @Override
        public void onError(String id) {
            handler.post(() -> finish(speaking.remove(id), STATUS_FAILED));
        }

        @Override
        public void onStop(String id, boolean interrupted) {
            handler.post(() -> finish(speaking.remove(id), STATUS_INTERRUPTED));
        }

        @Override
        public void onRangeStart(String id, int start, int end, int frame) {
            handler.post(() -> {
                Utterance u = speaking.get(id);
                if (u != null && u.rangeListener != null) {
                    u.rangeListener.onRangeStart(start, end);
                }
            });
        }
    };

    public SpeechController(Context context, SpeakerListener listener, FeedbackController feedbackController,
            boolean useAccessibilityVolume) {
        this.context = context;
        this.listener = listener;
        this.feedbackController = feedbackController;
        this.useAccessibilityVolume = useAccessibilityVolume;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        startEngine();
    }

    private void startEngine() {
        // Reset first so speak calls made during a restart wait instead of failing.
        engineStatus = -2;
        tts = new TextToSpeech(context, status -> handler.post(() -> onEngineInit(status)));
        // The wrapper takes the current rate and volume choice, so a restart keeps them.
        engine = new SegmentedTtsSpeaker(context, tts, true, speechRate, useAccessibilityVolume);
        engine.setListener(progressListener);
    }

    private void onEngineInit(int status) {
        engineStatus = status;
        if (status == TextToSpeech.SUCCESS) {
            tts.setPitch(speechPitch);
        }
        // Listeners run by finish may call speak, and a flushing speak clears waiting; walking a
        // copy keeps that re-entry from changing the list being iterated.
        List<Utterance> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (Utterance u : ready) {
            if (status == TextToSpeech.SUCCESS) {
                // Queued, not flushed, so parked utterances play in arrival order; an earlier
                // flush already removed what came before it.
                play(u, TextToSpeech.QUEUE_ADD);
            } else {
                finish(u, STATUS_FAILED);
            }
        }
    }

    @Override
    public void speak(CharSequence text, int queueMode, int flags, Bundle params, EventHandler.Callback callback) {
        speak(text, queueMode, flags, params, null, null, null, callback);
    }

    @Override
    public void speak(CharSequence text, int queueMode, int flags, Bundle params, UtteranceStartListener startListener,
            UtteranceRangeListener rangeListener, ModeChangeListener completedListener,
            EventHandler.Callback callback) {
        Utterance u = Utterance.obtain();
        u.setMode(queueMode);
        u.flags = flags;
        u.startListener = startListener;
        u.rangeListener = rangeListener;
        if (completedListener != null) {
            u.listeners.add(completedListener);
        }
        u.params = params;
        speak(text, callback, u);
    }

    @Override
    public void speak(CharSequence text, EventHandler.Callback callback, Utterance u) {
        // Every call takes an id, even one that fails below, so nextUtteranceId() gives the id the
        // next speak will receive.
        u.id = nextUtteranceId++;
        u.text = text;
        // Secondary speech (hints, the menus' own words) is not what the user repeats or copies.
        if (!TextUtils.isEmpty(text) && (u.flags & 2) == 0) {
            lastSpokenText = text;
        }
        boolean forced = (u.flags & 4) != 0;
        // Text recorded above still becomes the repeat text when it is suppressed here; flag 4
        // skips every check but empty text.
        if (TextUtils.isEmpty(text) || (!forced && (!active || muted || listener.shouldSuppressFeedback()
                || listener.isFeedbackDisabled()))) {
            finish(u, STATUS_FAILED);
            return;
        }
        int mode = u.getMode();
        // A mode 0 request queues behind an uninterruptible one instead of cutting it off; mode 3
        // is not downgraded and still flushes.
        if (mode == 0 && holdsUninterruptible()) {
            mode = 1;
        }
        boolean flush = mode == 0 || mode == 3;
        if (flush) {
            // Earlier utterances end as interrupted before the new one is parked or played.
            stopEngine();
        }
        if (engineStatus == -2) {
            waiting.add(u);
        } else if (engineStatus != TextToSpeech.SUCCESS) {
            finish(u, STATUS_FAILED);
        } else {
            // The engine's own queue was already stopped by stopEngine; QUEUE_FLUSH keeps it from
            // playing anything left over.
            play(u, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
        }
    }

    private boolean holdsUninterruptible() {
        // Only utterances handed to the engine count; parked ones cannot block an interrupt.
        for (Utterance u : speaking.values()) {
            if (u.getMode() == 2) {
                return true;
            }
        }
        return false;
    }

    private void play(Utterance u, int queue) {
        listener.onSpeechStarting();
        // The caller's bundle is copied, so stream and volume keys are never written into it.
        Bundle params = u.params == null ? new Bundle() : new Bundle(u.params);
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, getAudioStream());
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, inCall ? inCallVolume : speechVolume);
        // Pitch is engine-wide, so it is set on every play: with intonation on and speechPitch
        // 1.0, secondary speech plays at 0.8 and the next primary one back at 1.0.
        tts.setPitch(useIntonation && (u.flags & 2) != 0 ? speechPitch * 0.8f : speechPitch);
        if (useAudioFocus && !hasAudioFocus) {
            // Focus is requested once and kept until finish sees speaking empty.
            hasAudioFocus = audioManager.requestAudioFocus(focusListener, getAudioStream(),
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        String id = String.valueOf(u.id);
        // Registered before the hand-over, so the progress callbacks, which look up by this id,
        // and the failure path below both find it.
        speaking.put(id, u);
        // Marks that the utterance reached the engine; only such utterances are reported to the
        // reading listener.
        u.handed = true;
        // A synchronous refusal ends the utterance as failed with no progress callback.
        if (engine.speak(u.text, queue, params, id) != TextToSpeech.SUCCESS) {
            finish(speaking.remove(id), STATUS_FAILED);
        }
    }

    private void onUtteranceStart(Utterance u) {
        if (u == null) {
            return;
        }
        if (u.startListener != null) {
            u.startListener.run();
        }
        // Haptic patterns play when speech actually starts, not when it is requested.
        for (int pattern : u.getVibrationPatterns()) {
            feedbackController.playHaptic(pattern);
        }
        // The overlay is shown only while it is enabled; its text follows the utterance now
        // starting.
        if (overlayText != null) {
            overlayText.setText(u.text);
            overlay.show();
        }
    }

    /** Tells the utterance's listeners, and the reading listener, how it ended. */
    private void finish(Utterance u, int status) {
        if (u == null) {
            return;
        }
        for (ModeChangeListener l : u.listeners) {
            l.onModeChanged(status);
        }
        if (fullScreenReading && readingListener != null && u.handed) {
            readingListener.onModeChanged(status);
        }
        // Callers remove the utterance from speaking before calling finish, so an empty map here
        // means nothing remains playing.
        if (speaking.isEmpty() && hasAudioFocus) {
            audioManager.abandonAudioFocus(focusListener);
            hasAudioFocus = false;
        }
    }

    /** Stops the engine; every waiting or playing utterance ends as interrupted. */
    private void stopEngine() {
        List<Utterance> stopped = new ArrayList<>(waiting);
        stopped.addAll(speaking.values());
        // Both lists are cleared before any listener runs, so a listener that speaks again starts
        // from empty queues.
        waiting.clear();
        speaking.clear();
        // The engine is told to stop only when something was pending and it initialised
        // successfully.
        if (!stopped.isEmpty() && engineStatus == TextToSpeech.SUCCESS) {
            tts.stop();
        }
        for (Utterance u : stopped) {
            finish(u, STATUS_INTERRUPTED);
        }
    }

    @Override
    public boolean isSpeaking() {
        return !speaking.isEmpty();
    }

    @Override
    public boolean isReady() {
        return engineStatus == TextToSpeech.SUCCESS;
    }

    /** Stops speech; unless completely, an uninterruptible utterance plays on. */
    @Override
    public void interrupt(boolean stopTtsCompletely) {
        if (stopTtsCompletely || !holdsUninterruptible()) {
            stopEngine();
        }
    }

    /** Stops speech and drops every queued utterance. */
    public void stopAll() {
        interrupt(true);
    }

    @Override
    public int nextUtteranceId() {
        return nextUtteranceId;
    }

    /** Listens to the end of a waiting or playing utterance. */
    @Override
    public void addListener(int utteranceId, ModeChangeListener listener) {
        // An id sits in at most one of the two lists; an unknown or finished id drops the
        // listener.
        Utterance u = speaking.get(String.valueOf(utteranceId));
        for (Utterance w : waiting) {
            if (w.id == utteranceId) {
                u = w;
            }
        }
        if (u != null) {
            u.listeners.add(listener);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** While inactive only forced utterances are spoken. */
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getAudioStream() {
        return useAccessibilityVolume ? AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC;
    }

    /** While reading, the listener hears how each spoken utterance ended. */
    @Override
    public void setFullScreenReading(boolean reading, ModeChangeListener listener) {
        fullScreenReading = reading;
        readingListener = listener;
    }

    @Override
    public void setRepeatMode(boolean repeat) {
        repeatMode = repeat;
    }

    @Override
    public SpeechSettings getSpeechSettings() {
        return new SpeechSettings(lastSpokenText);
    }

    /** In repeat mode, speaks the snapshot's text again at once; repeat mode then ends. */
    @Override
    public void repeatFromSettings(SpeechSettings settings) {
        // Fires once per setRepeatMode(true); the repeated text is primary speech, so it stays the
        // last spoken text.
        if (repeatMode && settings != null) {
            repeatMode = false;
            speak(settings.getLastSpokenText(), 0, 0, null, EventHandler.EMPTY_CALLBACK);
        }
    }

    /** Shows what is spoken in a strip at the bottom of the screen. */
    public void setOverlayEnabled(boolean enabled) {
        // Disabling hides the strip and drops both references; enabling builds it only when none
        // exists, so repeated calls change nothing.
        if (!enabled && overlay != null) {
            overlay.hide();
            overlay = null;
            overlayText = null;
        } else if (enabled && overlay == null) {
            overlay = new SimpleOverlay(context);
            WindowManager.LayoutParams params = overlay.getLayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            // Not touchable, so touches pass through to the windows below.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            overlay.updateLayoutParams(params);
            overlayText = new TextView(context);
            overlayText.setTextColor(Color.WHITE);
            overlayText.setBackgroundColor(0xCC000000);
            overlay.setContent(overlayText);
        }
    }

    public void setUseIntonation(boolean use) {
        useIntonation = use;
    }

    public void setSpeechPitch(float pitch) {
        speechPitch = pitch;
        // Before the engine is ready the value is only stored; onEngineInit applies it.
        if (isReady()) {
            tts.setPitch(pitch);
        }
    }

    /** Rates other than 1 are rendered by the segmented speaker. */
    public void setSpeechRate(float rate) {
        speechRate = rate;
        engine.setSpeechRate(rate);
    }

    public void setSpeechVolume(float volume) {
        speechVolume = volume;
    }

    public void setInCallVolume(float volume) {
        inCallVolume = volume;
    }

    @Override
    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public void setUseAudioFocus(boolean use) {
        useAudioFocus = use;
    }

    public void setUseAccessibilityVolume(boolean use) {
        useAccessibilityVolume = use;
        engine.setAccessibilityUsage(use);
    }

    /** An engine that failed while the user was locked out is started again on unlock. */
    public void setUserUnlocked(boolean unlocked) {
        // Restarts only on a locked-to-unlocked change when the engine is not starting and not
        // ready, as after an init that failed while locked.
        if (unlocked && !userUnlocked && engineStatus != -2 && !isReady()) {
            engine.shutdown();
            startEngine();
        }
        userUnlocked = unlocked;
    }

    public void shutdown() {
        stopAll();
        setOverlayEnabled(false);
        engine.shutdown();
        // Marked as failed so any later speak call fails at once instead of parking in waiting.
        engineStatus = TextToSpeech.ERROR;
    }
}
