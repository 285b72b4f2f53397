package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Walks the nodes under a root in reading order. Directions: 1 forward, -1 backward.
 */
public abstract class NodeFinder {
    protected final AccessibilityNodeInfoCompat root;

    protected NodeFinder(AccessibilityNodeInfoCompat root) {
        this.root = root == null ? null : AccessibilityNodeInfoCompat.obtain(root);
    }

    /** The node after the given one in the direction, as a copy, or null at the end. */
    public abstract AccessibilityNodeInfoCompat find(AccessibilityNodeInfoCompat node, int direction);

    public void recycle() {
        if (root != null) {
            root.recycle();
        }
    }
}
