/*
 * Remembers the last text selection reported for each accessibility node and replays it on the
 * node that now has focus. TYPE_VIEW_TEXT_SELECTION_CHANGED events store start and end per source
 * node in selectionByNode. TYPE_WINDOWS_CHANGED drops entries whose nodes are stale or hidden.
 * onFocusChanged classifies the new focus as web, edit or plain node and picks up its stored
 * selection. performPendingActions then sends set-text and set-selection actions to the matching
 * node, and releaseNodes recycles the held focus and edit nodes.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeUtils;
import tts.SdkCheck;
import util.WindowList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cursor.CursorGranularity;

public class TextSelectionTracker implements AccessibilityEventHandler {
    /**
     * Focus modes set by onFocusChanged and read by performPendingActions to decide which node
     * gets which actions.
     */
    private static final int FOCUS_NODE = 0;
    private static final int FOCUS_WEB = 1;
    private static final int FOCUS_EDIT = 2;

    private int focusMode;
    private AccessibilityNodeInfoCompat focusNode;
    private AccessibilityNodeInfoCompat editNode;
    private CursorGranularity sourceRoot;
    private Selection selection;
    /**
     * The map owns its keys: each key is a copy obtained from an event and is recycled when
     * pruned. Lookups go through the node's equals and hashCode rather than identity.
     */
    private Map<AccessibilityNodeInfoCompat, Selection> selectionByNode = new HashMap<>();

    /**
     * Does nothing when the focused node has no stored selection; otherwise it sends the stored
     * start and end unchanged as ACTION_SET_SELECTION arguments.
     */
    private void setSelectionArguments(AccessibilityNodeInfoCompat node, EventHandler.Callback focusReceiver) {
        if (selection == null) {
            return;
        }
        final Bundle arguments = new Bundle();
        arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, selection.start);
        arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, selection.end);
        NodeActions.performActionWithArgs(node, AccessibilityNodeInfo.ACTION_SET_SELECTION, arguments, focusReceiver);
    }

    /**
     * Writes the node's current text back to it through ACTION_SET_TEXT; a node without text gets
     * no action.
     */
    private void setTextArguments(AccessibilityNodeInfoCompat node, EventHandler.Callback focusReceiver) {
        CharSequence text = node.getText();
        if (text == null) {
            return;
        }

        final Bundle arguments = new Bundle();
        arguments.putCharSequence(
                AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        NodeActions.performActionWithArgs(node, AccessibilityNodeInfo.ACTION_SET_TEXT, arguments, focusReceiver);
    }

    /**
     * Leaves focusMode and editNode as they are; releaseNodes clears editNode itself before
     * calling this.
     */
    private void clearState() {
        focusNode = null;
        selection = null;
        sourceRoot = null;
    }

    /**
     * Collects keys first and removes them afterwards, because removing inside the keySet loop
     * would throw ConcurrentModificationException. A node is dropped when refresh fails or isVisibleToUser() is
     * false.
     */
    private void pruneSelections() {
        List<AccessibilityNodeInfoCompat> keysToDelete = new ArrayList<>();
        for (AccessibilityNodeInfoCompat node : selectionByNode.keySet()) {
            if (!refreshNode(node) || !node.isVisibleToUser()) {
                keysToDelete.add(node);
            }
        }

        for (AccessibilityNodeInfoCompat node : keysToDelete) {
            selectionByNode.remove(node);
            try {
                node.recycle();
            } catch (IllegalStateException e) {
                // Close call but harmless.
            }
        }
    }

    public void releaseNodes() {
        if (focusNode != null) {
            try {
                focusNode.recycle();
            } catch (IllegalStateException e) {
                // Close call but harmless.
            }
            focusNode = null;
        }
        if (editNode != null) {
            try {
                editNode.recycle();
            } catch (IllegalStateException e) {
                // Close call but harmless.
            }
            editNode = null;
        }
        clearState();
    }

    /**
     * Web and edit focus get their text written back before the selection, so the selection is the
     * last action on the node; plain nodes get only the selection. Edit mode acts on the edit
     * node, not on the focused one.
     */
    public void performPendingActions(EventHandler.Callback focusReceiver) {
        switch (focusMode) {
            case FOCUS_WEB:
                if (focusNode != null) {
                    setTextArguments(focusNode, focusReceiver);
                    setSelectionArguments(focusNode, focusReceiver);
                }
                break;
            case FOCUS_NODE:
                if (focusNode != null) {
                    setSelectionArguments(focusNode, focusReceiver);
                }
                break;
            case FOCUS_EDIT:
                if(editNode != null) {
                    setTextArguments(editNode, focusReceiver);
                    setSelectionArguments(editNode, focusReceiver);
                }
                break;
        }
    }

    public void onFocusChanged(AccessibilityNodeInfoCompat node, CursorGranularity source, ScreenReaderService service) {
        if (node == null) {
            return;
        }

        // Remember the focused node and the selection last reported for it.
        if (SdkCheck.isSupported()) {
            AccessibilityNodeInfoCompat webFocus;
            WindowList winList = new WindowList(service);
            // Web content is checked before the edit-node search, so a node under a web root never
            // reaches FOCUS_EDIT.
            AccessibilityNodeInfoCompat webRoot = winList.findWebRoot(node);
            if (webRoot != null) {
                focusMode = FOCUS_WEB;
                focusNode = AccessibilityNodeInfoCompat.obtain(node);
                editNode = null;
                sourceRoot = source;
                selection = getNodeSelection(node);
                return;
            }

            webFocus = NodeUtils.findEditNode(node);
            if (webFocus != null) {
                focusMode = FOCUS_EDIT;
                focusNode = AccessibilityNodeInfoCompat.obtain(node);
                // The found edit node is stored as it is, and its selection is looked up under it
                // rather than under the focused node.
                editNode = webFocus;
                sourceRoot = source;
                selection = getNodeSelection(editNode);
                return;
            }
        }

        // Reached when the SDK check fails, or when the node is neither in web content nor tied to
        // an edit node.
        focusMode = FOCUS_NODE;
        focusNode = AccessibilityNodeInfoCompat.obtain(node);
        editNode = null;
        sourceRoot = source;
        selection = getNodeSelection(node);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback focusReceiver) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                pruneSelections();
                break;

            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                AccessibilityNodeInfo eventNode = event.getSource();
                if (eventNode != null) {
                    // The event's own node is recycled below, so a separate copy is wrapped to
                    // serve as the map key.
                    AccessibilityNodeInfoCompat node = NodeUtils.wrap(AccessibilityNodeInfo.obtain(eventNode));
                    Selection selection =
                            new Selection(event.getFromIndex(), event.getToIndex());
                    // For a known node, put replaces only the value and keeps the earlier key
                    // object, so the new copy is not stored and is recycled. For a new node the
                    // copy becomes the key and the map keeps it.
                    boolean known = selectionByNode.containsKey(node);
                    selectionByNode.put(node, selection);
                    if (known) {
                        try {
                            node.recycle();
                        } catch (IllegalStateException e) {
                            // Close call but harmless.
                        }
                    }

                    try {
                        eventNode.recycle();
                    } catch (IllegalStateException e) {
                        // Close call but harmless.
                    }
                }
                break;
        }
    }

    /**
     * Only these two types reach onAccessibilityEvent.
     */
    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_WINDOWS_CHANGED
                | AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED;
    }

    /**
     * Updates the node from the live hierarchy; a false return or any exception makes
     * pruneSelections drop the node.
     */
    private boolean refreshNode(AccessibilityNodeInfoCompat node) {
        try {
            return ((AccessibilityNodeInfo)node.getInfo()).refresh();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null node and a node with no stored entry both give null, which setSelectionArguments
     * treats as nothing to replay.
     */
    private Selection getNodeSelection(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return null;
        }
        return selectionByNode.get(node);
    }

    public CursorGranularity getSourceRoot() {
        return sourceRoot;
    }

    public AccessibilityNodeInfoCompat getFocusNode() {
        return focusNode;
    }

    public AccessibilityNodeInfoCompat getEditNode() {
        return editNode;
    }

    /**
     * Immutable pair of indices taken from the event's fromIndex and toIndex.
     */
    public static class Selection {
        public final int start;
        public final int end;

        public Selection(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
