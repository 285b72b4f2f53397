package util;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import tts.NodeUtils;

/**
 * Kinds of nodes that focus handling treats apart.
 */
public final class NodeTypes {

    private NodeTypes() {
    }

    /** A container that scrolls its content (list, grid, scroll view, pager). */
    public static boolean isScrollableContainer(AccessibilityNodeInfoCompat node) {
        return node != null && NodeUtils.isScrollable(node) && node.getChildCount() > 0;
    }

    /** A node that never takes focus and whose events are noise: gone, or invisible to the user. */
    public static boolean shouldSkipFocus(AccessibilityNodeInfoCompat node) {
        return node == null || !node.isVisibleToUser();
    }
}
