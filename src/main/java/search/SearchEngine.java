package search;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Remembers the last focused node of each window, so focus can go back to it when the window
 * returns.
 */
public class SearchEngine {
    private static SearchEngine instance;

    public static synchronized SearchEngine getInstance() {
        if (instance == null) {
            instance = new SearchEngine();
        }
        return instance;
    }

    /** Remembers the node for its window; uptime is when it was focused. */
    public void submit(AccessibilityNodeInfoCompat node, SearchRequest request, long uptime) {
        // PENDING(#11)
    }

    /** The node remembered for the window, or null. */
    public SearchResult search(int windowId, CharSequence windowTitle) {
        return null; // PENDING(#11)
    }
}
