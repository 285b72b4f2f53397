package menu;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import app.screenreader.ThemeUtils;
import cursor.FocusCursor;
import tts.EventHandler;
import tts.NodeActions;
import util.InputHistory;

/**
 * A menu of the accessibility actions of the focused node; picking one performs it.
 */
public class NodeActionMenu {
    /** Standard actions listed under their own names (R.array.node_action_names). */
    static final int[] NAMED = {
            AccessibilityNodeInfo.ACTION_CLICK, AccessibilityNodeInfo.ACTION_LONG_CLICK,
            AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD,
            AccessibilityNodeInfo.ACTION_EXPAND, AccessibilityNodeInfo.ACTION_COLLAPSE,
            AccessibilityNodeInfo.ACTION_DISMISS, AccessibilityNodeInfo.ACTION_COPY,
            AccessibilityNodeInfo.ACTION_CUT, AccessibilityNodeInfo.ACTION_PASTE};

    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    private final InputHistory inputHistory;
    private final FocusCursor focusCursor;
    private final List<Integer> actions = new ArrayList<>();
    private final List<CharSequence> labels = new ArrayList<>();
    private AccessibilityNodeInfoCompat node;

    public NodeActionMenu(ScreenReaderService service, GlobalVariables globalVariables, InputHistory inputHistory,
            FocusCursor focusCursor) {
        this.service = service;
        this.globalVariables = globalVariables;
        this.inputHistory = inputHistory;
        this.focusCursor = focusCursor;
    }

    /** Whether the node has actions of its own (labelled ones beyond the standard ones). */
    public boolean tryOpen(AccessibilityNodeInfoCompat node) {
        for (AccessibilityActionCompat action : node.getActionList()) {
            if (action.getLabel() != null && indexOf(action.getId()) < 0) {
                return true;
            }
        }
        return false;
    }

    /** Collects the node's labelled and named actions; false when it has none. */
    public boolean prepare(AccessibilityNodeInfoCompat node) {
        String[] names = service.getResources().getStringArray(R.array.node_action_names);
        actions.clear();
        labels.clear();
        for (AccessibilityActionCompat action : node.getActionList()) {
            int named = indexOf(action.getId());
            if (action.getLabel() != null || named >= 0) {
                actions.add(action.getId());
                labels.add(action.getLabel() != null ? action.getLabel() : names[named]);
            }
        }
        this.node = AccessibilityNodeInfoCompat.obtain(node);
        return !actions.isEmpty();
    }

    public void show() {
        showMenu(service, R.string.shortcut_show_node_actions, labels,
                which -> NodeActions.performAction(node, actions.get(which), EventHandler.EMPTY_CALLBACK));
    }

    static int indexOf(int action) {
        for (int i = 0; i < NAMED.length; i++) {
            if (NAMED[i] == action) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the labels as a menu over all windows. However it closes, the saved focus (and the
     * selection of a saved edit field) is put back 150 ms later; a picked item runs right after
     * that, on the restored node.
     */
    static void showMenu(final ScreenReaderService service, int title, List<CharSequence> labels,
            final IntConsumer pick) {
        final int[] picked = {-1};
        AlertDialog dialog = new AlertDialog.Builder(service, ThemeUtils.getAlertDialogTheme(service))
                .setTitle(title)
                .setItems(labels.toArray(new CharSequence[0]), (d, which) -> picked[0] = which)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(d -> {
            service.resetFocusedNodeDelayed(150L, EventHandler.EMPTY_CALLBACK);
            if (picked[0] >= 0) {
                service.getMainHandler().postDelayed(() -> pick.accept(picked[0]), 150L);
            }
        });
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
        dialog.show();
    }
}
