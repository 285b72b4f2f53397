package menu;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import cursor.FocusCursor;
import util.InputHistory;

/**
 * A menu of the accessibility actions of the focused node; picking one performs it.
 */
public class NodeActionMenu {
    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    private final InputHistory inputHistory;
    private final FocusCursor focusCursor;

    public NodeActionMenu(ScreenReaderService service, GlobalVariables globalVariables, InputHistory inputHistory,
            FocusCursor focusCursor) {
        this.service = service;
        this.globalVariables = globalVariables;
        this.inputHistory = inputHistory;
        this.focusCursor = focusCursor;
    }

    /** Whether the node has actions to list (the express menu then offers the node menu). */
    public boolean tryOpen(AccessibilityNodeInfoCompat node) {
        return false; // PENDING(#11)
    }

    /** Collects the node's actions; false when it has none. */
    public boolean prepare(AccessibilityNodeInfoCompat node) {
        return false; // PENDING(#11)
    }

    public void show() {
        // PENDING(#11)
    }
}
