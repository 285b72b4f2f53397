package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.FullScreenReadController;
import cursor.CursorController;
import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * While the whole screen is read, announces where reading is when the content scrolls.
 */
public class ContinuousReadingProcessor implements AccessibilityEventHandler {
    private final FullScreenReadController readController;
    private final Speaker speaker;
    private final CursorController cursorController;
    private final ScreenReaderService service;

    public ContinuousReadingProcessor(FullScreenReadController readController, Speaker speaker,
            CursorController cursorController, ScreenReaderService service) {
        this.readController = readController;
        this.speaker = speaker;
        this.cursorController = cursorController;
        this.service = service;
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_SCROLLED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#12)
    }
}
