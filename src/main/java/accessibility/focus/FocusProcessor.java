/*
 * Decides where accessibility focus goes while touch exploration is on, using the accessibility
 * events passed to onAccessibilityEvent. View focused and selected events are synced through a
 * handler and queued when focus cannot be placed yet. Scroll and content-change events move focus
 * to a child in the scroll direction. Hover events set focus under the finger and track whether a
 * touch is a single tap. Window changes start a delayed sync between input focus and accessibility
 * focus. Cursor moves reported through onFocusChanged set a scroll target and direction; the next
 * scroll event from that node is treated as an auto scroll, and a reset message clears them after
 * 1000 ms if none arrives.
 */
package accessibility.focus;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;
import androidx.core.view.accessibility.AccessibilityWindowInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.rotor.ZenleRia;

import cursor.CursorController;
import cursor.CursorGranularity;

import traversal.NodeFinder;
import traversal.NodeSearch;

import speech.FeedbackController;
import speech.Speaker;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.EventTextUtil;
import tts.FocusStateChecker;
import tts.Logger;
import tts.MessageHandler;
import tts.NodeActions;
import tts.NodeFilter;
import tts.NodeRoles;
import util.NodeTypes;
import tts.NodeUtils;
import tts.SdkCheck;
import util.WindowList;

import window.WindowRoots;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The constructor registers this object as a focus listener on the cursor controller, so cursor
 * moves arrive at onFocusChanged. Events arrive at onAccessibilityEvent. Both paths share the
 * scroll, hover and touch fields below, and they should run on the same thread as the handlers
 * that replay work later.
 */
public class FocusProcessor implements AccessibilityEventHandler, CursorController.FocusListener {
    private static final String TAG = "ViewFocusProcessor";

    /**
     * Delay before a deferred refocus runs in scheduleRefocus. It is read once from
     * ViewConfiguration when the class loads.
     */
    private static final long jumpTapTimeout;

    static {
        jumpTapTimeout = ViewConfiguration.getJumpTapTimeout();
    }

    private final ScreenReaderService service;

    /**
     * Null focus manager, feedback player or speech controller throws IllegalStateException. The
     * service is used right away for the system service lookup and the window tracker, so it must
     * be non-null as well.
     */
    public FocusProcessor(
            CursorController focusManager,
            FeedbackController feedbackPlayer,
            Speaker speechController,
            ScreenReaderService service,
            GlobalVariables globalVariables) {
        if (focusManager == null) {
            throw new IllegalStateException();
        }
        if (feedbackPlayer == null) {
            throw new IllegalStateException();
        }
        if (speechController == null) {
            throw new IllegalStateException();
        }
        this.service = service;
        this.speechController = speechController;
        this.focusSource = focusManager;
        this.focusSource.addListener(this);
        this.globalVariables = globalVariables;
        this.focusHandler = new FocusHandler(this, feedbackPlayer);
        this.syncFocusHandler = new SyncFocusHandler();
        this.resetHandler = new ResetHandler(this);
        this.speakHandler = new SpeechHandler(this);
        accessibilityManager =
                (AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The tracker registers itself as a window state listener on the service's cursor
        // controller, so it needs the service's cursor controller to exist already.
        windowTracker = new WindowFocusTracker(service);
    }

    /**
     * Direction codes. These values are compared with the result of NodeSearch.toDirection and
     * passed back to NodeSearch.create, so they must stay in step with that class. TYPE_UNKNOWN
     * stops both scroll handlers early.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_FORWARD = 1;
    private static final int TYPE_BACKWARD = 2;
    private final Speaker speechController;
    private final CursorController focusSource;
    private final GlobalVariables globalVariables;
    private final FocusHandler focusHandler;

    private final SyncFocusHandler syncFocusHandler;

    private final ResetHandler resetHandler;
    private final SpeechHandler speakHandler;
    private final AccessibilityManager accessibilityManager;
    private WindowFocusTracker windowTracker;

    /**
     * Copies of records whose focus attempt failed, each paired with its event type.
     * syncFocusFromEvent caps the queue at 10. tryFocusCachedRecords replays it after scroll
     * handling and after delayed window handling.
     */
    private final ArrayDeque<Pair<AccessibilityRecordCompat, Integer>> pendingFocusEvents =
            new ArrayDeque<>(10);

    /**
     * Last scroll state seen for each source node, used for direction and duplicate detection.
     * Each TYPE_WINDOW_STATE_CHANGED clears it, because offsets from the old window no longer
     * apply.
     */
    private final HashMap<NodeKey, ScrollSnapshot> scrollSnapshots = new HashMap<>();
    private boolean canRefocus;
    /**
     * Set only through setRefocusEnabled. When true, a hover onto the node that already has focus
     * defers the refocus by the jump-tap timeout and enables the pending-click path at touch end.
     */
    private boolean refocusEnabled = false;

    /**
     * 屏幕正在触摸
     */
    private boolean touchStarted;

    //单点手势识别
    /**
     * 是否可能是单击，悬停、滑动等操作认为不是单击
     */
    private boolean maybeSingleTap;
    private boolean hoverPending = false;

    /**
     * Counts successful hover focus moves in the current touch and is reset at touch start.
     * firstFocusedItem can be captured only while this is zero.
     */
    private int hoverEnterCount;

    /**
     * Created lazily at touch end and set to null on each window state change, after its pending
     * message is cancelled.
     */
    private RefreshHandler refreshHandler;
    /**
     * Counts touch starts. The first start makes it 1 and sets touchStarted. A second start before
     * anything clears it brings it back to 0. Hover, gesture start, some announcements and touch
     * end all reset it to 0.
     */
    private int touchDownCount;

    /**
     * Direction from the last cursor move that had a known direction. It is read by the
     * auto-scroll path and cleared to TYPE_UNKNOWN by resetScrollState.
     */
    private int scrollDirectionBuffer;

    /**
     * 纪录当前辅助焦点节点
     */
    private AccessibilityNodeInfoCompat lastFocusedNode;
    /**
     * Copy of the node the cursor last moved on with a known direction. While set, a scroll event
     * from this node is an auto scroll and scroll events from other nodes are ignored.
     * resetScrollState recycles it and sets it to null, either directly or through the 1000 ms
     * reset message.
     */
    private AccessibilityNodeInfoCompat scrollTarget;

    /**
     * 滑动时是否重新同步焦点
     */
    private boolean retryAutoScroll = false;

    /**
     * Granularity from the last non-null onFocusChanged. While set, it takes the place of the
     * controller's mode in createNodeFinder. The reset message clears it.
     */
    private CursorGranularity currentMode = null;

    /**
     * Whether the previous input/accessibility focus sync saw a window list change. It also
     * selects the 500 or 600 ms delay in scheduleSyncFocus.
     */
    private boolean lastWindowsChanged;
    /**
     * Copy of the latest TYPE_WINDOW_STATE_CHANGED event, read by the delayed runnable posted for
     * it.
     */
    private AccessibilityEvent pendingEvent;

    /**
     * Copy of the last hover source node, compared on the next hover to tell whether the finger
     * moved onto a different node. It is cleared at touch start and touch end.
     */
    private AccessibilityNodeInfoCompat hoverNode;

    /**
     * Scroll position fields of one scroll event. Two snapshots are equal when every position
     * field matches and their event times are less than 1000 ms apart. Example: identical fields
     * at 1000 ms and 1800 ms compare equal, so the second event is a duplicate; at 2100 ms it is
     * not.
     */
    private static class ScrollSnapshot {
        private final int fromIndex;
        private final int toIndex;
        private final int scrollX;
        private final int scrollY;
        private final int itemCount;
        private final int collectionRow;
        private final int collectionColumn;
        private final long eventTime;

        ScrollSnapshot(AccessibilityEvent event) {
            fromIndex = event.getFromIndex();
            toIndex = event.getToIndex();
            scrollX = event.getScrollX();
            scrollY = event.getScrollY();
            itemCount = event.getItemCount();
            collectionRow = EventTextUtil.getCollectionRow(event);
            collectionColumn = EventTextUtil.getCollectionColumn(event);
            eventTime = event.getEventTime();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof ScrollSnapshot)) {
                return false;
            }
            ScrollSnapshot other = (ScrollSnapshot) object;
            return fromIndex == other.fromIndex
                    && toIndex == other.toIndex
                    && scrollX == other.scrollX
                    && scrollY == other.scrollY
                    && itemCount == other.itemCount
                    && collectionColumn == other.collectionColumn
                    && collectionRow == other.collectionRow
                    && Math.abs(other.eventTime - eventTime) < 1000;
        }

        /**
         * eventTime is left out so the hash stays consistent with equals. Two snapshots 400 ms
         * apart with the same fields are equal, so they must hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(fromIndex, toIndex, scrollX, scrollY, itemCount,
                    collectionRow, collectionColumn);
        }
    }

    /**
     * Map key made from the node's hashCode and window id instead of the node itself, so the
     * source can be recycled as soon as the key is built.
     */
    private static class NodeKey {
        private final int nodeHash;
        private final int windowId;

