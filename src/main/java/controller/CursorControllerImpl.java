package controller;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cursor.CursorController;
import cursor.CursorGranularity;
import traversal.NodeFinder;
import tts.AccessibilityFocusFinder;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeFilter;
import tts.NodeUtils;

/**
 * The service's cursor: accessibility focus moved through the active window.
 */
public class CursorControllerImpl implements CursorController {
    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    private final List<FocusListener> focusListeners = new CopyOnWriteArrayList<>();
    private final List<WindowStateListener> windowStateListeners = new CopyOnWriteArrayList<>();
    private CursorGranularity granularity = CursorGranularity.DEFAULT;

    public CursorControllerImpl(ScreenReaderService service, GlobalVariables globalVariables) {
        this.service = service;
        this.globalVariables = globalVariables;
    }

    @Override
    public AccessibilityNodeInfoCompat getCursor() {
        return AccessibilityFocusFinder.getFocusedNode(service, false);
    }

    @Override
    public AccessibilityNodeInfoCompat getCursorOrInputCursor() {
        AccessibilityNodeInfoCompat cursor = getCursor();
        if (cursor != null) {
            return cursor;
        }
        AccessibilityNodeInfo input = service.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        return input == null ? null : AccessibilityNodeInfoCompat.wrap(input);
    }

    @Override
    public boolean setCursor(AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
        return NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback);
    }

    @Override
    public void clearCursor(EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat cursor = getCursor();
        if (cursor != null) {
            NodeActions.performAction(cursor, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, callback);
            cursor.recycle();
        }
    }

    @Override
    public void focusNode(AccessibilityNodeInfoCompat node) {
        setCursor(node, EventHandler.EMPTY_CALLBACK);
    }

    @Override
    public boolean moveNext(boolean shouldWrap, boolean shouldScroll, boolean useInputFocusAsPivot, int inputMode,
            EventHandler.Callback callback) {
        return false; // PENDING(#11)
    }

    @Override
    public boolean movePrevious(boolean shouldWrap, boolean shouldScroll, boolean useInputFocusAsPivot,
            int inputMode, EventHandler.Callback callback) {
        return false; // PENDING(#11)
    }

    @Override
    public boolean moveUp(int inputMode, EventHandler.Callback callback) {
        return false; // PENDING(#11)
    }

    @Override
    public boolean moveDown(int inputMode, EventHandler.Callback callback) {
        return false; // PENDING(#11)
    }

    @Override
    public void activateCurrent(EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat cursor = getCursor();
        if (cursor != null) {
            NodeActions.performAction(cursor, AccessibilityNodeInfo.ACTION_CLICK, callback);
            cursor.recycle();
        }
    }

    @Override
    public boolean performAction(int action, EventHandler.Callback callback) {
        return false; // PENDING(#11)
    }

    @Override
    public void nextGranularity(EventHandler.Callback callback) {
        // PENDING(#11)
    }

    @Override
    public void previousGranularity(EventHandler.Callback callback) {
        // PENDING(#11)
    }

    @Override
    public CursorGranularity getFocusMode() {
        return granularity;
    }

    @Override
    public void setFocusMode(CursorGranularity granularity, boolean announce, EventHandler.Callback callback) {
        // PENDING(#11): announce
        this.granularity = granularity == null ? CursorGranularity.DEFAULT : granularity;
    }

    @Override
    public CursorGranularity getCursorState(AccessibilityNodeInfoCompat node) {
        return granularity; // PENDING(#11)
    }

    @Override
    public void restoreCursorState(CursorGranularity granularity, AccessibilityNodeInfoCompat node, boolean announce,
            EventHandler.Callback callback) {
        // PENDING(#11)
    }

    @Override
    public NodeFilter<AccessibilityNodeInfoCompat> getFilter(NodeFinder finder, final boolean withSkipping) {
        // PENDING(#11)
        return new NodeFilter<AccessibilityNodeInfoCompat>() {
            @Override
            public boolean accept(AccessibilityNodeInfoCompat node) {
                return NodeUtils.shouldFocusNode(node);
            }
        };
    }

    @Override
    public boolean isFocusLocked() {
        return false; // PENDING(#11)
    }

    @Override
    public void resetFocusState(boolean immediate) {
        // PENDING(#11)
    }

    @Override
    public void initLastEditable() {
        // PENDING(#11)
    }

    @Override
    public void addListener(FocusListener listener) {
        focusListeners.add(listener);
    }

    @Override
    public void addWindowStateListener(WindowStateListener listener) {
        windowStateListeners.add(listener);
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#11)
    }

    @Override
    public boolean onShortcut(int shortcutId, EventHandler.Callback callback) {
        return false; // PENDING(#11)
    }

    @Override
    public void shutdown() {
        focusListeners.clear();
        windowStateListeners.clear();
    }
}
