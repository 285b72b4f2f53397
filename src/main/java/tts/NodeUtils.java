package tts;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Collection;
import java.util.List;

/**
 * Node helpers: null-safe recycling and wrapping, focus rules and tree searches. A node that a
 * search returns is the caller's to recycle.
 */
public final class NodeUtils {

    /** Nodes that can take accessibility focus. */
    public static final NodeFilter<AccessibilityNodeInfoCompat> DEFAULT_FILTER =
            new NodeFilter<AccessibilityNodeInfoCompat>() {
                @Override
                public boolean accept(AccessibilityNodeInfoCompat node) {
                    return shouldFocusNode(node);
                }
            };

    /** Visible nodes that have something to say. */
    public static final NodeFilter<AccessibilityNodeInfoCompat> speakingNodeFilter =
            new NodeFilter<AccessibilityNodeInfoCompat>() {
                @Override
                public boolean accept(AccessibilityNodeInfoCompat node) {
                    return node != null && node.isVisibleToUser() && hasText(node);
                }
            };

    private NodeUtils() {
    }

    public static void recycleNodes(AccessibilityNodeInfoCompat... nodes) {
        for (AccessibilityNodeInfoCompat node : nodes) {
            recycle(node);
        }
    }

    public static void recycleNodes(Collection<?> nodes) {
        if (nodes == null) {
            return;
        }
        for (Object node : nodes) {
            if (node instanceof AccessibilityNodeInfoCompat) {
                recycle((AccessibilityNodeInfoCompat) node);
            } else if (node instanceof AccessibilityNodeInfo) {
                recycle((AccessibilityNodeInfo) node);
            }
        }
        nodes.clear();
    }

    public static void recycleNode(AccessibilityNodeInfoCompat... nodes) {
        recycleNodes(nodes);
    }

    public static void recycleNode(AccessibilityNodeInfo node) {
        recycle(node);
    }

    public static void recycleNodeList(List<AccessibilityNodeInfo> nodes) {
        recycleNodes(nodes);
    }

    public static void recycleInfo(AccessibilityNodeInfo node) {
        recycle(node);
    }

    public static void recycleRoot(AccessibilityNodeInfo root) {
        recycle(root);
    }

    public static void recycle(AccessibilityNodeInfoCompat node) {
        if (node != null) {
            node.recycle();
        }
    }

    public static void recycle(AccessibilityNodeInfo node) {
        if (node != null) {
            node.recycle();
        }
    }

    public static AccessibilityNodeInfoCompat toCompat(AccessibilityNodeInfo node) {
        return node == null ? null : AccessibilityNodeInfoCompat.wrap(node);
    }

    public static AccessibilityNodeInfoCompat wrap(AccessibilityNodeInfo node) {
        return toCompat(node);
    }

    public static AccessibilityNodeInfoCompat wrapNode(AccessibilityNodeInfo node) {
        return toCompat(node);
    }

    public static AccessibilityNodeInfoCompat copyNode(AccessibilityNodeInfoCompat node) {
        return node == null ? null : AccessibilityNodeInfoCompat.obtain(node);
    }

