package window;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Roots of the service's windows.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /** The root of the active window, or null; the caller recycles it. */
    public static AccessibilityNodeInfoCompat getActiveRoot(AccessibilityService service) {
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        return root == null ? null : AccessibilityNodeInfoCompat.wrap(root);
    }
}
