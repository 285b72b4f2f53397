/*
 * Tests of reading order and of the rules the cursor moves by. walk repeatedly asks
 * NodeSearch.findNext for the next node after the current one, using an accept-all filter over a
 * DefaultNodeFinder, which exposes the raw traversal order without any of the service's filtering.
 * The other tests connect ScreenReaderService through ServiceHarness and check which node
 * CursorController lands on after line, row and granularity moves. cursorText is package-private
 * because CursorGestureJobsTest reuses it.
 */
package com.wellelor.screenreader_huawei;

import static com.wellelor.screenreader_huawei.ServiceHarness.actions;
import static com.wellelor.screenreader_huawei.ServiceHarness.connect;
import static com.wellelor.screenreader_huawei.ServiceHarness.lastSpoken;
import static com.wellelor.screenreader_huawei.ServiceHarness.node;
import static com.wellelor.screenreader_huawei.ServiceHarness.showTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cursor.CursorController;
import cursor.CursorGranularity;
import traversal.DefaultNodeFinder;
import traversal.NodeFinder;
import traversal.NodeSearch;
import traversal.NodeTraversal;
import tts.EventHandler;
import tts.NodeFilter;

/** Reading order, and the rules the cursor moves by. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHarness.SystemNode.class)
public class CursorRulesTest {
    private static final String TEXT = "android.widget.TextView";
    private static final EventHandler.Callback CB = EventHandler.EMPTY_CALLBACK;

    static CharSequence cursorText(ScreenReaderService service) {
        AccessibilityNodeInfoCompat cursor = service.getCursorController().getCursor();
        // Gives null when the controller has no cursor.
        return cursor == null ? null : cursor.getText();
    }

    /**
     * The start node itself is not recorded, and the walk ends at the first null. String.valueOf
     * turns a null text into "null".
     */
    private static List<String> walk(NodeFinder finder, AccessibilityNodeInfo from, int direction) {
        List<String> order = new ArrayList<>();
        NodeFilter<AccessibilityNodeInfoCompat> all = new NodeFilter<AccessibilityNodeInfoCompat>() {
            @Override
            public boolean accept(AccessibilityNodeInfoCompat node) {
                return true;
            }
        };
        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.wrap(from);
        while ((node = NodeSearch.findNext(finder, node, direction, all)) != null) {
            order.add(String.valueOf(node.getText()));
        }
        return order;
    }

    @Test
    public void readingOrderIsDepthFirstBothWaysWithoutTheRoot() {
        AccessibilityNodeInfo a1 = node(TEXT, "a1");
        AccessibilityNodeInfo b = node(TEXT, "b");
        AccessibilityNodeInfo c = node(TEXT, "c");
        // The tree is root(a(a1, a2), b, c).
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", "root",
                node("android.widget.LinearLayout", "a", a1, node(TEXT, "a2")), b, c);
        NodeFinder finder = new DefaultNodeFinder(AccessibilityNodeInfoCompat.wrap(root));

        // A parent comes before its children and the root is left out. Going backward is the exact
        // reverse.
        assertEquals("[a, a1, a2, b, c]", walk(finder, root, 1).toString());
        assertEquals("[c, b, a2, a1, a]", walk(finder, root, -1).toString());
        assertEquals("[a2, b, c]", walk(finder, a1, 1).toString());
        // Direction 2 from b goes back through a's subtree as a2, a1, a.
        assertEquals("[a2, a1, a]", walk(finder, b, 2).toString());
        // The node before b is a's deepest last descendant, a2, and not a itself. There is nothing
        // after c, so traversal does not wrap.
        assertEquals("a2", NodeTraversal.next(AccessibilityNodeInfoCompat.wrap(b), -1).getText());
        assertNull(NodeTraversal.next(AccessibilityNodeInfoCompat.wrap(c), 1));
    }

    @Test
    public void cursorSkipsHiddenAndSilentNodesWrapsAndMovesByRows() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo hidden = node(TEXT, "hidden");
        hidden.setVisibleToUser(false);
        AccessibilityNodeInfo silent = node("android.widget.Button", null);
        silent.setClickable(true);
        AccessibilityNodeInfo left = node(TEXT, "left");
        AccessibilityNodeInfo right = node(TEXT, "right");
        left.setBoundsInScreen(new Rect(0, 1000, 500, 1100));
        right.setBoundsInScreen(new Rect(500, 1000, 1000, 1100));
        AccessibilityNodeInfo below = node(TEXT, "below");
        below.setBoundsInScreen(new Rect(0, 1100, 1000, 1200));
        // The children are first, then an invisible node, then a clickable button with no text,
        // then left and right side by side on one row, then below on the next row.
        showTree(service, node("android.widget.FrameLayout", null,
                node(TEXT, "first"), hidden, silent, left, right, below));
        CursorController cursor = service.getCursorController();

        cursor.moveNext(false, false, false, 0, CB);
        assertEquals("first", cursorText(service));
        // The second move skips the hidden node and the silent button and lands on left.
        cursor.moveNext(false, false, false, 0, CB);
        assertEquals("left", cursorText(service));
        cursor.moveDown(1, CB);
        assertEquals("below", cursorText(service));
        // From below, the last node, a move with the first flag false fails. With the first flag
        // true it wraps around to first, and movePrevious wraps back the same way.
        assertFalse(cursor.moveNext(false, true, false, 0, CB));
        assertTrue(cursor.moveNext(true, true, false, 0, CB));
        assertEquals("first", cursorText(service));
        cursor.movePrevious(true, false, false, 0, CB);
        assertEquals("below", cursorText(service));
        // Moving one row up from below lands on right, not on left.
        cursor.moveUp(1, CB);
        assertEquals("right", cursorText(service));
    }

    @Test
    public void granularityStepsThroughWhatTheNodeSupportsAndTextMovesStayInSuchNodes() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo hello = node(TEXT, "hello");
        AccessibilityNodeInfo world = node(TEXT, "world");
        // Only hello declares movement granularities, namely characters and words.
        hello.setMovementGranularities(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER
                | AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
        showTree(service, node("android.widget.FrameLayout", null, hello, world, node(TEXT, "end")));
        CursorController cursor = service.getCursorController();
        cursor.setCursor(AccessibilityNodeInfoCompat.wrap(hello), CB);

        // Starting from DEFAULT, the steps are CHARACTER, announced as "Characters", then WORD,
        // then LISTMODE, and then back to DEFAULT. Two steps back from DEFAULT reach WORD.
        cursor.nextGranularity(CB);
        assertEquals(CursorGranularity.CHARACTER, cursor.getFocusMode());
        assertEquals("Characters", lastSpoken(service).toString());
        cursor.nextGranularity(CB);
        cursor.nextGranularity(CB);
        assertEquals(CursorGranularity.LISTMODE, cursor.getFocusMode());
        cursor.nextGranularity(CB);
        assertEquals(CursorGranularity.DEFAULT, cursor.getFocusMode());
        cursor.previousGranularity(CB);
        cursor.previousGranularity(CB);
        assertEquals(CursorGranularity.WORD, cursor.getFocusMode());

        // At WORD, moveNext keeps the cursor on hello and asks the node to move by its
        // granularity.
        cursor.moveNext(false, false, false, 0, CB);
        assertEquals("hello", cursorText(service));
        assertTrue(actions(hello).contains(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY));
        cursor.setCursor(AccessibilityNodeInfoCompat.wrap(world), CB);
        // world has no granularities, so the same move leaves it and goes on to "end".
        cursor.moveNext(false, false, false, 0, CB);
        assertEquals("end", cursorText(service));
    }
}
