package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.FullScreenReadController;
import cursor.CursorController;
import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * While the whole screen is read, announces where reading is when the content scrolls: the items
 * shown and their count, queued behind the reading and kept out of the repeat history.
 */
public class ContinuousReadingProcessor implements AccessibilityEventHandler {
    private final FullScreenReadController readController;
    private final Speaker speaker;
    private final ScreenReaderService service;

    public ContinuousReadingProcessor(FullScreenReadController readController, Speaker speaker,
            CursorController cursorController, ScreenReaderService service) {
        this.readController = readController;
        this.speaker = speaker;
        this.service = service;
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_SCROLLED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        int from = event.getFromIndex();
        int to = event.getToIndex();
        int count = event.getItemCount();
        if (!readController.isActive() || from < 0 || to < from || count <= 0) {
            return;
        }
        speaker.speak(service.getString(R.string.scroll_position_template, from + 1, to + 1, count), 1, 2, null,
                callback);
    }
}
