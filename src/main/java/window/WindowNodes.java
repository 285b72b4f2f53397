package window;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

/**
 * The root node of the window the user works in.
 */
public final class WindowNodes {

    private WindowNodes() {
    }

    /** The root of the active window, or null; the caller recycles it. */
    public static AccessibilityNodeInfoCompat getRootNode(ScreenReaderService service) {
        return WindowUtils.getActiveRoot(service);
    }
}
