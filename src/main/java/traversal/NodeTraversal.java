package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Steps through the reading order of the tree a node belongs to.
 */
public final class NodeTraversal {

    private NodeTraversal() {
    }

    /** The node after the given one in the direction (1 forward, -1 backward), as a copy, or null. */
    public static AccessibilityNodeInfoCompat next(AccessibilityNodeInfoCompat node, int direction) {
        return null; // PENDING(#11)
    }
}
