package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import cursor.CursorGranularity;
import tts.NodeFilter;

/**
 * Searches the reading order for nodes that pass a filter.
 */
public final class NodeSearch {

    private NodeSearch() {
    }

    /** A finder for the granularity's reading order under the node, which it never returns. */
    public static NodeFinder create(AccessibilityNodeInfoCompat node, int direction, CursorGranularity granularity,
            boolean includeRoot) {
        if (granularity == CursorGranularity.LISTMODE) {
            return new ListNodeFinder(node);
        }
        return new DefaultNodeFinder(node);
    }

    /** The first node after the given one that passes the filter, as a copy, or null. */
    public static AccessibilityNodeInfoCompat findNext(NodeFinder finder, AccessibilityNodeInfoCompat node,
            int direction, NodeFilter<AccessibilityNodeInfoCompat> filter) {
        AccessibilityNodeInfoCompat current = finder.find(node, direction);
        while (current != null && !filter.accept(current)) {
            AccessibilityNodeInfoCompat next = finder.find(current, direction);
            current.recycle();
            current = next;
        }
        return current;
    }

    /**
     * The scroll direction of a focus move: 1 forward for a move to a next item (positive), 2
     * backward for a move to a previous one (negative), 0 unknown.
     */
    public static int toDirection(int itemDirection) {
        return itemDirection > 0 ? 1 : itemDirection < 0 ? 2 : 0;
    }
}
