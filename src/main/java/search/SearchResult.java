package search;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * The node the SearchEngine remembered for a window.
 */
public class SearchResult {
    private final AccessibilityNodeInfoCompat node;

    public SearchResult(AccessibilityNodeInfoCompat node) {
        this.node = node;
    }

    /** The remembered node; the caller recycles it. */
    public AccessibilityNodeInfoCompat getNode() {
        return node;
    }
}
