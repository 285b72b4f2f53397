/*
 * Implements the screen reader's cursor on top of accessibility focus. getCursor reads the focused
 * node, and setCursor asks a node to take focus. A move first tries to step inside the cursor's
 * text when a text granularity is set. Otherwise it searches the window's tree with a NodeFinder
 * built for the granularity, then scrolls the surrounding container or wraps to the window's edge.
 * Focus listeners hear of every successful move or scroll, and window-state listeners hear when
 * focus enters another window or is cleared. The granularity, the scroll lock and the last edit
 * field are the state shared across calls.
 */
package controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cursor.CursorController;
import cursor.CursorGranularity;
import traversal.ListNodeFinder;
import traversal.NodeFinder;
import traversal.NodeSearch;
import tts.AccessibilityFocusFinder;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeFilter;
import tts.NodeUtils;
import window.WindowUtils;

/**
 * The service's cursor: accessibility focus moved through the active window in reading order.
 * DEFAULT moves node by node and LISTMODE item by item; a text granularity moves through the text
 * of the cursor node and goes on to the next node when the text has no further unit. A move past
 * the last node scrolls the container it is in, when asked to, and the focus processor then
 * takes focus on into the new items.
 */
public class CursorControllerImpl implements CursorController {
    /** Nodes that have something to speak themselves or in a descendant. */
    private static final NodeFilter<AccessibilityNodeInfoCompat> SPEAKABLE =
            new NodeFilter<AccessibilityNodeInfoCompat>() {
                @Override
                public boolean accept(AccessibilityNodeInfoCompat node) {
                    // The speaking descendant is looked up only to test for it, and it is recycled
                    // at once. The null test compares only the reference, so it stays valid after
                    // recycling.
                    AccessibilityNodeInfoCompat speaking = NodeUtils.findSpeakingChild(node,
                            NodeUtils.speakingNodeFilter);
                    NodeUtils.recycle(speaking);
                    return speaking != null;
                }
            };
    /** List items as one, and what can take focus outside lists. */
    private static final NodeFilter<AccessibilityNodeInfoCompat> LIST_ITEMS =
            new NodeFilter<AccessibilityNodeInfoCompat>() {
                @Override
                public boolean accept(AccessibilityNodeInfoCompat node) {
                    // A list item passes even when shouldFocusNode would reject it.
                    return ListNodeFinder.isListItem(node) || NodeUtils.shouldFocusNode(node);
                }
            };

    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    /**
     * Copy-on-write lists let listeners be added while a notification loop iterates them, with no
     * ConcurrentModificationException.
     */
    private final List<FocusListener> focusListeners = new CopyOnWriteArrayList<>();
    private final List<WindowStateListener> windowStateListeners = new CopyOnWriteArrayList<>();
    /**
     * This is never null, because setFocusMode maps null to DEFAULT.
     */
    private CursorGranularity granularity = CursorGranularity.DEFAULT;
    /** Set while a scroll the cursor asked for has not been followed by a focus yet. */
    private boolean focusLocked;
    /**
     * -1 stands for no window seen since the last window-state change. The next focus event whose
     * source lies in any other window is then reported.
     */
    private int lastWindowId = -1;
    /**
     * This is set only by initLastEditable, and only to an editable node. It is refreshed before
     * it is handed out.
     */
    private AccessibilityNodeInfoCompat lastEditable;

    public CursorControllerImpl(ScreenReaderService service, GlobalVariables globalVariables) {
        this.service = service;
        this.globalVariables = globalVariables;
    }

    @Override
    public AccessibilityNodeInfoCompat getCursor() {
        // Each caller in this class recycles the node it receives.
        return AccessibilityFocusFinder.getFocusedNode(service, false);
    }

    /** The cursor, else the node with input focus, else the edit field that last had it. */
    @Override
    public AccessibilityNodeInfoCompat getCursorOrInputCursor() {
        AccessibilityNodeInfoCompat cursor = getCursor();
        if (cursor == null) {
            cursor = findInputFocus();
        }
        return cursor != null ? cursor : NodeUtils.refreshNode(lastEditable);
    }

    private AccessibilityNodeInfoCompat findInputFocus() {
        return NodeUtils.toCompat(service.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
    }

    @Override
    public boolean setCursor(AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
        return NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback);
    }

