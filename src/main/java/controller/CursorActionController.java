package controller;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import core.Analytics;
import cursor.CursorController;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeUtils;
import window.WindowUtils;

/**
 * Cursor actions the gestures ask for beyond moving by granularity: scrolling the content around
 * the cursor and jumping to the first or last item of the window.
 */
public class CursorActionController {
    private final ScreenReaderService service;
    private final CursorController cursorController;

    public CursorActionController(ScreenReaderService service, Compositor compositor,
            CursorController cursorController, Analytics analytics) {
        this.service = service;
        this.cursorController = cursorController;
    }

    /**
     * Scrolls the nearest scrollable ancestor of the cursor, else the first scrollable node of the
     * active window, one page forward or back. False when nothing scrolls.
     */
    public boolean scroll(boolean forward, EventHandler.Callback callback) {
        int action = forward ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
        AccessibilityNodeInfoCompat node = cursorController.getCursor();
        while (node != null && !NodeUtils.hasFlag(node, action)) {
            AccessibilityNodeInfoCompat parent = node.getParent();
            node.recycle();
            node = parent;
        }
        if (node == null) {
            AccessibilityNodeInfoCompat root = WindowUtils.getActiveRoot(service);
            node = find(root, action, false);
            NodeUtils.recycleNodes(root);
        }
        boolean scrolled = node != null && NodeActions.performAction(node, action, callback);
        NodeUtils.recycleNodes(node);
        return scrolled;
    }

    /** Puts the cursor on the first (or last) node of the active window that can take focus. */
    public boolean moveToEdge(boolean last, EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat root = WindowUtils.getActiveRoot(service);
        AccessibilityNodeInfoCompat target = find(root, 0, last);
        NodeUtils.recycleNodes(root);
        boolean moved = target != null && cursorController.setCursor(target, callback);
        NodeUtils.recycleNodes(target);
        return moved;
    }

    /**
     * Walks the tree in reading order (a node before its children) for a node with the action, or,
     * with action 0, for one that takes focus; the first match, or the last when last is set. The
     * result is a copy the caller recycles.
     */
    private static AccessibilityNodeInfoCompat find(AccessibilityNodeInfoCompat node, int action, boolean last) {
        if (node == null) {
            return null;
        }
        AccessibilityNodeInfoCompat found = null;
        if (action == 0 ? NodeUtils.shouldFocusNode(node) : NodeUtils.hasFlag(node, action)) {
            found = AccessibilityNodeInfoCompat.obtain(node);
            if (!last) {
                return found;
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfoCompat child = node.getChild(i);
            AccessibilityNodeInfoCompat match = find(child, action, last);
            NodeUtils.recycleNodes(child);
            if (match != null) {
                NodeUtils.recycleNodes(found);
                found = match;
                if (!last) {
                    return found;
                }
            }
        }
        return found;
    }
}
