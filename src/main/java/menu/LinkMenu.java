package menu;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.ScreenReaderService;

/**
 * A menu of the links in a node's text; picking one opens it.
 */
public class LinkMenu {
    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;

    public LinkMenu(ScreenReaderService service, GlobalVariables globalVariables) {
        this.service = service;
        this.globalVariables = globalVariables;
    }

    /** Collects the node's links; false when it has none. */
    public boolean prepare(AccessibilityNodeInfoCompat node) {
        return false; // PENDING(#11)
    }

    public void show() {
        // PENDING(#11)
    }
}
