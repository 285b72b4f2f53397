package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Reading order of list mode: the items of lists and grids, one item at a time.
 */
public class ListNodeFinder extends NodeFinder {

    public ListNodeFinder(AccessibilityNodeInfoCompat root) {
        super(root);
    }

    @Override
    public AccessibilityNodeInfoCompat find(AccessibilityNodeInfoCompat node, int direction) {
        return null; // PENDING(#11)
    }
}
