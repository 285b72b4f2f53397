package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import accessibility.focus.EventFilter;
import accessibility.focus.EventQueue;
import app.screenreader.EmojiSupport;
import eventprocessor.EmojiMessageProcessor;
import eventprocessor.XiaoyiInputProcessor;
import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Speaks accessibility events: events queue up (the queue drops the oldest of a type that comes
 * too often) and are spoken in turn, by the emoji or input-method reader when one takes the
 * event, else through the event filter by the compositor.
 */
public class SpeechEventProcessor implements AccessibilityEventHandler {
    private final ScreenReaderService service;
    private final EventQueue queue = new EventQueue();
    private final XiaoyiInputProcessor inputMethodReader;
    private EmojiMessageProcessor emojiReader;
    private EventFilter filter;
    private boolean speaking;

    public SpeechEventProcessor(ScreenReaderService service, Speaker speaker) {
        this.service = service;
        inputMethodReader = new XiaoyiInputProcessor(service);
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPES_ALL_MASK;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        queue.offer(event);
        // An event that arrives while one is spoken waits in the queue.
        if (speaking) {
            return;
        }
        speaking = true;
        try {
            for (AccessibilityEvent next = queue.next(); next != null; next = queue.next()) {
                speak(next, callback);
            }
        } finally {
            speaking = false;
        }
    }

    private void speak(AccessibilityEvent event, EventHandler.Callback callback) {
        String packageName = event.getPackageName() == null ? null : event.getPackageName().toString();
        if (inputMethodReader.processEvent(event, packageName, callback)) {
            return;
        }
        if (EmojiSupport.isSupported() && service.userSettings.speakEmoji) {
            if (emojiReader == null) {
                emojiReader = new EmojiMessageProcessor(service);
            }
            if (emojiReader.processEvent(event, packageName, callback)) {
                return;
            }
        }
        if (filter == null) {
            filter = new EventFilter(service.getCompositor(), service);
        }
        filter.onAccessibilityEvent(event, callback);
    }
}
