/*
 * Maps a node to one role constant by testing its editable, collection and checkable state and the
 * ending of its class name in a fixed order. The first test that holds wins, so the order settles
 * any node that fits more than one role.
 */
package tts;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * The role of a node, from its class and state.
 */
public final class NodeRoles {
    public static final int ROLE_NONE = 0;
    public static final int ROLE_BUTTON = 1;
    public static final int ROLE_EDIT_TEXT = 4;
    public static final int ROLE_GRID = 5;
    public static final int ROLE_LIST = 8;
    /** A slider: the volume keys move it by scroll actions. */
    public static final int ROLE_SEEK_CONTROL = 10;
    public static final int ROLE_VIEW_GROUP = 14;

    private NodeRoles() {
    }

    public static int getRole(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return ROLE_NONE;
        }
        CharSequence className = node.getClassName();
        // A null class name becomes empty, so every suffix test fails and only the state tests can
        // match.
        String name = className == null ? "" : className.toString();
        // Checked first, so an editable node wins over any collection or button test.
        if (node.isEditable() || name.endsWith("EditText")) {
            return ROLE_EDIT_TEXT;
        }
        if (name.endsWith("SeekBar") || name.endsWith("RatingBar")) {
            return ROLE_SEEK_CONTROL;
        }
        // Both counts must exceed one: 3 columns by 4 rows is a grid, while 1 column by 10 rows
        // falls to the list test below.
        if (name.endsWith("GridView") || (node.getCollectionInfo() != null
                && node.getCollectionInfo().getColumnCount() > 1
                && node.getCollectionInfo().getRowCount() > 1)) {
            return ROLE_GRID;
        }
        // Any collection info that didn't qualify as a grid makes the node a list.
        if (name.endsWith("ListView") || name.endsWith("RecyclerView")
                || node.getCollectionInfo() != null) {
            return ROLE_LIST;
        }
        // A checkable node whose class ends in Button is not a button here and ends as ROLE_NONE.
        if (name.endsWith("Button") && !node.isCheckable()) {
            return ROLE_BUTTON;
        }
        if (name.endsWith("Layout") || name.endsWith("ViewGroup")) {
            return ROLE_VIEW_GROUP;
        }
        return ROLE_NONE;
    }
}
