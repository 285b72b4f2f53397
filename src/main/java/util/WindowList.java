package util;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

import tts.NodeUtils;

/**
 * The screen's windows: which window holds a node, whether the set of windows changed since the
 * last look, and the web content a node sits in.
 */
public class WindowList {
    private static List<Integer> lastWindowIds = new ArrayList<>();
    private final boolean includeSystemWindows;
    private AccessibilityService service;
    private final List<AccessibilityWindowInfo> windows = new ArrayList<>();
    private boolean changed;

    /** Windows set by setWindows; system windows (status and navigation bar) count or not. */
    public WindowList(boolean includeSystemWindows) {
        this.includeSystemWindows = includeSystemWindows;
    }

    /** The service's current windows. */
    public WindowList(AccessibilityService service) {
        this(true);
        this.service = service;
        setWindows(service.getWindows());
    }

    public void setWindows(List<AccessibilityWindowInfo> newWindows) {
        windows.clear();
        List<Integer> ids = new ArrayList<>();
        if (newWindows != null) {
            for (AccessibilityWindowInfo window : newWindows) {
                if (includeSystemWindows || window.getType() != AccessibilityWindowInfo.TYPE_SYSTEM) {
                    windows.add(window);
                    ids.add(window.getId());
                }
            }
        }
        synchronized (WindowList.class) {
            changed = !ids.equals(lastWindowIds);
            lastWindowIds = ids;
        }
    }

    /** The windows as last set. */
    public List<AccessibilityWindowInfo> getWindows() {
        return windows;
    }

    /** Whether the windows differ from those of the list set before this one. */
    public boolean hasWindowChanged() {
        return changed;
    }

    public AccessibilityWindowInfo getWindow(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return null;
        }
        for (AccessibilityWindowInfo window : windows) {
            if (window.getId() == node.getWindowId()) {
                return window;
            }
        }
        return null;
    }

    /** The web view the node is part of (a copy), or null. */
    public AccessibilityNodeInfoCompat findWebRoot(AccessibilityNodeInfoCompat node) {
        return NodeUtils.getSelfOrMatchingAncestor(node,
                current -> "android.webkit.WebView".contentEquals(String.valueOf(current.getClassName())));
    }
}
