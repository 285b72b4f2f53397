package cursor;

/**
 * How the cursor moves: node by node (DEFAULT), through list items (LISTMODE), or through the text
 * of a node by a movement granularity. value is the AccessibilityNodeInfo movement granularity.
 */
public enum CursorGranularity {
    DEFAULT(0),
    CHARACTER(1),
    WORD(2),
    LINE(4),
    PARAGRAPH(8),
    PAGE(16),
    LISTMODE(0);

    public final int value;

    CursorGranularity(int value) {
        this.value = value;
    }
}
