package search;

import android.text.TextUtils;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityWindowInfoCompat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the last focused node of each window, so focus can go back to it when the window
 * returns. A window is known by its id and title; the oldest of more than 16 windows is dropped.
 */
public class SearchEngine {
    private static final int MAX_WINDOWS = 16;
    private static SearchEngine instance;

    private final Map<Integer, Saved> saved = new LinkedHashMap<Integer, Saved>(MAX_WINDOWS, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Saved> eldest) {
            if (size() <= MAX_WINDOWS) {
                return false;
            }
            eldest.getValue().node.recycle();
            return true;
        }
    };

    private static class Saved {
        final CharSequence title;
        final AccessibilityNodeInfoCompat node;

        Saved(CharSequence title, AccessibilityNodeInfoCompat node) {
            this.title = title;
            this.node = node;
        }
    }

    public static synchronized SearchEngine getInstance() {
        if (instance == null) {
            instance = new SearchEngine();
        }
        return instance;
    }

    /** Remembers a copy of the node for its window; uptime is when it was focused. */
    public synchronized void submit(AccessibilityNodeInfoCompat node, SearchRequest request, long uptime) {
        AccessibilityWindowInfoCompat window = node.getWindow();
        CharSequence title = null;
        if (window != null) {
            title = window.getTitle();
            window.recycle();
        }
        Saved old = saved.put(node.getWindowId(), new Saved(title, AccessibilityNodeInfoCompat.obtain(node)));
        if (old != null) {
            old.node.recycle();
        }
    }

    /** The node remembered for the window when its title is still the same, or null. */
    public synchronized SearchResult search(int windowId, CharSequence windowTitle) {
        Saved entry = saved.get(windowId);
        if (entry == null || !TextUtils.equals(entry.title, windowTitle)) {
            return null;
        }
        return new SearchResult(AccessibilityNodeInfoCompat.obtain(entry.node));
    }
}
