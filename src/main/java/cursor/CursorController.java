package cursor;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.hotkeys.HotkeyManager;
import traversal.NodeFinder;
import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.NodeFilter;

/**
 * The accessibility-focus cursor: moves it through the nodes of the active window by granularity,
 * sets, clears and activates it, and tells listeners of focus and window-state changes. Nodes
 * returned are copies the caller recycles.
 */
public interface CursorController extends AccessibilityEventHandler, HotkeyManager.ShortcutListener {

    /** Told when the cursor moved to a node. */
    interface FocusListener {
        void onFocusChanged(AccessibilityNodeInfoCompat node, int itemDirection, boolean retryAutoScroll,
                boolean hasNodeChangedFragments, CursorGranularity granularity);
    }

    /**
     * Told when focus enters another window (state 1, with the newly focused node) and when the
     * cursor is cleared from a node of a window.
     */
    interface WindowStateListener {
        void onWindowStateChanged(AccessibilityNodeInfoCompat node, int state);

        void onWindowStateCleared(AccessibilityNodeInfoCompat node, int windowId);
    }

    /** The accessibility-focused node, or null. */
    AccessibilityNodeInfoCompat getCursor();

    /** The cursor, else the node with input focus. */
    AccessibilityNodeInfoCompat getCursorOrInputCursor();

    boolean setCursor(AccessibilityNodeInfoCompat node, EventHandler.Callback callback);

    void clearCursor(EventHandler.Callback callback);

    /** Puts the cursor on the node, as touch exploration does. */
    void focusNode(AccessibilityNodeInfoCompat node);

    boolean moveNext(boolean shouldWrap, boolean shouldScroll, boolean useInputFocusAsPivot, int inputMode,
            EventHandler.Callback callback);

    boolean movePrevious(boolean shouldWrap, boolean shouldScroll, boolean useInputFocusAsPivot, int inputMode,
            EventHandler.Callback callback);

    boolean moveUp(int inputMode, EventHandler.Callback callback);

    boolean moveDown(int inputMode, EventHandler.Callback callback);

    /** Clicks the cursor node. */
    void activateCurrent(EventHandler.Callback callback);

    /** Runs a cursor action by id; 0 moves to the first node of the window, others do nothing. */
    boolean performAction(int action, EventHandler.Callback callback);

    void nextGranularity(EventHandler.Callback callback);

    void previousGranularity(EventHandler.Callback callback);

    CursorGranularity getFocusMode();

    void setFocusMode(CursorGranularity granularity, boolean announce, EventHandler.Callback callback);

    /** The granularity the cursor had on the node. */
    CursorGranularity getCursorState(AccessibilityNodeInfoCompat node);

    void restoreCursorState(CursorGranularity granularity, AccessibilityNodeInfoCompat node, boolean announce,
            EventHandler.Callback callback);

    /** The filter the cursor moves by for this finder; withSkipping also skips unspeakable nodes. */
    NodeFilter<AccessibilityNodeInfoCompat> getFilter(NodeFinder finder, boolean withSkipping);

    boolean isFocusLocked();

    void resetFocusState(boolean immediate);

    /** Remembers the edit field that last had input focus. */
    void initLastEditable();

    void addListener(FocusListener listener);

    void addWindowStateListener(WindowStateListener listener);

    void shutdown();
}
