package com.wellelor.screenreader;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Handler;
import android.os.Looper;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the microphone: tells listeners when another app starts recording, and holds speech
 * (isPaused) while a recording uses it. Watches only between resume and pause.
 */
public class SpeechController {

    /** Told when the microphone becomes active. */
    public interface MicrophoneListener {
        void onMicrophoneActivated();
    }

    private final List<MicrophoneListener> listeners = new CopyOnWriteArrayList<>();
    private final AudioManager audioManager;
    private boolean watching;
    private boolean microphoneActive;

    private final AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            setMicrophoneActive(configs != null && !configs.isEmpty());
        }
    };

    public SpeechController(ScreenReaderService service) {
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addListener(MicrophoneListener listener) {
        listeners.add(listener);
    }

    /** Stops watching; speech is no longer held for the microphone. */
    public void pause() {
        if (watching) {
            audioManager.unregisterAudioRecordingCallback(recordingCallback);
            watching = false;
        }
        microphoneActive = false;
    }

    /** Watches the microphone, starting from the recordings active now. */
    public void resume() {
        if (!watching) {
            audioManager.registerAudioRecordingCallback(recordingCallback, new Handler(Looper.getMainLooper()));
            watching = true;
        }
        setMicrophoneActive(!audioManager.getActiveRecordingConfigurations().isEmpty());
    }

    /** Whether speech is held because a recording uses the microphone. */
    public boolean isPaused() {
        return microphoneActive;
    }

    /** Whether no recording holds the microphone, so speech may play. */
    public boolean canSpeak() {
        return !microphoneActive;
    }

    private void setMicrophoneActive(boolean active) {
        boolean activated = active && !microphoneActive;
        microphoneActive = active;
        if (activated) {
            for (MicrophoneListener listener : listeners) {
                listener.onMicrophoneActivated();
            }
        }
    }
}
