package window;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

/**
 * Roots of windows by what they hold.
 */
public final class WindowRoots {

    private WindowRoots() {
    }

    /**
     * The root of the window that holds accessibility focus, else of the active window; null when
     * there is none. The caller recycles it.
     */
    public static AccessibilityNodeInfoCompat getAccessibilityFocusedRoot(ScreenReaderService service) {
        AccessibilityNodeInfo focus = service.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
        if (focus != null) {
            AccessibilityWindowInfo window = focus.getWindow();
            focus.recycle();
            AccessibilityNodeInfo root = window == null ? null : window.getRoot();
            if (root != null) {
                return AccessibilityNodeInfoCompat.wrap(root);
            }
        }
        return WindowUtils.getActiveRoot(service);
    }
}
