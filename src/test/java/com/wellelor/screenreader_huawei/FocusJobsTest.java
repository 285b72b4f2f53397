/*
 * Drives a connected ScreenReaderService with hand-built accessibility node trees, then checks
 * where its cursor lands, what it speaks, which node actions it performs and which dialogs or
 * activities it opens. Each test connects a fresh service and publishes a tree through showTree.
 * Most then place the cursor with focus, feed events, key events or direct service calls, and idle
 * the main looper so posted and delayed work runs before the asserts. Menu tests share state
 * through the latest AlertDialog, which menuItems reads and pick clicks, so they must run after
 * the call that opened that dialog.
 */
package com.wellelor.screenreader_huawei;

import static com.wellelor.screenreader_huawei.CursorRulesTest.cursorText;
import static com.wellelor.screenreader_huawei.ServiceHarness.actions;
import static com.wellelor.screenreader_huawei.ServiceHarness.connect;
import static com.wellelor.screenreader_huawei.ServiceHarness.event;
import static com.wellelor.screenreader_huawei.ServiceHarness.find;
import static com.wellelor.screenreader_huawei.ServiceHarness.idle;
import static com.wellelor.screenreader_huawei.ServiceHarness.lastSpoken;
import static com.wellelor.screenreader_huawei.ServiceHarness.node;
import static com.wellelor.screenreader_huawei.ServiceHarness.showTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.lib.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accessibility.SearchModeController;
import app.settings.StorageContextHelper;
import cursor.CursorController;
import cursor.CursorGranularity;
import tts.EventHandler;

