package cursor;

import android.view.accessibility.AccessibilityEvent;

import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Tracks the text cursor (selection) of the focused edit field from selection events.
 */
public class FocusCursor implements AccessibilityEventHandler {

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED | AccessibilityEvent.TYPE_VIEW_FOCUSED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#11)
    }
}
