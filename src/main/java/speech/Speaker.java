package speech;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tts.EventHandler;

/**
 * Speech output of the screen reader, as the service hands it out from getSpeechController().
 * Queue modes: 0 interrupts, 1 queues, 2 queues uninterruptibly, 3 flushes all. Flags: 2 marks
 * secondary speech (hints, the menus' own words, other apps' text: lower pitch with intonation on,
 * not kept as the last spoken text), 4 forces speech while muted, suppressed or inactive.
 */
public interface Speaker {
    /** Statuses told to listeners: interrupted, spoken to its end, failed or not spoken. */
    int STATUS_INTERRUPTED = 3;
    int STATUS_SPOKEN = 4;
    int STATUS_FAILED = 5;

    /** The owner of the speaker: asked before each utterance whether speech may play. */
    interface SpeakerListener {
        boolean shouldSuppressFeedback();

        boolean isFeedbackDisabled();

        void onSpeechStarting();
    }

    /** Told when a piece of feedback has finished (status as in ModeChangeListener). */
    interface FeedbackDoneListener {
        void onFeedbackDone(int status);
    }

    /** Told when an utterance ends, with its status. */
    interface ModeChangeListener {
        void onModeChanged(int status);
    }

    /** Run when an utterance starts playing. */
    interface UtteranceStartListener {
        void run();
    }

    /** Told which range of the text is being spoken. */
    interface UtteranceRangeListener {
        void onRangeStart(int start, int end);
    }

    /** Speaking options of one utterance, and the speaker's record of it. */
    class Utterance {
        public int flags;
        private int mode;
        private Set<Integer> vibrationPatterns = new HashSet<>();
        int id;
        CharSequence text;
        Bundle params;
        boolean handed;
        UtteranceStartListener startListener;
        UtteranceRangeListener rangeListener;
        final List<ModeChangeListener> listeners = new ArrayList<>(1);

        public static Utterance obtain() {
            return new Utterance();
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        public void setVibrationPatterns(Set<Integer> patterns) {
            vibrationPatterns = patterns;
        }

        public Set<Integer> getVibrationPatterns() {
            return vibrationPatterns;
        }
    }

    void speak(CharSequence text, int queueMode, int flags, Bundle params, EventHandler.Callback callback);

    void speak(CharSequence text, int queueMode, int flags, Bundle params, UtteranceStartListener startListener,
            UtteranceRangeListener rangeListener, ModeChangeListener completedListener, EventHandler.Callback callback);

    void speak(CharSequence text, EventHandler.Callback callback, Utterance utterance);

    boolean isSpeaking();

    boolean isReady();

    void interrupt(boolean stopTtsCompletely);

    int nextUtteranceId();

    /** Listens to the utterance with the given id. */
    void addListener(int utteranceId, ModeChangeListener listener);

    void setMuted(boolean muted);

    void setActive(boolean active);

    /** While a call rings or is off the hook, speech plays at the in-call volume. */
    void setInCall(boolean inCall);

    /** Audio stream speech plays on. */
    int getAudioStream();

    void setFullScreenReading(boolean reading, ModeChangeListener listener);

    void setRepeatMode(boolean repeat);

    /** A snapshot of the last utterance and the speech settings. */
    SpeechSettings getSpeechSettings();

    void repeatFromSettings(SpeechSettings settings);
}
