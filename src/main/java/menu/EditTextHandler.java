package menu;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import cursor.FocusCursor;
import util.InputHistory;

/**
 * The edit menu of a focused edit field: cursor moves, selection, cut, copy, paste, undo.
 */
public class EditTextHandler {
    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    private final InputHistory inputHistory;
    private final FocusCursor focusCursor;

    public EditTextHandler(ScreenReaderService service, GlobalVariables globalVariables, InputHistory inputHistory,
            FocusCursor focusCursor) {
        this.service = service;
        this.globalVariables = globalVariables;
        this.inputHistory = inputHistory;
        this.focusCursor = focusCursor;
    }

    /** Prepares the menu for the node; false when it is no edit field. */
    public boolean prepare(AccessibilityNodeInfoCompat node) {
        return false; // PENDING(#11)
    }

    public void show() {
        // PENDING(#11)
    }
}
