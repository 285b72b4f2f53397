package util;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Holds one node and owns it: a node given to reset() is recycled when it is replaced or cleared.
 */
public class NodeRef {
    private AccessibilityNodeInfoCompat node;

    public AccessibilityNodeInfoCompat get() {
        return node;
    }

    public void reset(AccessibilityNodeInfoCompat newNode) {
        if (node != null && node != newNode) {
            node.recycle();
        }
        node = newNode;
    }

    /** Holds a copy of the other's node. */
    public void copyFrom(NodeRef other) {
        reset(other.node == null ? null : AccessibilityNodeInfoCompat.obtain(other.node));
    }

    public void clear() {
        reset(null);
    }

    public void recycle() {
        clear();
    }

    public static boolean isNull(NodeRef ref) {
        return ref == null || ref.node == null;
    }
}
