package com.wellelor.screenreader;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the microphone: tells listeners when another app starts recording, and says whether
 * the screen reader may speak meanwhile. Paused while the service is suspended.
 */
public class SpeechController {

    /** Told when the microphone becomes active. */
    public interface MicrophoneListener {
        void onMicrophoneActivated();
    }

    private final ScreenReaderService service;
    private final List<MicrophoneListener> listeners = new CopyOnWriteArrayList<>();
    private boolean paused;

    public SpeechController(ScreenReaderService service) {
        this.service = service;
    }

    public void addListener(MicrophoneListener listener) {
        listeners.add(listener);
    }

    public void pause() {
        paused = true; // PENDING(#14): stop watching the microphone
    }

    public void resume() {
        paused = false; // PENDING(#14): watch the microphone
    }

    public boolean isPaused() {
        return paused;
    }

    /** Whether no recording holds the microphone, so speech may play. */
    public boolean canSpeak() {
        return true; // PENDING(#14)
    }
}
