package cursor;

import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.NodeUtils;

/**
 * Tracks the text cursor (selection) of the focused edit field from selection events.
 */
public class FocusCursor implements AccessibilityEventHandler {
    private AccessibilityNodeInfoCompat node;
    private int selectionEnd = -1;

    /**
     * Where the text cursor of the edit field is: the end of the selection last reported for it,
     * else the selection end the node gives; -1 when unknown.
     */
    public int getCursorPosition(AccessibilityNodeInfoCompat edit) {
        if (edit == null) {
            return -1;
        }
        return edit.equals(node) && selectionEnd >= 0 ? selectionEnd : edit.getTextSelectionEnd();
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED | AccessibilityEvent.TYPE_VIEW_FOCUSED;
    }

    /** A selection event sets the position; input focus on another edit field forgets it. */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat source = NodeUtils.toCompat(event.getSource());
        if (source == null) {
            return;
        }
        boolean selection = event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED;
        if (!selection && (!source.isEditable() || source.equals(node))) {
            source.recycle();
            return;
        }
        NodeUtils.recycle(node);
        node = source;
        selectionEnd = selection ? event.getToIndex() : -1;
    }
}
