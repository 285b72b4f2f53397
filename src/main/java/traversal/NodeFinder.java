package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Walks the nodes under a root in reading order: a node, then its children, depth first. The root
 * itself is never returned. Directions: 1 forward; -1, or 2 as a backward scroll, backward.
 */
public abstract class NodeFinder {
    protected final AccessibilityNodeInfoCompat root;

    protected NodeFinder(AccessibilityNodeInfoCompat root) {
        this.root = root == null ? null : AccessibilityNodeInfoCompat.obtain(root);
    }

    /** Whether the walk passes over the node's children, reading the node as one item. */
    protected boolean skipsChildren(AccessibilityNodeInfoCompat node) {
        return false;
    }

    /**
     * The node after the given one in the direction, as a copy, or null at the end. From the root,
     * forward gives the first node and backward the last.
     */
    public AccessibilityNodeInfoCompat find(AccessibilityNodeInfoCompat node, int direction) {
        if (root == null || node == null) {
            return null;
        }
        return direction == 1 ? next(node) : previous(node);
    }

    private AccessibilityNodeInfoCompat next(AccessibilityNodeInfoCompat node) {
        if (!skipsChildren(node) && node.getChildCount() > 0) {
            return node.getChild(0);
        }
        AccessibilityNodeInfoCompat current = AccessibilityNodeInfoCompat.obtain(node);
        AccessibilityNodeInfoCompat parent;
        while (!current.equals(root) && (parent = current.getParent()) != null) {
            int index = indexOf(parent, current);
            current.recycle();
            if (index >= 0 && index + 1 < parent.getChildCount()) {
                AccessibilityNodeInfoCompat sibling = parent.getChild(index + 1);
                parent.recycle();
                return sibling;
            }
            current = parent;
        }
        current.recycle();
        return null;
    }

    private AccessibilityNodeInfoCompat previous(AccessibilityNodeInfoCompat node) {
        if (node.equals(root)) {
            int count = root.getChildCount();
            return count == 0 ? null : lastIn(root.getChild(count - 1));
        }
        AccessibilityNodeInfoCompat parent = node.getParent();
        if (parent == null) {
            return null;
        }
        int index = indexOf(parent, node);
        if (index > 0) {
            AccessibilityNodeInfoCompat sibling = parent.getChild(index - 1);
            parent.recycle();
            return lastIn(sibling);
        }
        if (parent.equals(root)) {
            parent.recycle();
            return null;
        }
        return parent;
    }

    /** The last node in reading order at or below the node; takes over the node. */
    private AccessibilityNodeInfoCompat lastIn(AccessibilityNodeInfoCompat node) {
        while (node != null && !skipsChildren(node) && node.getChildCount() > 0) {
            AccessibilityNodeInfoCompat child = node.getChild(node.getChildCount() - 1);
            if (child == null) {
                break;
            }
            node.recycle();
            node = child;
        }
        return node;
    }

    private static int indexOf(AccessibilityNodeInfoCompat parent, AccessibilityNodeInfoCompat child) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            AccessibilityNodeInfoCompat candidate = parent.getChild(i);
            boolean same = child.equals(candidate);
            if (candidate != null) {
                candidate.recycle();
            }
            if (same) {
                return i;
            }
        }
        return -1;
    }

    public void recycle() {
        if (root != null) {
            root.recycle();
        }
    }
}
