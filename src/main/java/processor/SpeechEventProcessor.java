package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Speaks accessibility events: drops duplicates, then hands each event to the compositor.
 */
public class SpeechEventProcessor implements AccessibilityEventHandler {
    private final ScreenReaderService service;
    private final Speaker speaker;

    public SpeechEventProcessor(ScreenReaderService service, Speaker speaker) {
        this.service = service;
        this.speaker = speaker;
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPES_ALL_MASK;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#10)
    }
}
