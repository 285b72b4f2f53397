package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Reading order of the whole tree: a node, then its children, depth first.
 */
public class DefaultNodeFinder extends NodeFinder {

    public DefaultNodeFinder(AccessibilityNodeInfoCompat root) {
        super(root);
    }
}
