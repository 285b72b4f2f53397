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

    /** A finder for the granularity's reading order under the node's root. */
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
        return null; // PENDING(#11)
    }

    /** The search direction (1 forward, -1 backward) of a focus item direction. */
    public static int toDirection(int itemDirection) {
        return itemDirection < 0 ? -1 : 1; // PENDING(#11)
    }
}