        NodeKey(AccessibilityNodeInfo node) {
            nodeHash = node.hashCode();
            windowId = node.getWindowId();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof NodeKey)) {
                return false;
            }
            NodeKey other = (NodeKey) object;
            return nodeHash == other.nodeHash
                    && windowId == other.windowId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(nodeHash, windowId);
        }
    }

    /**
     * Returns true only while the object from getZenleRia reports a dialog or rotor showing and
     * the event comes from another package. A null event or a null ZenleRia gives false.
     */
    private boolean shouldIgnoreScrollEvent(AccessibilityEvent event) {
        if (event == null) {
            return false;
        }
        ZenleRia zenleRia = service.getZenleRia();
        if (zenleRia != null && (zenleRia.isDialogShowing() || zenleRia.isRotorShowing())
                && !TextUtils.equals(event.getPackageName(), service.getPackageName())) {
            Logger.debug(TAG, "Do not handle scroll event from other app when ScreenReader menu "
                    + "is showing.");
            return true;
        }
        return false;
    }

    /**
     * 尝试把缓存的数据树转化成焦点
     */
    private void tryFocusCachedRecords(EventHandler.Callback callback) {
        if (pendingFocusEvents.isEmpty()) {
            return;
        }
        // Goes from newest to oldest, so the most recent failed event is retried first. Only
        // TYPE_VIEW_FOCUSED records may fall back to focusing the source itself. On the first
        // success the whole queue is recycled and cleared, and the break keeps the iterator from
        // being used after clear.
        for (Iterator<Pair<AccessibilityRecordCompat, Integer>> i = pendingFocusEvents.descendingIterator(); i.hasNext(); ) {
            Pair<AccessibilityRecordCompat, Integer> pair = i.next();
            if (setFocusOnView(pair.first, (pair.second == AccessibilityEvent.TYPE_VIEW_FOCUSED), callback)) {
                Logger.debug(TAG, "try focus cached record, set focus on view succeed.");
                clearPendingFocusEvents();
                break; // Stop after we set one.
            }
        }
    }

    /**
     * 查找节点能否设置为辅助焦点
     * @param node 处理节点
     * @param force 是否强制设置焦点
     * @return 是否设置成功
     */
    private boolean tryFocusing(AccessibilityNodeInfoCompat node, boolean force, EventHandler.Callback callback) {
        if (node == null) {
            return false;
        }
        Logger.verbose(TAG, "tryFocusing: %s.", node);

        // Nodes that NodeUtils.shouldFocusNode rejects are refused before any action is performed,
        // whether forced or not.
        if (!NodeUtils.shouldFocusNode(node)) {
            Logger.debug(TAG, "tryFocusing, shouldFocusNode false.");
            return false;
        }

        // With force false, the action is performed only when isAccessibilityFocused() is false for the node. Otherwise
        // the node is accepted without any action.
        final boolean shouldPerformAction = force || !node.isAccessibilityFocused();
        Logger.verbose(TAG, "tryFocusing, shouldPerformAction: %b.", shouldPerformAction);
        if (shouldPerformAction
                && !NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback)){
            Logger.debug(TAG, "tryFocusing, performAction ACTION_ACCESSIBILITY_FOCUS failed.");
            return false;
        }
        // Reached both after a successful action and when a non-forced call finds the node already
        // focused. Recording the window can set the tracker's windowChanged flag, which gates the
        // next focus event. cancelAwaitingFocus drops any pending MSG_CLEAR_INVALID_FOCUS, because
        // focus is now placed.
        windowTracker.recordFocusedWindow(node);
        focusHandler.cancelAwaitingFocus();
        return true;
    }

    /**
     * 查找子节点并设置焦点
     * @param node 控件节点
     * @param direction 方向
     */
    private boolean tryFocusingChild(AccessibilityNodeInfoCompat node, int direction, EventHandler.Callback callback) {
        // The child from findChildFromNode is an obtained copy owned here, so finally recycles it
        // whether or not the non-forced focus succeeded.
        AccessibilityNodeInfoCompat child = null;
        try {
            child = findChildFromNode(node, direction);
            Logger.verbose(TAG, "tryFocusingChild, parent: %s", node);
            if (child != null) {
                Logger.verbose(TAG, "tryFocusingChild, findChildFromNode: %s", child);
            } else {
                Logger.debug(TAG, "tryFocusingChild, findChildFromNode: null");
            }
            if (child != null && tryFocusNode(child, callback)) {
                return true;
            } else {
                return false;
            }
        } finally {
            NodeUtils.recycleNodes(child);
        }
    }

    /**
     * Node and time span of the last attemptRefocusNode. isRecentlyTouchedEvent reads them to
     * recognize the focus events that refocus caused.
     */
    private AccessibilityNodeInfoCompat refocusNode = null;
    private long refocusStartTime = 0;
    private long refocusEndTime = 0;

    /**
     * 重新设置焦点
     * @param node 节点
     * @return 是否设置成功
     */
    private boolean attemptRefocusNode(AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
        // Refuses when speech was playing at touch start (canRefocus false) or is playing now.
        // Otherwise it clears focus and then forces it back, so the same node gets focus again.
        // The start and end times bracket both actions.
        if (!canRefocus || speechController.isSpeaking()) {
            return false;
        }
        refocusStartTime = SystemClock.uptimeMillis();
        if (refocusNode != null) {
            NodeUtils.recycleNodes(refocusNode);
        }
        // The previous copy was recycled just above. The new copy is kept after this method
        // returns for isRecentlyTouchedEvent.
        refocusNode = AccessibilityNodeInfoCompat.obtain(node);
        NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, callback);
        boolean consumed = tryFocusing(node, true, callback);
        refocusEndTime = SystemClock.uptimeMillis();
        return consumed;
    }

    /*将焦点同步，一个系统焦点和一个辅助的焦点*/
    private void attemptSyncA11yAndInputFocus(EventHandler.Callback callback) {
        // Works from the service's last focus node. If the service reports no accessibility focus
        // anywhere, but that node's tree has an input-focused node that is a valid accessibility
        // focus, accessibility focus is moved onto it. Returns without updating lastWindowsChanged
        // when there is no last focus node.
        AccessibilityNodeInfoCompat were = service.getLastFocusNode();
        if (were == null) {
            return;
        }

        WindowList windows = new WindowList(false);
        windows.setWindows(service.getWindows());
        final boolean windowsChanged = windows.hasWindowChanged();

        AccessibilityNodeInfo was = service.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
        NodeUtils.recycleNodes(were.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
        // Despite its name, this holds the input-focused node found from the last focus node's
        // tree.
        AccessibilityNodeInfoCompat currentA11yFocused = were.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        try {
            if ((was == null) && (currentA11yFocused != null)
                    && NodeUtils.isValidAccessibilityFocus(currentA11yFocused)) {
                // Flag 13 is set only when the previous sync saw a window list change and this one
                // did not. Flags 14 and 15 are set on every sync that reaches this branch.
                if (lastWindowsChanged && !windowsChanged) {
                    globalVariables.setFlag(13);
                }

                globalVariables.setFlag(14);
                RecentFlags.getInstance().setFlag(15);
                Logger.debug(TAG, "attemptSyncA11yAndInputFocus()");
                if (NodeActions.performAction(currentA11yFocused, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback)) {
                    windowTracker.recordFocusedWindow(currentA11yFocused);
                }
            }
        } finally {
            NodeUtils.recycleInfo(was);
            NodeUtils.recycleNodes(were, currentA11yFocused);
        }
        // Stored for the next sync and for the delay chosen in scheduleSyncFocus.
        lastWindowsChanged = windowsChanged;
    }

    private void cacheScrollSnapshot(AccessibilityEvent event) {
        AccessibilityNodeInfo node = event.getSource();
        if (node == null) {
            return;
        }
        // Replaces any earlier snapshot for the same node. The key is built from the raw info here
        // and from unwrap() in handleViewScrolled, so both produce the same key.
        scrollSnapshots.put(new NodeKey(node), new ScrollSnapshot(event));
        NodeUtils.recycleInfo(node);
    }

    private void resetScrollState() {
        scrollDirectionBuffer = TYPE_UNKNOWN;
        if (scrollTarget != null) {
            NodeUtils.recycleNodes(scrollTarget);
        }
        // Cancelling the reset message here means a later scheduleReset always starts a full 1000
        // ms wait.
        resetHandler.cancelReset();
        scrollTarget = null;
        retryAutoScroll = false;
    }

    private void clearPendingFocusEvents() {
        if (pendingFocusEvents.isEmpty()) {
            return;
        }
        for (Pair<AccessibilityRecordCompat, Integer> pair : pendingFocusEvents) {
            // Every queued record is an obtained copy, so each is recycled before the deque is
            // emptied.
            pair.first.recycle();
        }
        pendingFocusEvents.clear();
    }

    /**
     * 清除无效的辅助焦点
     * @return 当前辅助焦点是否有效
     */
    private boolean clearInvalidAccessibilityFocus(EventHandler.Callback callback) {
        // Returns true only when the last focus node's tree holds an accessibility focus that
        // still passes shouldFocusNode. A focus that fails the check is cleared and false is
        // returned. No last node or no focus also gives false.
        AccessibilityNodeInfoCompat were = service.getLastFocusNode();
        if (were == null) {
            return false;
        }
        AccessibilityNodeInfoCompat a11yFocused = null;
        try {
            a11yFocused = were.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
            if (a11yFocused == null) {
                return false;
            }
            if (NodeUtils.shouldFocusNode(a11yFocused)) {
                return true;
            }
            NodeActions.performAction(a11yFocused, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, callback);
            return false;
        } finally {
            NodeUtils.recycleNodes(were, a11yFocused);
        }
    }

    private AccessibilityNodeInfoCompat findChildFromNode(AccessibilityNodeInfoCompat node, int direction) {
        // A null node or a node with no children has nothing to search. Otherwise the finder's
        // first candidate is returned as an obtained copy if the cursor filter accepts it; if not,
        // NodeSearch.findNext continues from it. finally recycles the candidate and the finder, so
        // the caller owns only the returned node.
        if (node == null || node.getChildCount() == 0) {
            return null;
        }
        NodeFinder finder = createNodeFinder(node, direction, focusSource.getFocusMode());
        AccessibilityNodeInfoCompat child = finder.find(node, direction);
        NodeFilter<AccessibilityNodeInfoCompat> filter = focusSource.getFilter(finder, true);
        try {
            if (filter.accept(child)) {
                return AccessibilityNodeInfoCompat.obtain(child);
            }
            return NodeSearch.findNext(finder, child,
                    direction, filter);
        } finally {
            if (child != null) {
                NodeUtils.recycleNodes(child);
            }
            finder.recycle();
        }
    }

    private boolean focusNextFocusedNode(NodeFinder finder, AccessibilityNodeInfoCompat focusedNode,
            final AccessibilityNodeInfoCompat anchor, final int direction,  EventHandler.Callback callback) {
        if (focusedNode == null) {
            Logger.debug(TAG, "focusNextFocusedNode, result: false, reason: node is null.");
            return false;
        }
        NodeFilter<AccessibilityNodeInfoCompat> filter = focusSource.getFilter(finder, false);
        // The action is part of the filter, so the search stops at the first node that lies inside
        // anchor (when an anchor is given) and actually accepts ACTION_ACCESSIBILITY_FOCUS. Focus
        // has therefore moved before findNext returns.
        AccessibilityNodeInfoCompat nextNode = NodeSearch.findNext(finder, focusedNode, direction, filter.and(
                new NodeFilter<AccessibilityNodeInfoCompat>() {
                    @Override
                    public boolean accept(AccessibilityNodeInfoCompat node) {
                        return (anchor == null
                                || NodeUtils.isDescendantOf(node, anchor))
                                && NodeActions.performAction(node,
                                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback);
                    }
                }));
        // If the returned node still does not report focus, the action is performed on it a second
        // time. Any non-null result counts as success and is recorded as the focused window.
        if ((nextNode != null) && !nextNode.isAccessibilityFocused()) {
            NodeActions.performAction(nextNode, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback);
        }
        boolean result = nextNode != null;
        if (result) {
            windowTracker.recordFocusedWindow(nextNode);
        }
        Logger.verbose(TAG, "focusNextFocusedNode, result: %b", result);
        NodeUtils.recycleNodes(nextNode);
        return result;
    }

    private AccessibilityNodeInfoCompat getScrollRoot(AccessibilityNodeInfoCompat node) {
        // Picks the root to search: with no node, the active window's root; when the node's window
        // is active, that window's root; otherwise the root of the accessibility-focused window
        // from WindowRoots. The caller owns and recycles the result.
        if (node == null) {
            AccessibilityNodeInfo rootNode = service.getRootInActiveWindow();
            if (rootNode != null) {
                Logger.debug(TAG, "getRoot, node is null, return root from getRootInActiveWindow().");
                return NodeUtils.wrapNode(rootNode);
            }

            Logger.debug(TAG, "getRoot, node and root are both null.");
            return null;
        }
        AccessibilityWindowInfoCompat windows = node.getWindow();

        if (windows != null) {
            Logger.verbose(TAG, "The window of node: %s, isAccessibilityFocused: %b", windows, windows.isAccessibilityFocused());
            if (windows.isActive()) {
                Logger.debug(TAG, "The window of this node is active, return root of the window.");
                AccessibilityNodeInfoCompat root = windows.getRoot();
                windows.recycle();
                return root;
            }
            windows.recycle();
            Logger.debug(TAG, "The window of this node is not active.");
            // Dumps every window only when logging is on. Each window in the list is recycled
            // after it is logged.
            if (Logger.isLoggable()) {
                List<AccessibilityWindowInfo> windowList = service.getWindows();
                if (windowList != null && windowList.size() > 0) {
                    for (AccessibilityWindowInfo window : windowList) {
                        if (window != null) {
                            Logger.verbose(TAG, "%s, [accessibilityFocused=%b]",
                                    window, window.isAccessibilityFocused());
                            window.recycle();
                        }
                    }
                } else {
                    Logger.debug(TAG, "Window list is empty.");
                }
            }
        }
        Logger.debug(TAG, "getRoot, return root from getRootInAccessibilityFocusedWindow().");

        return WindowRoots.getAccessibilityFocusedRoot(service);
    }

    /**
     * Checks run in a fixed order: item indices first, then scroll offsets, then on R and later
     * the event's scroll deltas. Example: previous indices 5 to 12 and new indices 6 to 13 give
     * TYPE_FORWARD. Same indices with scrollY going from 300 to 250 give TYPE_BACKWARD. With no
     * snapshot, only the deltas can decide.
     */
    private int getScrollDirection(NodeKey nodeKey, AccessibilityEvent event) {
        ScrollSnapshot previousSnapshot = scrollSnapshots.get(nodeKey);
        if (previousSnapshot == null) {
            if (SdkCheck.isAtLeastR()) {
                return getScrollDeltaDirection(event);
            }
            return TYPE_UNKNOWN;
        }
        if ((event.getFromIndex() > previousSnapshot.fromIndex)
                || (event.getToIndex() > previousSnapshot.toIndex)) {
            return TYPE_FORWARD;
        }
        if ((event.getFromIndex() < previousSnapshot.fromIndex)
                || (event.getToIndex() < previousSnapshot.toIndex)) {
            return TYPE_BACKWARD;
        }
        if ((event.getScrollX() > previousSnapshot.scrollX)
                || (event.getScrollY() > previousSnapshot.scrollY)) {
            return TYPE_FORWARD;
        }
        if ((event.getScrollX() < previousSnapshot.scrollX)
                || (event.getScrollY() < previousSnapshot.scrollY)) {
            return TYPE_BACKWARD;
        }
        if (SdkCheck.isAtLeastR()) {
            return getScrollDeltaDirection(event);
        }
        return TYPE_UNKNOWN;
    }

    @TargetApi(Build.VERSION_CODES.R)
    private int getScrollDeltaDirection(AccessibilityEvent event) {
        int scrollDeltaX = event.getScrollDeltaX();
        int scrollDeltaY = event.getScrollDeltaY();
        if ((scrollDeltaX != -1) || (scrollDeltaY != -1)) {
            if ((scrollDeltaX > 0) || (scrollDeltaY > 0)) {
                return TYPE_FORWARD;
            } else if ((scrollDeltaX < 0) || (scrollDeltaY < 0)) {
                return TYPE_BACKWARD;
            }
        }
        return TYPE_UNKNOWN;
    }

    private NodeFinder createNodeFinder(AccessibilityNodeInfoCompat node, int direction, CursorGranularity focusMode) {
        // The granularity recorded from the last cursor move takes precedence over the mode passed
        // in until the reset message clears it.
        if (currentMode != null) {
            return NodeSearch.create(node, direction, currentMode, false);
        }
        return NodeSearch.create(node, direction, focusMode, false);
    }

    private void handleTouchInteractionEnd(EventHandler.Callback callback) {
        updateHoverNode(null);

        // When touchStarted is still set (no hover, gesture start or second touch start cleared
        // it), the cursor node is checked against the skip rule and both whitelists. On a match, a
        // 200 ms refresh that calls clickFocusedNode is scheduled, and the method returns before
        // any single-tap handling.
        if (touchStarted) {
            AccessibilityNodeInfoCompat root = focusSource.getCursor();
            int role = NodeRoles.getRole(root);
            if (shouldSkipNodeFocus(role, root) ||
                    isInFocusTextWhitelist(role, root) ||
                    isInFocusIdWhitelist(role, root)) {
                if (refreshHandler == null) {
                    refreshHandler = new RefreshHandler(this);
                }
                refreshHandler.scheduleRefresh();
                NodeUtils.recycleNodes(root);
                touchStarted = false;
                touchDownCount = 0;
                return;
            }
            NodeUtils.recycleNodes(root);
        }
        touchStarted = false;
        touchDownCount = 0;

        if (firstFocusedItem == null) {
            Logger.debug(TAG, "handle touch interaction end, mFirstFocusedItem is null return.");
            resetSingleTapState();
            return;
        }
        Logger.verbose(TAG, "handle touch interaction end, mMaybeSingleTap :%b", maybeSingleTap);
        // A touch still counting as a tap cancels the deferred refocus without running it and
        // schedules the click 200 ms later. firstFocusedItem stays alive for performPendingClick
        // to use and recycle. A touch that is not a tap drops the item here.
        if (refocusEnabled && maybeSingleTap) {
            focusHandler.flushPendingFocus(false, callback);
            focusHandler.schedulePendingClick();
        } else {
            NodeUtils.recycleNodes(firstFocusedItem);
            firstFocusedItem = null;
        }
        resetSingleTapState();
    }

    private void handleTouchInteractionStart() {
        updateHoverNode(null);

        // Drops any item kept from the previous touch, so this touch can capture its own at the
        // first hover.
        if (firstFocusedItem != null) {
            NodeUtils.recycleNodes(firstFocusedItem);
            firstFocusedItem = null;
        }

        // canRefocus records whether speech was idle when the touch began. attemptRefocusNode
        // checks it.
        if (speechController.isSpeaking()) {
            canRefocus = false;
        } else {
            canRefocus = true;
        }
        resetSingleTapState();
        hoverEnterCount = 0;
        touchDownCount++;
        // Only a start from a count of zero marks touchStarted. A second start before the count is
        // reset returns it to zero and leaves touchStarted as it was.
        if (touchDownCount == 1) {
            touchStarted = true;
        } else {
            touchDownCount = 0;
        }
    }

    /**
     * 查找滑动对应的节点，并设置焦点
     * @param accessibilityFocus 滑动的控件节点
     * @param direction 正在滑动方向 1 forward/down/right 2 backward/up/left
     */
    private void handleAutoScroll(AccessibilityNodeInfoCompat accessibilityFocus, int direction, EventHandler.Callback callback) {
        // Consumes the scroll target: later scroll events from this node take the manual path. The
        // caller passed scrollDirectionBuffer by value, so clearing it here does not change this
        // call's direction.
        resetScrollState();
        if (direction == TYPE_UNKNOWN) {
            return;
        }
        AccessibilityNodeInfoCompat root = null;
        AccessibilityNodeInfoCompat child = null;
        try {
            root = getScrollRoot(accessibilityFocus);
            if (root == null) {
                Logger.debug(TAG, "View auto scrolled, root is null.");
                return;
            }
            Logger.verbose(TAG, "View auto scrolled, root: %s", root);

            // Looks for focus in the scroll root first. If there is none, it takes the
            // service-wide accessibility focus, which may sit in another window.
            child = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
            if (child != null) {
                Logger.verbose(TAG, "Refresh result: %b", child.refresh());
                Logger.verbose(TAG, "Current accessibility focus node: %s", child);
            } else {
                Logger.debug(TAG, "Do not have accessibility focus node.");
                AccessibilityNodeInfo node = service.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
                if (node != null) {
                    Logger.verbose(TAG, "Found accessibility node from other window: %s", node);
                    child = AccessibilityNodeInfoCompat.wrap(node);
                }
            }
            boolean validAccessibilityFocus;

            //判断当前辅助焦点节点是否可以设置焦点的
            if ((focusSource.getFocusMode() == CursorGranularity.LISTMODE)) {
                if ((child != null) && child.isVisibleToUser() ){
                    //列表模式显示节点
                    Logger.debug(TAG, "List mode, node is visible to user, "
                            + "validAccessibilityFocus: true.");
                    validAccessibilityFocus = true;
                } else {
                    validAccessibilityFocus = NodeUtils.shouldFocusNode(child);
                    Logger.verbose(
                            TAG,
                            "List mode, node is not visible to user, validAccessibilityFocus, "
                                    + "shouldFocusNode: %b.",
                            validAccessibilityFocus);
                }
            } else {
                validAccessibilityFocus = NodeUtils.shouldFocusNode(child);
                Logger.verbose(TAG, "validAccessibilityFocus, shouldFocusNode: %b.", validAccessibilityFocus);
            }
            boolean hasInputFocus = (child != null) && child.isFocused();
            Logger.verbose(TAG, "hasInputFocus: %b.", hasInputFocus);

            //若当前辅助节点可以设置焦点且有输入焦点，则保持焦点
            if (validAccessibilityFocus && hasInputFocus) {
                Logger.debug(
                        TAG,
                        "Focused on valid node and scrolled not by scroll action, then keep focus.");
                return;
            }
            // A valid focus outside the scrolled node is kept. One inside it moves to the next
            // node in the scroll direction, limited to descendants of the scrolled node by the
            // anchor.
            if (validAccessibilityFocus) {
                //获取到的节点不属于滑动的子节点，则不处理
                if (!NodeUtils.isDescendantOf(child, accessibilityFocus)) {
                    Logger.debug(
                            TAG,
                            "After auto-scroll action, we still have a valid a11y focus on the screen.");
                    return;
                }
                NodeFinder finder = createNodeFinder(root, direction, focusSource.getFocusMode());
                try {
                    Logger.verbose(TAG, "mIsRetryAutoScroll: %b", retryAutoScroll);
                    focusNextFocusedNode(finder, child, accessibilityFocus, direction, callback);
                } finally {
                    finder.recycle();
                }
            } else if (lastFocusedNode == null) {
                Logger.debug(TAG, "There was no focus - don't set focus.");
            } else {
                // The last focused node must lie inside the scrolled container and the cursor must
                // not be locked. The search then starts from that node with no anchor, so the next
                // node may fall outside the container. If that fails, a child in the scroll
                // direction is tried, and then the container itself.
                if ((!focusSource.isFocusLocked())
                        && NodeUtils.isDescendantOf(lastFocusedNode, accessibilityFocus)
                        && NodeUtils.isAncestorOf(accessibilityFocus, lastFocusedNode)) {
                    NodeFinder finder = createNodeFinder(root, direction, focusSource.getFocusMode());
                    try {
                        if (focusNextFocusedNode(
                                finder, lastFocusedNode, null, direction, callback)) {
                            Logger.debug(TAG, "focusNextFocusedNode succeed.");
                            return;
                        }
                    } finally {
                        finder.recycle();
                    }
                }
                if (tryFocusingChild(accessibilityFocus, direction, callback)) {
                    Logger.debug(TAG, "tryFocusingChild succeed.");
                } else {
                    Logger.verbose(
                            TAG,
                            "Finally, try focusing the scrollable node itself, result: %b",
                            tryFocusNode(accessibilityFocus, callback));
                    // focusNode is called on the container whether or not the non-forced
                    // tryFocusNode just before it succeeded.
                    focusSource.focusNode(accessibilityFocus);
                }
            }
        } finally {
            NodeUtils.recycleNodes(root, child);
            // Runs on every exit, including the early returns, so the cursor state is reset
            // immediately after each auto-scroll event.
            focusSource.resetFocusState(true /* immediate */);
        }
    }

    /**
     * 查找滑动对应的节点，并设置焦点
     * @param scrollNode 当前接收滑动的节点
     * @param direction 滑动方向 1 forward 2 backward
     */
    private void handleManualScroll(AccessibilityNodeInfoCompat scrollNode, int direction, EventHandler.Callback callback) {
        // Unlike handleAutoScroll, this path leaves the scroll state and the cursor focus state
        // untouched.
        if (direction == TYPE_UNKNOWN) {
            Logger.debug(TAG, "Unknown scroll direction.");
            return;
        }
        AccessibilityNodeInfoCompat root = null;
        AccessibilityNodeInfoCompat currentA11yFocusedNode = null;
        try {
            root = getScrollRoot(scrollNode);
            if (root == null) {
                Logger.debug(TAG, "View manual scrolled, root is null.");
                return;
            }
            Logger.verbose(TAG, "View manual scrolled, root: %s", root);

            currentA11yFocusedNode = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
            if (currentA11yFocusedNode != null) {
                Logger.verbose(TAG, "Current accessibility focus node: %s", currentA11yFocusedNode);
            } else {
                Logger.debug(TAG, "Do not have accessibility focus node.");
                AccessibilityNodeInfo accessibilityNodeInfo = service.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
                if (accessibilityNodeInfo != null) {
                    Logger.verbose(TAG, "Found accessibility node from other window: %s",
                            accessibilityNodeInfo);
                    currentA11yFocusedNode = AccessibilityNodeInfoCompat.wrap(accessibilityNodeInfo);
                }
            }
            // Nothing is moved when focus is already placed. Nothing is moved when there was no
            // earlier focus, or when isAccessibilityFocused() is false for it. Otherwise focus goes to a child in the
            // scroll direction, then to the container itself.
            if (NodeUtils.hasAccessibilityFocus(currentA11yFocusedNode)) {
                Logger.debug(TAG, "Already placed accessibility focus.");
                //debug
                if (currentA11yFocusedNode != null) {
                    Logger.verbose(TAG, "%s, isVisibleToUser: %b",
                            currentA11yFocusedNode, currentA11yFocusedNode.isVisibleToUser());
                }
            } else if ((lastFocusedNode == null)
                    || (!lastFocusedNode.isAccessibilityFocused())) {
                Logger.debug(TAG, "View manual scrolled, there was no focus - don't set focus..");
            } else {
                Logger.debug(TAG, "Current accessibility focus node is not valid.");
                // Children are tried first only when the last focused node lies inside the
                // scrolled node. Otherwise it goes straight to focusing the container.
                if (NodeUtils.isDescendantOf(lastFocusedNode, scrollNode)
                        || NodeUtils.isAncestorOf(scrollNode, lastFocusedNode)) {
                    Logger.debug(TAG, "Last focused node is the child of scrolled node.");
                    if (tryFocusingChild(scrollNode, direction, callback)) {
                        Logger.debug(TAG, "Focusing child, succeed.");
                        return;
                    }
                }
                Logger.verbose(
                        TAG,
                        "Finally, try focusing the scrollable node itself, result: %b",
                        tryFocusNode(scrollNode, callback));
            }
        } finally {
            NodeUtils.recycleNodes(currentA11yFocusedNode, root);
        }
    }

    private void handleViewScrolled(AccessibilityEvent event, AccessibilityRecordCompat record, EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat source = record.getSource();
        if (source == null) {
            Logger.verbose(TAG, "handleViewScrolled, event type: %d, source is null, return.",
                    event.getEventType());
            return;
        }
        Logger.verbose(TAG, "Scroll event type: %d, node: %s.", event.getEventType(), source);
        if (shouldIgnoreScrollEvent(event)) {
            NodeUtils.recycleNodes(source);
            return;
        }
        // Content-change events reach this method for subtree changes too, so their sources must
        // be scrollable to count as a scroll.
        if ((event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
                && !NodeUtils.isScrollable(source)) {
            Logger.debug(TAG, "handleViewScrolled, event source is not a scrollable node.");
            NodeUtils.recycleNodes(source);
            return;
        }

        // The key is built from unwrap() of the source, so it must match the key used by
        // cacheScrollSnapshot for the same node.
        NodeKey scrollNodeKey = new NodeKey(source.unwrap());
        int scrollDirection = getScrollDirection(scrollNodeKey, event);
        boolean hasValidIndex = EventTextUtil.hasValidIndex(event);
        // Duplicate detection needs a valid index; without one the snapshot lookup is skipped.
        boolean isDuplicateEvent = hasValidIndex && isDuplicateScrollEvent(scrollNodeKey, event);

        Logger.verbose(TAG, "scrollDirection: %d, hasValidIndex: %b, isDuplicateEvent: %b",
                scrollDirection, hasValidIndex, isDuplicateEvent);

        //用户通过滑动事件，设置焦点，而不是系统
        if (scrollTarget == null) {
            if (!hasValidIndex) {
                // Ignore scroll events not corresponding to a navigable half-page scroll.
            } else if (isDuplicateEvent) {
                // Ignore consecutive events with same properties for one scroll.
            } else {
                cacheScrollSnapshot(event);
                Logger.debug(TAG, "View is manual scrolled.");
                handleManualScroll(source, scrollDirection, callback);
            }
        } else if (!source.equals(scrollTarget)) {
            NodeUtils.recycleNodes(source);
            return;
        } else {
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                if (!hasValidIndex) {
                    // Ignore scroll events not corresponding to a navigable half-page scroll.
                } else if (isDuplicateEvent) {
                    // Ignore consecutive events with same properties for one scroll.
                } else {
                    // The snapshot is stored before handling, so a repeat of this event within
                    // 1000 ms is dropped as a duplicate. Snapshots are stored on the manual
                    // path too.
                    cacheScrollSnapshot(event);
                    Logger.debug(TAG, "View is auto scrolled.");
                    handleAutoScroll(source, scrollDirectionBuffer, callback);
                }
            }
        }
        NodeUtils.recycleNodes(source);

        // Queued focus records are retried after every scroll event that gets this far, whichever
        // branch ran.
        tryFocusCachedRecords(callback);
    }

    /**
     * Copy of the node that already had focus when the first hover of a touch landed on it. The
     * pending click acts on it. It is recycled when the click fires, at touch end when the touch
     * is not a tap, or at the next touch start.
     */
    private AccessibilityNodeInfoCompat firstFocusedItem;

    /**
     * Runs 500 ms after a window state change, reading pendingEvent at that time. It forgets the
     * last focused node and scroll state and resets the cursor state immediately. Invalid focus is
     * cleared only when the cursor node is in the event's window. Queued focus records are then
     * retried.
     */
    private void handleDelayedWindowEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (lastFocusedNode != null) {
            NodeUtils.recycleNodes(lastFocusedNode);
            lastFocusedNode = null;
        }
        resetScrollState();
        focusSource.resetFocusState(true /* immediate */);
        AccessibilityNodeInfoCompat root = focusSource.getCursor();
        if ((root != null) && (root.getWindowId() == event.getWindowId())) {
            clearInvalidAccessibilityFocus(callback);
        }
        if (root != null) {
            NodeUtils.recycleNodes(root);
        }
        tryFocusCachedRecords(callback);
    }

    /**
     * Builds a snapshot of the new event and compares it with the stored one using the 1000 ms
     * time tolerance in ScrollSnapshot.equals.
     */
    private boolean isDuplicateScrollEvent(NodeKey nodeKey, AccessibilityEvent event) {
        ScrollSnapshot scrollSnapshot = scrollSnapshots.get(nodeKey);
        return (scrollSnapshot != null) && scrollSnapshot.equals(new ScrollSnapshot(event));
    }

    private ArrayList<String> focusIdWhitelist;
    /**
     * Matches the node's own getViewIdResourceName(). Only when getViewIdResourceName() is null and the role is 14 are the direct
     * children's getViewIdResourceName() values checked.
     */
    private boolean isInFocusIdWhitelist(int role, AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return false;
        }
        if ((focusIdWhitelist != null) && (focusIdWhitelist.size() > 0)) {
            if (node.getViewIdResourceName() != null) {
                if (focusIdWhitelist.contains(node.getViewIdResourceName())) {
                    return true;
                }
            } else if (role == 14) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    AccessibilityNodeInfoCompat child = node.getChild(i);
                    if ((child != null) && (child.getViewIdResourceName() != null)) {
                        if (focusIdWhitelist.contains(child.getViewIdResourceName())) {
                            NodeUtils.recycleNodes(child);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private ArrayList<String> focusTextWhitelist;

    /**
     * A null node, or a missing or empty list, gives false.
     */
    private boolean isInFocusTextWhitelist(int role, AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return false;
        }
        if ((focusTextWhitelist != null) && (focusTextWhitelist.size() > 0)) {
            // The text whitelist applies only to role 1 nodes, and matches either getText() or getContentDescription().
            if (role != 1) {
                return false;
            }
            if (focusTextWhitelist.contains(node.getText())
                    || focusTextWhitelist.contains(node.getContentDescription())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否跳过节点焦点
     */
    private boolean shouldSkipNodeFocus(int role, AccessibilityNodeInfoCompat node) {
        // True only for a scrollable container of role 4 whose getPackageName() is neither one specific package
        // name nor this service's package.
        if (!NodeTypes.isScrollableContainer(node)) {
            return false;
        }
        if (role == 4) {
            return ((node == null)
                    || ((!TextUtils.equals(node.getPackageName(), "com.xiaomi.market"))
                    && (!TextUtils.equals(node.getPackageName(), service.getPackageName()))));
        }
        return false;
    }

    /**
     * 对节点执行单击（或获取输入焦点）操作
     */
    private void performClickOnNode(AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
        // Role 4 is checked first, so a scrollable node with role 4 still gets ACTION_FOCUS. Other
        // scrollable containers get no action, and every other node gets ACTION_CLICK.
        if (NodeRoles.getRole(node) == 4) {
            Logger.verbose(TAG, "performAction ACTION_FOCUS: %b",
                    NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_FOCUS, callback));
            return;
        }
        if (NodeTypes.isScrollableContainer(node)) {
            return;
        }
        Logger.verbose(TAG, "performAction ACTION_CLICK: %b",
                NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_CLICK, callback));
    }

    /**
     * Runs from MSG_PERFORM_CLICK. refocusEnabled and maybeSingleTap are checked again, and the
     * deferred refocus is dropped before the click. The item is recycled whether or not the click
     * ran.
     */
    private void performPendingClick() {
        if (firstFocusedItem != null) {
            if (refocusEnabled && maybeSingleTap) {
                focusHandler.flushPendingFocus(false, null);
                performClickOnNode(firstFocusedItem, null);
                Logger.verbose(TAG, "perform click: %s", lastFocusedNode);
            }
            NodeUtils.recycleNodes(firstFocusedItem);
            firstFocusedItem = null;
        }
    }

    /**
     * Each touch starts out assumed to be a tap; hover movement or cancelSingleTap later clears
     * maybeSingleTap.
     */
    private void resetSingleTapState() {
        maybeSingleTap = true;
        hoverPending = false;
    }

    /**
     * Non-static inner Handler, so it calls the processor's methods directly.
     * SYNC_FOCUS_ON_VIEW_FOCUSED carries the event, and SYNC_ACCESSIBILITY_AND_INPUT_FOCUS carries
     * the callback.
     */
    private final class SyncFocusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.verbose(TAG, "Received message: %d.", msg.what);
            switch (msg.what) {
                case SYNC_FOCUS_ON_VIEW_FOCUSED:
                    if ((msg.obj == null) || !(msg.obj instanceof AccessibilityEvent)) {
                        Logger.debug(TAG, "Received wrong message.");
                        break;
                    }
                    AccessibilityEvent event = (AccessibilityEvent) msg.obj;
                    syncFocusFromEvent(event);
                    break;
                case SYNC_ACCESSIBILITY_AND_INPUT_FOCUS:
                    EventHandler.Callback callback = (EventHandler.Callback) msg.obj;
                    attemptSyncA11yAndInputFocus(callback);
                    break;
            }
        }

        public void queueFocusEvent(AccessibilityEvent event) {
            // Only the newest focus event is kept: an earlier one that has not been handled yet is
            // removed before the new message is sent.
            if (hasMessages(SYNC_FOCUS_ON_VIEW_FOCUSED)) {
                removeMessages(SYNC_FOCUS_ON_VIEW_FOCUSED);
            }
            Logger.debug(TAG, "Send view focused message.");
            sendMessage(obtainMessage(SYNC_FOCUS_ON_VIEW_FOCUSED, event));
        }
    }

    /**
     * 这里对所有的事件进行逻辑处理
     * @param event 事件
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // Without touch exploration, the only action is to speak the text of a click event and
        // play the click sound and haptic pattern. Events with empty text produce nothing.
        if (!accessibilityManager.isTouchExplorationEnabled()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                CharSequence eventText = EventTextUtil.getEventText(event);
                if (!TextUtils.isEmpty(eventText)) {
                    speechController.speak(eventText, 0, 0, null, callback);
                    service.getFeedbackController().playAuditory(R.raw.view_clicked);
                    service.getFeedbackController().playHaptic(R.array.view_clicked_pattern);
                }
            }
            return;
        }

        AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                // A click event cancels the pending tap click, so the same touch is not clicked
                // twice.
                cancelSingleTap();
                break;
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                Logger.logEvent(TAG, event);
                //同步焦点
                if (syncFocusHandler != null) {
                    syncFocusHandler.queueFocusEvent(event);
                } else {
                    Logger.debug(TAG, "mSyncFocusHandler is null.");
                }
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                // The refresh handler is cancelled and dropped, so a refresh started by the
                // previous touch does not fire in the new window state.
                if (refreshHandler != null) {
                    refreshHandler.cancelRefresh();
                    refreshHandler = null;
                }

                // Flag 12, when set, is cleared and suppresses the focus sync for this one event.
                if (!RecentFlags.getInstance().checkAndClearRecentFlag(12)) {
                    scheduleSyncFocus(callback);
                }
                // The tracker must record the window before the view focused events of the new
                // window arrive, because it gates them against this event's time.
                windowTracker.recordEvent(event);
                // An earlier pendingEvent is recycled before the new copy is stored. The
                // Runnable reads the pendingEvent field when it fires, 500 ms later, not when it
                // is posted. If another window state change arrives within that time, the newer
                // copy is the one handled, and it may be handled twice.
                if (pendingEvent != null) {
                    try {
                        pendingEvent.recycle();
                    } catch (java.lang.Exception exception) {
                    }
                }
                pendingEvent = AccessibilityEvent.obtain(event);
                focusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDelayedWindowEvent(pendingEvent, callback);
                    }
                }, 500L);
                scrollSnapshots.clear();
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                AccessibilityNodeInfoCompat touchNode = record.getSource();
                try {
                    if (touchNode == null) {
                        Logger.debug(TAG,
                                "Event TYPE_VIEW_HOVER_ENTER " + "getSource() return null.");
                        resetSingleTapState();
                    } else {
                        if (refocusEnabled) {
                            // Tap tracking by hover. Moving onto a new node with a focus target
                            // sets hoverPending the first time and clears maybeSingleTap the
                            // second time; hovering the same node again resets both. Example: A
                            // then A stays a tap; A then B is not a tap; A, B, B is a tap again.
                            if (!touchNode.equals(hoverNode)) {
                                AccessibilityNodeInfoCompat firstOldHoverNode = NodeUtils.findFocusFromHover(touchNode);
                                if (firstOldHoverNode != null) {
                                    if (!hoverPending) {
                                        hoverPending = true;
                                    } else {
                                        maybeSingleTap = false;
                                    }
                                    NodeUtils.recycleNodes(firstOldHoverNode);
                                }
                                updateHoverNode(touchNode);
                            } else {
                                resetSingleTapState();
                            }
                        }
                        setFocusFromHoverEnter(touchNode, callback);
                    }
                } finally {
                    NodeUtils.recycleNodes(touchNode);
                }
                // Any hover ends the touchStarted state, so the skip and whitelist check at touch
                // end runs only for touches without hover.
                touchStarted = false;
                touchDownCount = 0;
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                // A content change is handled as a scroll when it reports a subtree change or
                // carries valid scroll indices.
                if ((event.getContentChangeTypes()
                        & AccessibilityEvent.CONTENT_CHANGE_TYPE_SUBTREE) != 0) {
                    handleViewScrolled(event, record, callback);
                } else if (EventTextUtil.hasValidIndex(event)) {
                    handleViewScrolled(event, record, callback);
                }
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                if (EventTextUtil.hasValidIndex(event)) {
                    handleViewScrolled(event, record, callback);
                }
                if (!TextUtils.equals(event.getPackageName(), "com.changba")
                        && !TextUtils.equals(event.getPackageName(), "com.microsoft.emmx")) {
                    TextUtils.equals(event.getPackageName(), "com.android.chrome");
                }
                break;
            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                // An announcement from one specific input method package ends the current touch
                // tracking.
                if (TextUtils.equals(event.getPackageName(), "com.huawei.ohos.inputmethod")){
                    touchStarted = false;
                    touchDownCount = 0;
                }
                break;
            // The pending hover feedback is cancelled, and lastFocusedNode is replaced by the new
            // source. recycle() is called on the old one, and any exception from it is swallowed.
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                //释放节点
                focusHandler.releaseHoverNode();

                AccessibilityNodeInfo sourceNode = event.getSource();
                if (sourceNode != null) {
                    //获取焦点
                    AccessibilityNodeInfoCompat cloneNode = NodeUtils.wrapNode(sourceNode);
                    if (lastFocusedNode != null) {
                        try {
                            lastFocusedNode.recycle();
                        } catch (Exception e) {
                        }
                    }
                    lastFocusedNode = cloneNode;
                }
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                // A recognized gesture is not a touch to refresh, so touch tracking is cleared.
                touchStarted = false;
                touchDownCount = 0;
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                // List mode for view groups is turned off at the start of every touch.
                globalVariables.setListModeForViewGroup(false);
                handleTouchInteractionStart();
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                handleTouchInteractionEnd(callback);
                break;
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                // Only window changes that are not bounds changes start a sync. They are skipped
                // while the tutorial shows, and flag 11, when set, is cleared and suppresses one
                // sync.
                if (((event.getWindowChanges() & AccessibilityEvent.WINDOWS_CHANGE_BOUNDS) == 0)
                        && (!service.isTutorialShowing())
                        && (!RecentFlags.getInstance().checkAndClearRecentFlag(11))) {
                    scheduleSyncFocus(callback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Message codes for SyncFocusHandler. They must stay distinct from each other because
     * scheduling removes messages by code.
     */
    private static final int SYNC_FOCUS_ON_VIEW_FOCUSED = 2;
    private static final int SYNC_ACCESSIBILITY_AND_INPUT_FOCUS = 1;

    private static class SpeechHandler extends MessageHandler<FocusProcessor> {
        private static final int MSG_SPEAK_TEXT = 1;

        public SpeechHandler(FocusProcessor parent) {
            super(parent);
        }

        @Override
        protected void handleMessage(Message msg, final FocusProcessor parent) {
            if (msg.what == MSG_SPEAK_TEXT) {
                // msg.obj must be a CharSequence; the service announces its string form.
                getOwner().service.announceText(((CharSequence) msg.obj).toString());
            }
        }
    }

    /**
     * Debounced: each call removes the pending sync, so a burst of window events gives a single
     * sync. It runs 500 ms after the last call when the previous sync saw a window change, and 600
     * ms otherwise.
     */
    public void scheduleSyncFocus(EventHandler.Callback callback) {
        syncFocusHandler.removeMessages(SYNC_ACCESSIBILITY_AND_INPUT_FOCUS);
        int what = SYNC_ACCESSIBILITY_AND_INPUT_FOCUS;

        long delay = lastWindowsChanged ? 500L : 600L;
        syncFocusHandler.sendMessageDelayed(
                syncFocusHandler.obtainMessage(what, callback), delay);
    }

    /**
     * 从Hover响应设置焦点，第一次初始化焦点节点firstFocusedItem
     * @param touchNode 屏幕点击的节点
     */
    private boolean setFocusFromHoverEnter(AccessibilityNodeInfoCompat touchNode, EventHandler.Callback callback) {
        Logger.verbose(TAG, "setFocusFromViewHoverEnter()， touchNode: %s.", touchNode);
        AccessibilityNodeInfoCompat scrollableNode = null;
        try {
            scrollableNode = NodeUtils.findFocusFromHover(touchNode);
            if (scrollableNode == null) {
                Logger.debug(TAG, "findFocusFromHover return empty node.");
                return false;
            }
            // The first hover of a touch that lands on a node already holding focus captures it as
            // firstFocusedItem. With refocus enabled, the refocus waits for the jump-tap timeout
            // and false is returned. Otherwise the node is refocused at once.
            if ((firstFocusedItem == null) && (hoverEnterCount == 0)
                    && scrollableNode.isAccessibilityFocused()) {
                //初始化第一个焦点节点
                firstFocusedItem = AccessibilityNodeInfoCompat.obtain(scrollableNode);

                if (refocusEnabled) {
                    Logger.debug(TAG, "setFocusFromViewHoverEnter call refocusAfterTimeout()");
                    focusHandler.scheduleRefocus(scrollableNode, callback);
                    return false;
                }
                Logger.debug(TAG, "setFocusFromViewHoverEnter call attemptRefocusNode()");
                return attemptRefocusNode(scrollableNode, callback);
            } else if (!tryFocusing(scrollableNode, true, callback)) {
                //尝试设置焦点
                return false;
            } else {
                Logger.debug(TAG, "setFocusFromViewHoverEnter tryFocusing() succeeded.");
                service.getSpeechEventQueue().post(0);
                if (refocusEnabled) {
                    Logger.debug(TAG, "setFocusFromViewHoverEnter call cancelSingleTap().");
                    cancelSingleTap();
                }
                hoverEnterCount++;
                return true;
            }
        } finally {
            NodeUtils.recycleNodes(scrollableNode);
        }
    }

    /**
     * 设置焦点
     * @param event 事件
     * @param eventFocused 事件是否焦点
     * @return 是否设置成功
     */
    private boolean setFocusOnView(AccessibilityRecordCompat event, boolean eventFocused, EventHandler.Callback callback) {
        // Roles 8 and 5 are never focused here. When the item count is positive, the child at the
        // current item index minus the from index is tried first. Example: 7 minus 5 gives child
        // 2, which must be below getChildCount(). Events that are not TYPE_VIEW_FOCUSED stop
        // after that child attempt.
        AccessibilityNodeInfoCompat source = null;
        AccessibilityNodeInfoCompat parentNode = null;
        AccessibilityNodeInfoCompat childNode = null;
        try {
            source = event.getSource();
            if (source == null) {
                Logger.debug(TAG, "setFocusOnView, source is null.");
                return false;
            }
            int role = NodeRoles.getRole(source);
            if ((role == 8)
                    || (role == 5)) {
                Logger.debug(TAG,
                        "setFocusOnView, event from list or grid, do not set focus on it.");
                return false;
            }

            if ((event.getItemCount() > 0)) {
                int childIndex = (event.getCurrentItemIndex()
                        - event.getFromIndex());
                if ((childIndex >= 0) && (childIndex < source.getChildCount())) {
                    childNode = source.getChild(childIndex);

                    if ((childNode != null) && NodeUtils.isTopLevelScrollItem(childNode)
                            && tryFocusNode(childNode, callback)) {
                        Logger.debug(TAG,
                                "setFocusOnView, set focus on top level scroll item succeed. ");
                        return true;
                    }
                }
            }

            if (!eventFocused) {
                Logger.debug(TAG, "setFocusOnView, event is not TYPE_VIEW_FOCUSED event, return.");
                return false;
            } else if (tryFocusNode(source, callback)) {
                Logger.debug(TAG, "setFocusOnView, set focus succeed. ");
                return true;
            } else {
                // When the source cannot be focused but its subtree already holds accessibility
                // focus, nothing more is tried. Otherwise the first speaking child is tried. The
                // child from the index step is recycled first, because the variable is reused.
                parentNode = source.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
                if (parentNode != null) {
                    Logger.debug(TAG,
                            "setFocusOnView, accessibility focused node is not existing. ");
                    return false;
                } else {
                    NodeUtils.recycleNodes(childNode);
                    childNode = NodeUtils.findSpeakingChild(source,
                            NodeUtils.speakingNodeFilter);

                    boolean success =
                            (childNode != null) && tryFocusNode(childNode, callback);
                    Logger.verbose(TAG, "setFocusOnView, try focusing on a speaking child: %b",
                            success);
                    return success;
                }
            }
        } finally {
            NodeUtils.recycleNodes(source, parentNode, childNode);
        }
    }

    /**
     * Fires 1000 ms after a cursor move with a known direction, unless onFocusChanged or
     * resetScrollState cancels it first. It clears the scroll state, resets the cursor state
     * immediately and drops the recorded granularity.
     */
    private static class ResetHandler extends MessageHandler<FocusProcessor> {
        public ResetHandler(FocusProcessor parent) {
            super(parent);
        }

        @Override
        protected void handleMessage(Message msg, final FocusProcessor parent) {
            if (msg.what == MSG_RESET) {
                parent.resetScrollState();
                parent.focusSource.resetFocusState(true);
                parent.currentMode = null;
            }
        }

        private static final int MSG_RESET =  1;

        public void cancelReset() {
            removeMessages(MSG_RESET);
        }

        public void scheduleReset() {
            sendEmptyMessageDelayed(MSG_RESET, 1000);
        }
    }

    private static class FocusHandler extends MessageHandler<FocusProcessor> {
        private static final int MSG_CLEAR_INVALID_FOCUS = 2;
        private static final int MSG_REFOCUS_AFTER_TIMEOUT = 3;
        private static final int MSG_HOVER_FEEDBACK = 5;
        private static final int MSG_PERFORM_CLICK = 6;

        /**
         * Copy of the node waiting for its deferred refocus. It is replaced by scheduleRefocus and
         * recycled by flushPendingFocus.
         */
        private AccessibilityNodeInfoCompat pendingRefocusNode;
        private AccessibilityNodeInfoCompat hoveredNode;
        boolean awaitingFocus = false;
        private final FeedbackController feedbackPlayer;

        public FocusHandler(FocusProcessor parent, FeedbackController feedbackPlayer) {
            super(parent);
            this.feedbackPlayer = feedbackPlayer;
        }

        public void releaseHoverNode() {
            removeMessages(MSG_HOVER_FEEDBACK);
            if (hoveredNode != null) {
                NodeUtils.recycleNodes(hoveredNode);
                hoveredNode = null;
            }
        }

        /**
         * Always removes the pending timeout message and recycles the pending node. Refocus is
         * attempted first only when refocus is true. Touch end passes false, so the deferred
         * refocus is dropped in favour of the click.
         */
        public void flushPendingFocus(boolean refocus, EventHandler.Callback callback) {
            removeMessages(MSG_REFOCUS_AFTER_TIMEOUT);
            FocusProcessor parent = getOwner();
            if (parent == null) {
                return;
            }
            if (refocus) {
                if (pendingRefocusNode != null) {
                    parent.attemptRefocusNode(pendingRefocusNode, callback);
                }
            }
            if (pendingRefocusNode != null) {
                NodeUtils.recycleNodes(pendingRefocusNode);
                pendingRefocusNode = null;
            }
        }

        @Override
        public void handleMessage(Message msg, FocusProcessor parent) {
            switch (msg.what) {
                case MSG_CLEAR_INVALID_FOCUS: {
                    EventHandler.Callback callback = (EventHandler.Callback) msg.obj;
                    awaitingFocus = false;
                    parent.handleDelayedSync(callback);
                    break;
                }
                // The finger stayed past the jump-tap timeout, so the touch stops counting as a
                // tap and the deferred refocus runs now.
                case MSG_REFOCUS_AFTER_TIMEOUT: {
                    Logger.debug(TAG, "REFOCUS_AFTER_TIMEOUT call cancelSingleTap().");
                    EventHandler.Callback callback = (EventHandler.Callback) msg.obj;
                    parent.cancelSingleTap();
                    flushPendingFocus(true, callback);
                    break;
                }
                case MSG_HOVER_FEEDBACK:
                    // Sound and haptic feedback for a hover play unless NodeUtils says this
                    // hovered node should be skipped.
                    if (!NodeUtils.shouldSkipHoverFeedback(hoveredNode)) {
                        feedbackPlayer.playHaptic(R.array.view_hovered_pattern);
                        feedbackPlayer.playSound(R.raw.view_hover_enter, 1.3F, 1.0F);
                    }
                    break;
                case MSG_PERFORM_CLICK:
                    parent.performPendingClick();
                    break;
                default:
                    break;
            }
        }

        public void cancelAwaitingFocus() {
            awaitingFocus = false;
            removeMessages(MSG_CLEAR_INVALID_FOCUS);
        }

        public void scheduleRefocus(AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
            // Only one refocus can be pending; a new request replaces the node and restarts the
            // timeout.
            removeMessages(MSG_REFOCUS_AFTER_TIMEOUT);
            if (pendingRefocusNode != null) {
                NodeUtils.recycleNodes(pendingRefocusNode);
                pendingRefocusNode = null;
            }
            pendingRefocusNode = AccessibilityNodeInfoCompat.obtain(node);
            sendMessageDelayed(obtainMessage(MSG_REFOCUS_AFTER_TIMEOUT, callback), jumpTapTimeout);
        }

        /**
         * The click waits 200 ms. cancelSingleTap removes it when a click event or another focus
         * change arrives first.
         */
        public void schedulePendingClick() {
            removeMessages(MSG_PERFORM_CLICK);
            sendMessageDelayed(obtainMessage(MSG_PERFORM_CLICK), 200L);
        }

        public void cancelPendingClick() {
            removeMessages(MSG_PERFORM_CLICK);
        }
    }

    private static class WindowFocusTracker implements CursorController.WindowStateListener {
        private long lastEventTime;
        private int lastWindowId;
        private boolean windowChanged;

        private final ScreenReaderService service;

        public WindowFocusTracker(ScreenReaderService service) {
            this.service = service;
            service.getCursorController().addWindowStateListener(this);
        }

        /**
         * Events with window id -1, from the soft input window class, or marked ignored by
         * EventTextUtil do not count as a window change.
         */
        private boolean isIgnoredWindow(AccessibilityEvent event) {
            if (event.getWindowId() == -1) {
                return true;
            }
            if ("android.inputmethodservice.SoftInputWindow".equals(event.getClassName())) {
                return true;
            }
            return EventTextUtil.isIgnoredEvent(event);
        }

        public void recordEvent(AccessibilityEvent event) {
            // The event time is always updated, even for ignored windows, so the focus delay is
            // measured from the latest window state event.
            lastEventTime = event.getEventTime();
            if ((lastWindowId != event.getWindowId())
                    && !isIgnoredWindow(event)) {
                lastWindowId = event.getWindowId();
                windowChanged = true;
            }
        }

        /**
         * Determines to process the event or not while handling focus event.
         */
        public boolean shouldProcessFocusEvent(AccessibilityEvent event) {
            // The windowChanged flag is consumed by each call. An event from a window other than
            // the last one is dropped, and that window is adopted. The first event after a window
            // change passes only when it comes more than 300 ms after the window state event (1200
            // ms when the focus state is delayed). Example: change at 1000 ms, focus at 1200 ms
            // with a 300 ms delay is dropped; at 1400 ms it passes.
            boolean firstFocused = windowChanged;
            windowChanged = false;
            if (lastWindowId != event.getWindowId()) {
                Logger.verbose(TAG, "shouldProcessFocusEvent: false, event is not from last "
                                + "window. Last window id: %d, event window id: %d",
                        lastWindowId, event.getWindowId());
                lastWindowId = event.getWindowId();
                return false;
            }
            int focusDelay = FocusStateChecker.forService(service).isFocusStateDelayed()
                    ? 1200 : 300;
            long eventTimeDiff = event.getEventTime() - lastEventTime;
            boolean result = ((!firstFocused) || (eventTimeDiff > focusDelay));
            Logger.verbose(TAG,"shouldProcessFocusEvent: %b, isFirstFocus: %b, event after last "
                            + "window state changed time: %d, focusDelay: %d",
                    result, firstFocused, eventTimeDiff, focusDelay);
            return result;
        }

        public void recordFocusedWindow(AccessibilityNodeInfoCompat node) {
            if (node == null) {
                return;
            }
            // A successful focus in a new window also sets the flag, so the next focus event there
            // is gated by the delay.
            if (lastWindowId != node.getWindowId()) {
                windowChanged = true;
            }
            lastWindowId = node.getWindowId();
        }

        @Override
        public void onWindowStateChanged(AccessibilityNodeInfoCompat node, int windowId) {
            // Only windowId 1 updates the last window, taking it from the node.
            if (windowId == 1) {
                lastWindowId = node.getWindowId();
            }
        }

        @Override
        public void onWindowStateCleared(AccessibilityNodeInfoCompat node, int windowId) {
        }
    }

    /**
     * 更新节点
     */
    private void updateHoverNode(AccessibilityNodeInfoCompat newNode) {
        // The old copy is recycled; a null argument just clears the field.
        NodeUtils.recycleNodes(hoverNode);
        hoverNode = NodeUtils.copyNode(newNode);
    }

    /**
     * Calls clickFocusedNode 200 ms after a qualifying touch end. A window state change cancels
     * it and drops the handler.
     */
    private static class RefreshHandler extends MessageHandler<FocusProcessor> {
        public RefreshHandler(FocusProcessor parent) {
            super(parent);
        }

        @Override
        protected void handleMessage(Message msg, final FocusProcessor parent) {
            if (msg.what == REFRESH_NODE_TREE) {
                parent.service.clickFocusedNode();
            }
        }

        private static final int REFRESH_NODE_TREE = 1;
        public void scheduleRefresh() {
            // Cancelling first keeps at most one refresh pending.
            cancelRefresh();
            sendEmptyMessageDelayed(REFRESH_NODE_TREE, 200);
        }

        public void cancelRefresh() {
            removeMessages(REFRESH_NODE_TREE);
        }
    }

    public void syncFocusFromEvent(AccessibilityEvent event) {
        Logger.verbose(TAG, "syncFocusFromViewFocusedOrSelectedEvent: %s", event);
        if ((event == null)
                || !windowTracker.shouldProcessFocusEvent(event)) {
            Logger.debug(TAG, "Drop sync focus event.");
            return;
        }
        boolean eventFocused = (AccessibilityEvent.TYPE_VIEW_FOCUSED
                == event.getEventType());
        AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
        // Runs from SyncFocusHandler with EMPTY_CALLBACK. An event dropped by the tracker is not
        // queued.
        if (!setFocusOnView(record, eventFocused, EventHandler.EMPTY_CALLBACK)) {
            Logger.debug(TAG, "setFocusOnView failed.");
            // The queue holds at most 10 records. With 10 queued, an 11th failure evicts the
            // oldest, and recycle() is called on it before the copy is added. A success drops every
            // queued record, since focus is now placed.
            if (pendingFocusEvents.size() == 10) {
                Pair<AccessibilityRecordCompat, Integer> pair = pendingFocusEvents.remove();
                pair.first.recycle();
            }
            pendingFocusEvents.add(new Pair<AccessibilityRecordCompat, Integer>(
                    AccessibilityRecordCompat.obtain(record), event.getEventType()));
        } else {
            Logger.debug(TAG, "setFocusOnView succeed.");
            clearPendingFocusEvents();
        }
    }

    public void cancelSingleTap() {
        maybeSingleTap = false;
        // Also removes the pending click, so a tap cancelled within its 200 ms delay never clicks.
        focusHandler.cancelPendingClick();
        Logger.debug(TAG, "cancelSingleTap()");
    }

    /**
     * Called when the focus is changed.
     */
    @Override
    public void onFocusChanged(AccessibilityNodeInfoCompat node, int itemDirection, boolean retryAutoScroll,
            boolean hasNodeChangedFragments, CursorGranularity focusMode) {
        // A null node clears all scroll state. A non-null node records its granularity and stops
        // the pending reset. The stored retryAutoScroll flag takes hasNodeChangedFragments.
        if (node == null) {
            resetScrollState();
        } else {
            currentMode = focusMode;
            resetHandler.cancelReset();
        }
        this.retryAutoScroll = hasNodeChangedFragments;

        int scrollDirection = NodeSearch.toDirection(itemDirection);

        // A known direction arms the scroll target with a copy of the node and schedules the 1000
        // ms reset. If no scroll from that node arrives in time, the reset clears it.
        if (scrollDirection != TYPE_UNKNOWN) {
            scrollDirectionBuffer = scrollDirection;
            if (scrollTarget != null) {
                NodeUtils.recycleNodes(scrollTarget);
            }

            if (node != null) {
                scrollTarget = AccessibilityNodeInfoCompat.obtain(node);
                resetHandler.scheduleReset();
            }
        }
    }

    /**
     * The event counts as caused by our own refocus only when its time falls inside the window
     * opened by attemptRefocusNode. The window runs from just after refocusStartTime to before
     * refocusEndTime, or stays open while the end time is still older than the start. Example:
     * start 100 and end 120 match an event at 110 but not one at 130. A refocus still running
     * (start 200, end 120) matches any later event. Both clocks are uptime-based, so they compare
     * directly.
     */
    public boolean isRecentlyTouchedEvent(AccessibilityEvent event) {
        long eventTime = event.getEventTime();
        int type = event.getEventType();
        // Only accessibility focused and focus-cleared events can match, and the source node must
        // equal the stored refocus node.
        if ((type != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                && (type != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)) {
            return false;
        }
        AccessibilityNodeInfo source = event.getSource();
        try {
            return (refocusStartTime < eventTime)
                    && ((refocusEndTime > eventTime) || (refocusEndTime < refocusStartTime))
                    && (refocusNode != null)
                    && refocusNode.getInfo().equals(source);
        } finally {
            if (source != null) {
                NodeUtils.recycleInfo(source);
            }
        }
    }

    /**
     * Non-forced focus: no action is performed when isAccessibilityFocused() already holds for the node.
     */
    private boolean tryFocusNode(AccessibilityNodeInfoCompat scrollNode, EventHandler.Callback callback) {
        return tryFocusing(scrollNode, false, callback);
    }

    /**
     * Reached through MSG_CLEAR_INVALID_FOCUS; the validity result is not used.
     */
    private void handleDelayedSync(EventHandler.Callback callback) {
        clearInvalidAccessibilityFocus(callback);
    }

    /**
     * Takes effect from the next hover or touch end; it does not touch a refocus or click that is
     * already pending.
     */
    public void setRefocusEnabled(boolean refocusEnabled) {
        this.refocusEnabled = refocusEnabled;
    }

    @Override
    public int getEventMask() {
        return 7657645;
    }
}