/** The cursor, focus, menu and search jobs, run through the connected service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHarness.SystemNode.class)
public class FocusJobsTest {
    /**
     * Class names handed to node so tests can build plain text views and layout containers;
     * containers are given null text.
     */
    private static final String TEXT = "android.widget.TextView";
    private static final String FRAME = "android.widget.FrameLayout";
    /**
     * Passed to every cursor call that takes a callback; the tests check results through the
     * cursor itself, not through this callback.
     */
    private static final EventHandler.Callback CB = EventHandler.EMPTY_CALLBACK;

    /**
     * Marks the button clickable and gives it ACTION_CLICK, so a test can later read actions(node)
     * to see whether the service clicked it.
     */
    private static AccessibilityNodeInfo button(String text) {
        AccessibilityNodeInfo button = node("android.widget.Button", text);
        button.setClickable(true);
        button.addAction(AccessibilityNodeInfo.ACTION_CLICK);
        return button;
    }

    /**
     * Places the cursor directly through the cursor controller, with no touch or swipe, then idles
     * so the focus change and its follow-up work finish before the test goes on.
     */
    private static void focus(ScreenReaderService service, AccessibilityNodeInfo node) {
        service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(node), CB);
        idle();
    }

    /**
     * Advances the main looper's clock by the given time, so tasks the service posted with a delay
     * up to that long get run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a window through its Robolectric shadow and links the root and each listed node back
     * to it, so those nodes report this window; tests that switch windows give each one its own
     * id.
     */
    private static void window(int id, String title, int type, Rect bounds, AccessibilityNodeInfo root,
            AccessibilityNodeInfo... nodes) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setId(id);
        shadowOf(window).setTitle(title);
        shadowOf(window).setType(type);
        shadowOf(window).setBoundsInScreen(bounds);
        shadowOf(window).setRoot(root);
        shadowOf(root).setAccessibilityWindowInfo(window);
        for (AccessibilityNodeInfo node : nodes) {
            shadowOf(node).setAccessibilityWindowInfo(window);
        }
    }

    /** The window's content now shows the tree, as the system reports it. */
    private static void switchTo(ScreenReaderService service, AccessibilityNodeInfo root) {
        // Publishing the tree is followed by the window-state-changed event the service reacts to,
        // and the 600 ms idle lets delayed handling of that change finish.
        showTree(service, root);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, root));
        idleFor(600);
    }

    /**
     * Reads the item labels of the most recently shown AlertDialog, so it reflects only the menu
     * the last service call opened.
     */
    private static List<String> menuItems() {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    private static void pick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The label's position in menuItems is the index clicked; the 300 ms idle then lets the
        // action started by the item run.
        shadowOf(dialog).clickOnItem(menuItems().indexOf(label));
        idleFor(300);
    }


    /**
     * Three text siblings under one frame, Alpha first; the returned Alpha is where search tests
     * start, so matches are looked for after it.
     */
    private static AccessibilityNodeInfo threeNames(ScreenReaderService service) {
        AccessibilityNodeInfo alpha = node(TEXT, "Alpha");
        showTree(service, node(FRAME, null, alpha, node(TEXT, "Bravo"), node(TEXT, "Charlie")));
        return alpha;
    }

    /**
     * With touch exploration on, a hover-enter event on the OK button must move the cursor there
     * and speak its text, even though the Title sibling comes first in the tree.
     */
    @Test
    public void touchedNodeGainsFocusAndIsSpoken() {
        ScreenReaderService service = connect();
        shadowOf((AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setTouchExplorationEnabled(true);
        AccessibilityNodeInfo ok = button("OK");
        showTree(service, node(FRAME, null, node(TEXT, "Title"), ok));

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, ok));
        idle();

        assertEquals("OK", cursorText(service));
        assertTrue(lastSpoken(service).toString().contains("OK"));
        assertEquals(0, service.getSpeechEventQueue().getInputMode());
    }

    /**
     * Plain moveNext walks every text leaf in tree order and skips the text-less containers,
     * reading "Inbox one 1 two 2 Done". In list mode the same moves step over whole list rows,
     * first and then second, before leaving the list for Done.
     */
    @Test
    public void swipesMoveTheCursorNodeByNodeOrItemByItem() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo first = node("android.widget.LinearLayout", null, node(TEXT, "one"), node(TEXT, "1"));
        AccessibilityNodeInfo second = node("android.widget.LinearLayout", null, node(TEXT, "two"), node(TEXT, "2"));
        showTree(service, node(FRAME, null, node(TEXT, "Inbox"),
                node("android.widget.ListView", null, first, second), button("Done")));
        CursorController cursor = service.getCursorController();

        StringBuilder read = new StringBuilder();
        // The loop ends when moveNext returns false, which leaves the cursor on the last node
        // read, Done; that is why the movePrevious below lands on "2".
        while (cursor.moveNext(false, true, false, 0, CB)) {
            read.append(cursorText(service)).append(' ');
        }
        assertEquals("Inbox one 1 two 2 Done ", read.toString());
        cursor.movePrevious(false, true, false, 0, CB);
        assertEquals("2", cursorText(service));

        cursor.setFocusMode(CursorGranularity.LISTMODE, false, CB);
        // From "2" inside the second row, moving back in list mode lands on the first row itself,
        // not on its "one" or "1" child.
        cursor.movePrevious(false, true, false, 0, CB);
        assertEquals(AccessibilityNodeInfoCompat.wrap(first), cursor.getCursor());
        cursor.moveNext(false, true, false, 0, CB);
        assertEquals(AccessibilityNodeInfoCompat.wrap(second), cursor.getCursor());
        cursor.moveNext(false, true, false, 0, CB);
        assertEquals("Done", cursorText(service));
    }

    /**
     * Two application windows, 41 and 42, each with its own root. The cursor is left on "two" in
     * Mail, Settings is shown and takes its own focus, and showing Mail again must bring the
     * cursor back to "two" rather than to the first node "one".
     */
    @Test
    public void focusTrackingPutsFocusBackOnTheNodeTheWindowHadWhenItReturns() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo one = node(TEXT, "one");
        AccessibilityNodeInfo two = node(TEXT, "two");
        AccessibilityNodeInfo mail = node(FRAME, null, one, two);
        window(41, "Mail", AccessibilityWindowInfo.TYPE_APPLICATION, new Rect(), mail, one, two);
        AccessibilityNodeInfo other = node(TEXT, "other");
        AccessibilityNodeInfo settings = node(FRAME, null, other);
        window(42, "Settings", AccessibilityWindowInfo.TYPE_APPLICATION, new Rect(), settings, other);
        showTree(service, mail);
        focus(service, two);

        switchTo(service, settings);
        assertEquals("other", cursorText(service));
        switchTo(service, mail);

        assertEquals("two", cursorText(service));
    }

    /**
     * The focused frame has no text and no children; after a window-state change for the same
     * root, the service must clear its accessibility focus and leave the cursor null.
     */
    @Test
    public void windowChangeTakesFocusOffANodeThatCannotHoldIt() {
        ScreenReaderService service = connect();
        shadowOf((AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setTouchExplorationEnabled(true);
        AccessibilityNodeInfo blank = node(FRAME, null);
        AccessibilityNodeInfo root = node(FRAME, null, blank, node(TEXT, "Title"));
        showTree(service, root);
        focus(service, blank);

        switchTo(service, root);

        assertFalse(blank.isAccessibilityFocused());
        assertNull(service.getCursorController().getCursor());
    }

    /**
     * Turns on the stored "up_to_execute" preference and places a system window along the bottom
     * of the screen, one navigation bar tall and 1080 wide. A hover enter on Home followed by the
     * end of the touch interaction must then click Home.
     */
    @Test
    public void navigationBarButtonRunsWhenTheFingerLifts() {
        ScreenReaderService service = connect();
        StorageContextHelper.getDeviceStorageContext(service).getSharedPreferences("boyhood_setting",
                Context.MODE_PRIVATE).edit().putBoolean("up_to_execute", true).commit();
        int height = ScreenUtils.getScreenRealHeight(service);
        AccessibilityNodeInfo home = button("Home");
        AccessibilityNodeInfo bar = node(FRAME, null, home);
        // Bounds run from the screen height minus the bar height down to the screen height; with a
        // height of 2400 and a bar of 120, for example, the window spans rows 2280 to 2400.
        window(43, null, AccessibilityWindowInfo.TYPE_SYSTEM,
                new Rect(0, height - ScreenUtils.getNavigationBarHeight(service), 1080, height), bar, home);
        showTree(service, bar);
        focus(service, home);

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, home));
        idleFor(100);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_TOUCH_INTERACTION_END, null));
        idleFor(100);

        assertTrue(actions(home).contains(AccessibilityNodeInfo.ACTION_CLICK));
    }

    /**
     * The Allow button carries a permission-allow resource name; with screen dimming on and the
     * cursor on the button, a double tap made only of raw touch-interaction events must click it.
     */
    @Test
    public void permissionAllowButtonIsClickedByADoubleTapAnywhere() {
        ScreenReaderService service = connect();
        service.getDimScreenController().enableDimming();
        AccessibilityNodeInfo allow = button("Allow");
        allow.setViewIdResourceName("com.android.packageinstaller:id/permission_allow_button");
        showTree(service, node(FRAME, null, node(TEXT, "Allow access to photos?"), allow));
        focus(service, allow);

        long now = SystemClock.uptimeMillis();
        int[] types = {AccessibilityEvent.TYPE_TOUCH_INTERACTION_START, AccessibilityEvent.TYPE_TOUCH_INTERACTION_END};
        // Sends start, end, start, end at 0, 50, 100 and 150 ms after now, because types[i % 2]
        // alternates, so two complete taps fall within 150 ms.
        for (int i = 0; i < 4; i++) {
            AccessibilityEvent touch = event(types[i % 2], null);
            touch.setEventTime(now + 50 * i);
            service.onAccessibilityEvent(touch);
        }

        assertTrue(actions(allow).contains(AccessibilityNodeInfo.ACTION_CLICK));
    }

    /**
     * The first call has no focused node and must speak the no-focus string. A custom action
     * labelled "Archive" is then added; the menu lists "Activate" before it, picking Archive must
     * perform that action id on the node, and the cursor must stay on the same button.
     */
    @Test
    public void nodeActionMenuListsTheFocusedNodesActionsAndPerformsOne() {
        ScreenReaderService service = connect();
        service.showNodeActions();
        assertEquals(service.getString(R.string.show_node_actions_no_focus_node), lastSpoken(service));
        AccessibilityNodeInfo mail = button("Mail from Ann");
        mail.addAction(new AccessibilityNodeInfo.AccessibilityAction(0x7f0b0001, "Archive"));
        showTree(service, node(FRAME, null, mail));
        focus(service, mail);

        // Must report true once a focused node with actions exists.
        assertTrue(service.tryOpenNodeActions());
        service.showNodeActions();
        assertEquals(Arrays.asList("Activate", "Archive"), menuItems());
        pick("Archive");

        assertTrue(actions(mail).contains(0x7f0b0001));
        assertEquals("Mail from Ann", cursorText(service));
    }

    /**
     * The text holds one link with a scheme and one bare www address. The menu must list both
     * exactly as written and in text order, and picking one must start a VIEW intent with that
     * string as its data.
     */
    @Test
    public void linkMenuListsTheLinksOfTheTextAndOpensOne() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo text = node(TEXT, "Read https://example.com/a or www.test.org today");
        showTree(service, node(FRAME, null, text));
        focus(service, text);

        service.showLinksMenu();
        // The 600 ms idle lets the links menu appear before its items are read.
        idleFor(600);
        assertEquals(Arrays.asList("https://example.com/a", "www.test.org"), menuItems());
        pick("https://example.com/a");

        Intent opened = shadowOf(service).getNextStartedActivity();
        // Other activities may be started first, so the loop skips started intents until it
        // reaches the first ACTION_VIEW one.
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = shadowOf(service).getNextStartedActivity();
        }
        assertEquals("https://example.com/a", opened.getDataString());
    }

    /**
     * An unlabeled button with a resource id gets the cursor. handleCurrentFocus must start an
     * activity carrying the full resource name and, as pkg_name, the part before ":id/".
     */
    @Test
    public void labelAdaptionOpensTheLabelDialogForTheFocusedView() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo icon = button(null);
        icon.setViewIdResourceName("com.example.app:id/share");
        showTree(service, node(FRAME, null, icon));
        focus(service, icon);

        service.handleCurrentFocus();

        Intent opened = shadowOf(service).getNextStartedActivity();
        // Skips started intents until one whose dialog_type extra is 1; intents without that extra
        // read as 0 and are passed over.
        while (opened.getIntExtra("dialog_type", 0) != 1) {
            opened = shadowOf(service).getNextStartedActivity();
        }
        assertEquals("com.example.app:id/share", opened.getStringExtra("resource_name"));
        assertEquals("com.example.app", opened.getStringExtra("pkg_name"));
    }

    /**
     * An editable "hello" field with set-selection and paste actions. The edit menu must offer
     * Paste, and "Move cursor to end" must leave a collapsed selection at 5, the length of
     * "hello".
     */
    @Test
    public void editMenuMovesTheCursorOfTheEditField() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo edit = node("android.widget.EditText", "hello");
        edit.setEditable(true);
        edit.addAction(AccessibilityNodeInfo.ACTION_SET_SELECTION);
        edit.addAction(AccessibilityNodeInfo.ACTION_PASTE);
        showTree(service, node(FRAME, null, edit));
        focus(service, edit);

        service.handleEditNodeAction();
        assertTrue(menuItems().contains("Paste"));
        pick("Move cursor to end");

        assertEquals(5, edit.getTextSelectionStart());
        assertEquals(5, edit.getTextSelectionEnd());
    }

    /**
     * The selection-changed event reports 6 to 11, the word "world" in "hello world". Once the
     * edit menu is open, the cursor is cleared and the node's selection reset to 0, so after the
     * dialog is dismissed the service must put the cursor back on the field and set 6..11 again.
     */
    @Test
    public void selectionIsRestoredWhenFocusReturnsToTheEditField() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo edit = node("android.widget.EditText", "hello world");
        edit.setEditable(true);
        edit.addAction(AccessibilityNodeInfo.ACTION_SET_SELECTION);
        showTree(service, node(FRAME, null, edit));
        focus(service, edit);
        AccessibilityEvent selected = event(AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED, edit);
        selected.setFromIndex(6);
        selected.setToIndex(11);
        service.onAccessibilityEvent(selected);

        service.handleEditNodeAction();
        service.getCursorController().clearCursor(CB);
        edit.setTextSelection(0, 0);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idleFor(300);

        assertEquals("hello world", cursorText(service));
        assertEquals(6, edit.getTextSelectionStart());
        assertEquals(11, edit.getTextSelectionEnd());
    }

    /**
     * Typed letters build a query matched against the nodes after Alpha. "r" first hits Bravo;
     * "rl" no longer matches Bravo but matches Charlie, so the cursor moves on.
     */
    @Test
    public void textSearchModeFindsTheTypedTextAndMovesFocus() throws Exception {
        ScreenReaderService service = connect();
        focus(service, threeNames(service));
        startTextSearch(service);

        service.processKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
        assertEquals("Bravo", cursorText(service));
        service.processKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L));

        assertEquals("Charlie", cursorText(service));
    }

    /** Runs the text search shortcut on the service's search mode controller. */
    private static void startTextSearch(ScreenReaderService service) throws Exception {
        // The controller is read by reflection from the service field named customLabelHandler and
        // cast to SearchModeController; setAccessible lets the read go through whatever the
        // field's access modifier is.
        java.lang.reflect.Field field = ScreenReaderService.class.getDeclaredField("customLabelHandler");
        field.setAccessible(true);
        ((SearchModeController) field.get(service)).onShortcut(15, CB);
    }

    /**
     * Typing "a" from Alpha stops at Bravo, the next node that contains it. The down arrow must
     * move one match to Charlie, not past it to Delta, which also contains "a".
     */
    @Test
    public void arrowKeyInTextSearchModeMovesToTheNextMatchOnly() throws Exception {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo alpha = node(TEXT, "Alpha");
        showTree(service, node(FRAME, null, alpha, node(TEXT, "Bravo"), node(TEXT, "Charlie"), node(TEXT, "Delta")));
        focus(service, alpha);
        startTextSearch(service);

        service.processKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("Bravo", cursorText(service));
        service.processKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));

        assertEquals("Charlie", cursorText(service));
    }

    /**
     * showTutorial must add an overlay. Typing "AR" into its field leaves Charlie, which contains
     * "ar", as a listed entry; clicking the TextView showing Charlie must close the overlay and
     * move the cursor to Charlie.
     */
    @Test
    public void screenSearchListsMatchesAndFocusesThePickedOne() {
        ScreenReaderService service = connect();
        threeNames(service);

        service.showTutorial();
        assertTrue(service.isTutorialShowing());
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        // The overlay is taken to be the last view added to the window manager.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        ((EditText) find(overlay, EditText.class, null)).setText("AR");
        find(overlay, TextView.class, "Charlie").performClick();
        idle();

        assertFalse(service.isTutorialShowing());
        assertEquals("Charlie", cursorText(service));
    }
}
