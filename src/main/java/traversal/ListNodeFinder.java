package traversal;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import tts.NodeRoles;
import tts.NodeUtils;
import util.NodeTypes;

/**
 * Reading order of list mode: as the default order, but each item of a list or grid is read as
 * one, without stepping into its content.
 */
public class ListNodeFinder extends NodeFinder {

    public ListNodeFinder(AccessibilityNodeInfoCompat root) {
        super(root);
    }

    @Override
    protected boolean skipsChildren(AccessibilityNodeInfoCompat node) {
        return isListItem(node);
    }

    /** From inside a list item, the walk goes on from the item. */
    @Override
    public AccessibilityNodeInfoCompat find(AccessibilityNodeInfoCompat node, int direction) {
        AccessibilityNodeInfoCompat item = NodeUtils.getMatchingAncestor(node, ListNodeFinder::isListItem);
        try {
            return super.find(item != null ? item : node, direction);
        } finally {
            NodeUtils.recycle(item);
        }
    }

    /** A visible child of a list, a grid or another scrolling container. */
    public static boolean isListItem(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat parent = node == null ? null : node.getParent();
        if (parent == null) {
            return false;
        }
        int role = NodeRoles.getRole(parent);
        boolean item = node.isVisibleToUser() && (role == NodeRoles.ROLE_LIST || role == NodeRoles.ROLE_GRID
                || NodeTypes.isScrollableContainer(parent));
        NodeUtils.recycle(parent);
        return item;
    }
}
