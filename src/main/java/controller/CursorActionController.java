package controller;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import core.Analytics;
import cursor.CursorController;
import cursor.CursorGranularity;
import traversal.NodeFinder;
import traversal.NodeSearch;
import tts.EventHandler;
import tts.NodeFilter;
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
        final int action = forward ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
        NodeFilter<AccessibilityNodeInfoCompat> scrolls = candidate -> NodeUtils.hasFlag(candidate, action);
        AccessibilityNodeInfoCompat cursor = cursorController.getCursor();
        AccessibilityNodeInfoCompat node = NodeUtils.getSelfOrMatchingAncestor(cursor, scrolls);
        NodeUtils.recycle(cursor);
        if (node == null) {
            node = findInWindow(1, null, scrolls);
        }
        boolean scrolled = node != null && NodeActions.performAction(node, action, callback);
        NodeUtils.recycleNodes(node);
        return scrolled;
    }

    /** Puts the cursor on the first (or last) node of the active window it can move to. */
    public boolean moveToEdge(boolean last, EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat target = findInWindow(last ? -1 : 1, cursorController.getFocusMode(), null);
        boolean moved = target != null && cursorController.setCursor(target, callback);
        NodeUtils.recycleNodes(target);
        return moved;
    }

    /**
     * The first node from the active window's edge in the direction, in the cursor's reading order
     * for the granularity, that passes the filter (the cursor's own when null); a copy, or null.
     */
    private AccessibilityNodeInfoCompat findInWindow(int direction, CursorGranularity granularity,
            NodeFilter<AccessibilityNodeInfoCompat> filter) {
        AccessibilityNodeInfoCompat root = WindowUtils.getActiveRoot(service);
        if (root == null) {
            return null;
        }
        NodeFinder finder = NodeSearch.create(root, direction, granularity, false);
        AccessibilityNodeInfoCompat found = NodeSearch.findNext(finder, root, direction,
                filter != null ? filter : cursorController.getFilter(finder, true));
        finder.recycle();
        NodeUtils.recycleNodes(root);
        return found;
    }
}
