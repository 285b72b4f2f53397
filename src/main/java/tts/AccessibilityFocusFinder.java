package tts;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Finds the node that holds accessibility focus in the active window.
 */
public final class AccessibilityFocusFinder {

    private AccessibilityFocusFinder() {
    }

    /**
     * The accessibility-focused node, or, when none is and fallbackToRoot is set, the root of the
     * active window; null otherwise. The caller recycles it.
     */
    public static AccessibilityNodeInfoCompat getFocusedNode(AccessibilityService service,
            boolean fallbackToRoot) {
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return null;
        }
        AccessibilityNodeInfo focused = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
        if (focused != null) {
            root.recycle();
            return AccessibilityNodeInfoCompat.wrap(focused);
        }
        if (fallbackToRoot) {
            return AccessibilityNodeInfoCompat.wrap(root);
        }
        root.recycle();
        return null;
    }
}
