/*
 * prepare finds the edit field and fills two lists, labels for the dialog and items for the
 * action, so the menu index given to show picks the matching item. Selection moves come first,
 * worked out from the text length and the cursor position that FocusCursor reports, then copy, cut
 * and paste. show hands the labels to NodeActionMenu.showMenu and runs the picked item on the kept
 * field.
 */
package menu;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

import cursor.FocusCursor;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeUtils;
import util.InputHistory;

/**
 * The edit menu of a focused edit field: cursor moves, selection, cut, copy, paste. Only what
 * the field offers is listed.
 */
public class EditTextHandler {
    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    private final InputHistory inputHistory;
    private final FocusCursor focusCursor;
    private final List<CharSequence> labels = new ArrayList<>();
    /** Per item: the action, and for a selection its start and end. */
    private final List<int[]> items = new ArrayList<>();
    private AccessibilityNodeInfoCompat edit;

    public EditTextHandler(ScreenReaderService service, GlobalVariables globalVariables, InputHistory inputHistory,
            FocusCursor focusCursor) {
        this.service = service;
        this.globalVariables = globalVariables;
        this.inputHistory = inputHistory;
        this.focusCursor = focusCursor;
    }

    /** Prepares the menu for the node or the edit field in it; false when there is none. */
    public boolean prepare(AccessibilityNodeInfoCompat node) {
        // An editable node is copied with obtain; otherwise NodeUtils.findEditNode looks for a
        // field from the node. A null node gives no field.
        edit = node == null ? null : node.isEditable() ? AccessibilityNodeInfoCompat.obtain(node)
                : NodeUtils.findEditNode(node);
        if (edit == null) {
            return false;
        }
        // Null text counts as length 0, so every move then goes to position 0.
        int length = edit.getText() == null ? 0 : edit.getText().length();
        // Gives -1 when the position is unknown, and then the two select-to items are left out.
        int cursor = focusCursor.getCursorPosition(edit);
        int select = AccessibilityNodeInfo.ACTION_SET_SELECTION;
        // For text "hello" with the cursor at 2, the items are: to start (0,0), to end (5,5),
        // select all (0,5), select to start (0,2) and select to end (2,5).
        add(R.string.edit_cursor_to_start, select, 0, 0);
        add(R.string.edit_cursor_to_end, select, length, length);
        add(R.string.edit_select_all, select, 0, length);
        if (cursor >= 0) {
            add(R.string.edit_select_to_start, select, 0, cursor);
            add(R.string.edit_select_to_end, select, cursor, length);
        }
        String[] names = service.getResources().getStringArray(R.array.node_action_names);
        for (int action : new int[] {AccessibilityNodeInfo.ACTION_COPY, AccessibilityNodeInfo.ACTION_CUT,
                AccessibilityNodeInfo.ACTION_PASTE}) {
            // Only actions the field reports are added, each labelled from the shared name table
            // through NodeActionMenu.indexOf.
            if (NodeUtils.hasFlag(edit, action)) {
                labels.add(names[NodeActionMenu.indexOf(action)]);
                // A one-element entry marks an action that takes no arguments.
                items.add(new int[] {action});
            }
        }
        return true;
    }

    private void add(int label, int action, int start, int end) {
        // Items whose action the field lacks are skipped, so labels and items always grow
        // together.
        if (NodeUtils.hasFlag(edit, action)) {
            labels.add(service.getString(label));
            items.add(new int[] {action, start, end});
        }
    }

    public void show() {
        NodeActionMenu.showMenu(service, R.string.edit_menu_title, labels, which -> {
            int[] item = items.get(which);
            Bundle args = null;
            // Three-element entries carry the selection bounds as arguments; every other entry
            // runs with null arguments.
            if (item.length == 3) {
                args = new Bundle();
                args.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, item[1]);
                args.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, item[2]);
            }
            NodeActions.performActionWithArgs(edit, item[0], args, EventHandler.EMPTY_CALLBACK);
        });
    }
}
