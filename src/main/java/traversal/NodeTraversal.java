package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import tts.NodeUtils;

/**
 * Steps through the reading order of the tree a node belongs to.
 */
public final class NodeTraversal {

    private NodeTraversal() {
    }

    /** The node after the given one in the direction (1 forward, -1 backward), as a copy, or null. */
    public static AccessibilityNodeInfoCompat next(AccessibilityNodeInfoCompat node, int direction) {
        if (node == null) {
            return null;
        }
        AccessibilityNodeInfoCompat root = NodeUtils.getRoot(node);
        NodeFinder finder = new DefaultNodeFinder(root);
        try {
            return finder.find(node, direction);
        } finally {
            finder.recycle();
            NodeUtils.recycle(root);
        }
    }
}