    @Override
    public void clearCursor(EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat cursor = getCursor();
        if (cursor != null) {
            // The node that lost focus is reported with its window id, read before the node is
            // recycled.
            NodeActions.performAction(cursor, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, callback);
            for (WindowStateListener listener : windowStateListeners) {
                listener.onWindowStateCleared(cursor, cursor.getWindowId());
            }
            cursor.recycle();
        }
    }

    @Override
    public void focusNode(AccessibilityNodeInfoCompat node) {
        // The result of the focus action is dropped.
        setCursor(node, EventHandler.EMPTY_CALLBACK);
    }

    @Override
    public boolean moveNext(boolean shouldWrap, boolean shouldScroll, boolean useInputFocusAsPivot, int inputMode,
            EventHandler.Callback callback) {
        return move(1, false, shouldWrap, shouldScroll, useInputFocusAsPivot, inputMode, callback);
    }

    @Override
    public boolean movePrevious(boolean shouldWrap, boolean shouldScroll, boolean useInputFocusAsPivot,
            int inputMode, EventHandler.Callback callback) {
        return move(-1, false, shouldWrap, shouldScroll, useInputFocusAsPivot, inputMode, callback);
    }

    /** To the previous node that lies wholly above the cursor (the row above). */
    @Override
    public boolean moveUp(int inputMode, EventHandler.Callback callback) {
        return move(-1, true, false, true, true, inputMode, callback);
    }

    /** To the next node that lies wholly below the cursor (the row below). */
    @Override
    public boolean moveDown(int inputMode, EventHandler.Callback callback) {
        return move(1, true, false, true, true, inputMode, callback);
    }

    /**
     * Moves in the direction (1 next, -1 previous). inputMode (0 touch, 1 keyboard) is handed to the
     * input-mode tracker; -1 leaves it. Without a cursor the move starts at the window's edge.
     */
    private boolean move(int direction, boolean vertical, boolean wrap, boolean scroll,
            boolean useInputFocusAsPivot, int inputMode, EventHandler.Callback callback) {
        // A negative inputMode skips the post and leaves the tracked mode as it was.
        if (inputMode >= 0) {
            service.getSpeechEventQueue().post(inputMode);
        }
        AccessibilityNodeInfoCompat pivot = getCursor();
        // When nothing has accessibility focus, the node with input focus can stand in, for
        // example an edit field the keyboard is typing into.
        if (pivot == null && useInputFocusAsPivot) {
            pivot = findInputFocus();
        }
        // Text comes first. Only when the cursor node lacks the granularity, or has no further
        // unit, does the search go on to other nodes. Vertical moves skip this step.
        if (pivot != null && granularity.value != 0 && !vertical && moveInText(pivot, direction, callback)) {
            pivot.recycle();
            return true;
        }
        // With a pivot, the search stays inside the pivot's own window. Without one, the active
        // window is used.
        AccessibilityNodeInfoCompat root = pivot == null ? WindowUtils.getActiveRoot(service) : NodeUtils.getRoot(pivot);
        if (root == null) {
            NodeUtils.recycle(pivot);
            return false;
        }
        NodeFinder finder = NodeSearch.create(root, direction, granularity, false);
        NodeFilter<AccessibilityNodeInfoCompat> filter = getFilter(finder, true);
        if (vertical && pivot != null) {
            // For example, moving down from a node whose bottom is 400 lets only candidates with
            // top >= 400 pass.
            filter = filter.and(otherRow(pivot, direction));
        }
        // Without a pivot the search starts at the root, so the match is the window's first node,
        // or its last when moving back.
        AccessibilityNodeInfoCompat target = NodeSearch.findNext(finder, pivot == null ? root : pivot, direction, filter);
        try {
            // Scrolling is tried before wrapping. A successful scroll counts as a finished move
            // even though focus has not moved yet.
            if (target == null && scroll && pivot != null && scrollFrom(pivot, direction, callback)) {
                return true;
            }
            if (target == null && wrap) {
                // Wrapping restarts the search from the root, as a move without a cursor does.
                target = NodeSearch.findNext(finder, root, direction, filter);
            }
            // A target that refuses focus counts as a failed move. The finally block still
            // recycles it.
            if (target == null || !setCursor(target, callback)) {
                return false;
            }
            for (FocusListener listener : focusListeners) {
                listener.onFocusChanged(target, direction, false, false, granularity);
            }
            return true;
        } finally {
            finder.recycle();
            // Every path that passed the root check recycles the pivot, root and target here.
            NodeUtils.recycleNodes(pivot, root, target);
        }
    }

