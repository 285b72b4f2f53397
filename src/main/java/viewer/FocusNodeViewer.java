package viewer;

import android.content.Context;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Shows the properties of the focused node (text, description, class, id, bounds, actions).
 */
public class FocusNodeViewer {
    private final Context context;

    public FocusNodeViewer(Context context) {
        this.context = context;
    }

    public void show(AccessibilityNodeInfoCompat node) {
        // PENDING(#11)
    }
}