    /** A fresh copy of the node, or null when it is gone from the screen. */
    public static AccessibilityNodeInfoCompat refreshNode(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return null;
        }
        AccessibilityNodeInfoCompat copy = AccessibilityNodeInfoCompat.obtain(node);
        if (!copy.refresh()) {
            copy.recycle();
            return null;
        }
        return copy;
    }

    public static boolean hasFlag(AccessibilityNodeInfoCompat node, int action) {
        return node != null && (node.getActions() & action) != 0;
    }

    public static boolean hasLongClickAction(AccessibilityNodeInfoCompat node) {
        return hasFlag(node, AccessibilityNodeInfo.ACTION_LONG_CLICK) || (node != null && node.isLongClickable());
    }

    public static boolean isScrollable(AccessibilityNodeInfoCompat node) {
        return node != null && (node.isScrollable()
                || hasFlag(node, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                | AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD));
    }

    static boolean hasText(AccessibilityNodeInfoCompat node) {
        return !TextUtils.isEmpty(node.getText()) || !TextUtils.isEmpty(node.getContentDescription());
    }

    private static boolean isActionable(AccessibilityNodeInfoCompat node) {
        return node.isClickable() || node.isLongClickable() || node.isFocusable()
                || node.isCheckable() || node.isEditable();
    }

    /**
     * A node takes accessibility focus when it is visible and can be acted on, or has text and
     * no actionable ancestor that would speak it.
     */
    public static boolean shouldFocusNode(AccessibilityNodeInfoCompat node) {
        if (node == null || !node.isVisibleToUser()) {
            return false;
        }
        if (isActionable(node) || node.isScreenReaderFocusable()) {
            return true;
        }
        if (!hasText(node)) {
            return false;
        }
        AccessibilityNodeInfoCompat actionable = getMatchingAncestor(node, NodeUtils::isActionable);
        recycle(actionable);
        return actionable == null;
    }

    public static boolean isFocusableNode(AccessibilityNodeInfoCompat node) {
        return shouldFocusNode(node);
    }

    public static boolean isValidAccessibilityFocus(AccessibilityNodeInfoCompat node) {
        return shouldFocusNode(node);
    }

    public static boolean hasAccessibilityFocus(AccessibilityNodeInfoCompat node) {
        return node != null && node.isAccessibilityFocused();
    }

    /** No hover sound or vibration over a node that can't take focus. */
    public static boolean shouldSkipHoverFeedback(AccessibilityNodeInfoCompat node) {
        return !shouldFocusNode(node);
    }

    /** A direct child of a scrollable container that can take focus (a list item). */
    public static boolean isTopLevelScrollItem(AccessibilityNodeInfoCompat node) {
        if (!shouldFocusNode(node)) {
            return false;
        }
        AccessibilityNodeInfoCompat parent = node.getParent();
        boolean result = isScrollable(parent);
        recycle(parent);
        return result;
    }

    public static boolean isDescendantOf(AccessibilityNodeInfoCompat node,
            AccessibilityNodeInfoCompat ancestor) {
        if (node == null || ancestor == null) {
            return false;
        }
        AccessibilityNodeInfoCompat found = getMatchingAncestor(node, parent -> parent.equals(ancestor));
        recycle(found);
        return found != null;
    }

    public static boolean isAncestorOf(AccessibilityNodeInfoCompat ancestor,
            AccessibilityNodeInfoCompat node) {
        return isDescendantOf(node, ancestor);
    }

    /** The node itself or its nearest ancestor that takes focus; a copy, or null. */
    public static AccessibilityNodeInfoCompat getFocusTarget(AccessibilityNodeInfoCompat node) {
        return getSelfOrMatchingAncestor(node, DEFAULT_FILTER);
    }

    /** The node itself or its nearest ancestor that the filter accepts; a copy, or null. */
    public static AccessibilityNodeInfoCompat getSelfOrMatchingAncestor(AccessibilityNodeInfoCompat node,
            NodeFilter<AccessibilityNodeInfoCompat> filter) {
        AccessibilityNodeInfoCompat current = copyNode(node);
        while (current != null && !filter.accept(current)) {
            AccessibilityNodeInfoCompat parent = current.getParent();
            current.recycle();
            current = parent;
        }
        return current;
    }

    /** The nearest ancestor of the node that the filter accepts; a copy, or null. */
    public static AccessibilityNodeInfoCompat getMatchingAncestor(AccessibilityNodeInfoCompat node,
            NodeFilter<AccessibilityNodeInfoCompat> filter) {
        AccessibilityNodeInfoCompat parent = node == null ? null : node.getParent();
        AccessibilityNodeInfoCompat found = getSelfOrMatchingAncestor(parent, filter);
        recycle(parent);
        return found;
    }

    /** What takes focus when the user touches this node. */
    public static AccessibilityNodeInfoCompat findFocusFromHover(AccessibilityNodeInfoCompat touched) {
        return getFocusTarget(touched);
    }

    /** The top of the node's tree; a copy. */
    public static AccessibilityNodeInfoCompat getRoot(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat current = copyNode(node);
        AccessibilityNodeInfoCompat parent = current == null ? null : current.getParent();
        while (parent != null) {
            current.recycle();
            current = parent;
            parent = current.getParent();
        }
        return current;
    }

    /** The first node at or below this one, in depth-first order, that the filter accepts. */
    public static AccessibilityNodeInfoCompat findSpeakingChild(AccessibilityNodeInfoCompat node,
            NodeFilter<AccessibilityNodeInfoCompat> filter) {
        if (node == null) {
            return null;
        }
        if (filter.accept(node)) {
            return copyNode(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfoCompat child = node.getChild(i);
            AccessibilityNodeInfoCompat found = findSpeakingChild(child, filter);
            recycle(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The editable node at or below this one (e.g. a field inside a web view). */
    public static AccessibilityNodeInfoCompat findEditNode(AccessibilityNodeInfoCompat node) {
        return findSpeakingChild(node, new NodeFilter<AccessibilityNodeInfoCompat>() {
            @Override
            public boolean accept(AccessibilityNodeInfoCompat candidate) {
                return candidate.isEditable();
            }
        });
    }

    /** The window's own copy of the node, or null when the window doesn't hold it. */
    public static AccessibilityNodeInfoCompat findInWindow(final AccessibilityNodeInfoCompat node,
            AccessibilityWindowInfo window) {
        if (node == null || window == null) {
            return null;
        }
        AccessibilityNodeInfoCompat root = toCompat(window.getRoot());
        AccessibilityNodeInfoCompat found = findSpeakingChild(root,
                new NodeFilter<AccessibilityNodeInfoCompat>() {
                    @Override
                    public boolean accept(AccessibilityNodeInfoCompat candidate) {
                        return candidate.equals(node);
                    }
                });
        recycle(root);
        return found;
    }
}