    private boolean moveInText(AccessibilityNodeInfoCompat node, int direction, EventHandler.Callback callback) {
        // For example, a granularity value of 2 needs bit 2 set in getMovementGranularities().
        // Without it, the move falls through to the node search.
        if ((node.getMovementGranularities() & granularity.value) == 0) {
            return false;
        }
        Bundle args = new Bundle();
        args.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT, granularity.value);
        // Selection is not extended, so the action only moves the position within the text.
        args.putBoolean(AccessibilityNodeInfo.ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN, false);
        return NodeActions.performActionWithArgs(node, direction > 0
                ? AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY
                : AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, args, callback);
    }

    /** Nodes wholly below (direction 1) or above (-1) the node. */
    private static NodeFilter<AccessibilityNodeInfoCompat> otherRow(AccessibilityNodeInfoCompat node,
            final int direction) {
        // The pivot's bounds are read once when the filter is built, so every candidate is
        // compared with the same rectangle.
        final Rect from = new Rect();
        node.getBoundsInScreen(from);
        return new NodeFilter<AccessibilityNodeInfoCompat>() {
            @Override
            public boolean accept(AccessibilityNodeInfoCompat candidate) {
                Rect bounds = new Rect();
                candidate.getBoundsInScreen(bounds);
                // Touching edges count as another row. A candidate whose top equals the pivot's
                // bottom passes a downward move.
                return direction > 0 ? bounds.top >= from.bottom : bounds.bottom <= from.top;
            }
        };
    }

    /** Scrolls the nearest scrolling container around the node; listeners hear of the scroll. */
    private boolean scrollFrom(AccessibilityNodeInfoCompat node, int direction, EventHandler.Callback callback) {
        // The nearest scrollable ancestor is used. If its scroll action fails, nothing is locked
        // and no listener is told.
        AccessibilityNodeInfoCompat container = NodeUtils.getMatchingAncestor(node, NodeUtils::isScrollable);
        boolean scrolled = container != null && NodeActions.performAction(container, direction > 0
                ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, callback);
        if (scrolled) {
            // The lock stays until resetFocusState or a window-state change.
            focusLocked = true;
            for (FocusListener listener : focusListeners) {
                // Listeners receive the container with the scroll flag set, not a newly focused
                // node.
                listener.onFocusChanged(container, direction, true, false, granularity);
            }
        }
        NodeUtils.recycle(container);
        return scrolled;
    }

    @Override
    public void activateCurrent(EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat cursor = getCursor();
        if (cursor != null) {
            NodeActions.performAction(cursor, AccessibilityNodeInfo.ACTION_CLICK, callback);
            cursor.recycle();
        }
    }

    @Override
    public boolean performAction(int action, EventHandler.Callback callback) {
        // Only action 0 is handled: it puts the cursor on the first node of the active window. Any
        // other action returns false without a search.
        AccessibilityNodeInfoCompat root = action == 0 ? WindowUtils.getActiveRoot(service) : null;
        if (root == null) {
            return false;
        }
        NodeFinder finder = NodeSearch.create(root, 1, granularity, false);
        AccessibilityNodeInfoCompat first = NodeSearch.findNext(finder, root, 1, getFilter(finder, true));
        boolean moved = first != null && setCursor(first, callback);
        finder.recycle();
        NodeUtils.recycleNodes(root, first);
        return moved;
    }

    @Override
    public void nextGranularity(EventHandler.Callback callback) {
        changeGranularity(1, callback);
    }

    @Override
    public void previousGranularity(EventHandler.Callback callback) {
        changeGranularity(-1, callback);
    }

    /**
     * Steps through the granularities in their order, round; a text granularity counts only when
     * the cursor node can move by it. The new one is spoken.
     */
    private void changeGranularity(int step, EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat cursor = getCursor();
        // Without a cursor, no text granularity counts, so the loop stops only on granularities
        // whose value is 0.
        int supported = cursor == null ? 0 : cursor.getMovementGranularities();
        NodeUtils.recycle(cursor);
        CursorGranularity[] all = CursorGranularity.values();
        int index = granularity.ordinal();
        do {
            // Adding all.length keeps the index non-negative when stepping back from ordinal 0: (0
            // - 1 + n) % n = n - 1.
            index = (index + step + all.length) % all.length;
        } while (all[index].value != 0 && (supported & all[index].value) == 0);
        setFocusMode(all[index], true, callback);
    }

    @Override
    public CursorGranularity getFocusMode() {
        return granularity;
    }

    @Override
    public void setFocusMode(CursorGranularity granularity, boolean announce, EventHandler.Callback callback) {
        this.granularity = granularity == null ? CursorGranularity.DEFAULT : granularity;
        if (announce) {
            // The names array is indexed by ordinal. It needs one name per constant, in
            // declaration order.
            String name = service.getResources().getStringArray(R.array.cursor_granularity_names)[this.granularity.ordinal()];
            service.getSpeechController().speak(name, 2, 0, null, callback);
        }
    }

    @Override
    public CursorGranularity getCursorState(AccessibilityNodeInfoCompat node) {
        // The node is not consulted, because one granularity applies everywhere.
        return granularity;
    }

    @Override
    public void restoreCursorState(CursorGranularity granularity, AccessibilityNodeInfoCompat node, boolean announce,
            EventHandler.Callback callback) {
        if (granularity != null) {
            setFocusMode(granularity, announce, callback);
        }
    }

    /** List items in list mode, else what can take focus; withSkipping drops nodes with nothing to say. */
    @Override
    public NodeFilter<AccessibilityNodeInfoCompat> getFilter(NodeFinder finder, boolean withSkipping) {
        // The choice follows the finder's type, so a ListNodeFinder gets LIST_ITEMS.
        NodeFilter<AccessibilityNodeInfoCompat> filter = finder instanceof ListNodeFinder ? LIST_ITEMS
                : NodeUtils.DEFAULT_FILTER;
        // With skipping, a node must also pass SPEAKABLE, so nodes with nothing to speak are
        // stepped over.
        return withSkipping ? filter.and(SPEAKABLE) : filter;
    }

    @Override
    public boolean isFocusLocked() {
        return focusLocked;
    }

    @Override
    public void resetFocusState(boolean immediate) {
        focusLocked = false;
    }

    @Override
    public void initLastEditable() {
        NodeUtils.recycle(lastEditable);
        lastEditable = findInputFocus();
        // A node with input focus that is not editable is dropped, leaving the field null.
        if (lastEditable != null && !lastEditable.isEditable()) {
            lastEditable.recycle();
            lastEditable = null;
        }
    }

    @Override
    public void addListener(FocusListener listener) {
        focusListeners.add(listener);
    }

    @Override
    public void addWindowStateListener(WindowStateListener listener) {
        windowStateListeners.add(listener);
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    }

    /** Tells the window-state listeners when focus lands in another window; a new window resets it. */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // A window-state change forgets the last window and ends any scroll lock. The event's
            // source is not examined.
            lastWindowId = -1;
            focusLocked = false;
            return;
        }
        AccessibilityNodeInfoCompat source = NodeUtils.toCompat(event.getSource());
        // Only the first focus event in each window is reported, with state 1. Later moves inside
        // the same window stay silent.
        if (source != null && source.getWindowId() != lastWindowId) {
            lastWindowId = source.getWindowId();
            for (WindowStateListener listener : windowStateListeners) {
                listener.onWindowStateChanged(source, 1);
            }
        }
        NodeUtils.recycle(source);
    }

    /** Keyboard navigation: 1 next, 2 previous, 3 up, 4 down, 5 activate. */
    @Override
    public boolean onShortcut(int shortcutId, EventHandler.Callback callback) {
        switch (shortcutId) {
            case 1:
                // Keyboard moves wrap, scroll, fall back on input focus and mark keyboard input
                // (mode 1). The move's own result is ignored, so each known id returns true.
                moveNext(true, true, true, 1, callback);
                return true;
            case 2:
                movePrevious(true, true, true, 1, callback);
                return true;
            case 3:
                moveUp(1, callback);
                return true;
            case 4:
                moveDown(1, callback);
                return true;
            case 5:
                activateCurrent(callback);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void shutdown() {
        // After shutdown, no listener hears of later moves or window changes.
        focusListeners.clear();
        windowStateListeners.clear();
        NodeUtils.recycle(lastEditable);
        lastEditable = null;
    }
}
