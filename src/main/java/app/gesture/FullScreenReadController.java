/*
 * Drives continuous reading. start begins at the first readable node of the active window, and
 * startFromFocus begins at the current cursor. Each saves the cursor controller's focus mode,
 * switches it to list or default granularity from user settings, and holds a dim screen wake lock.
 * setMode registers modeListener with the speech controller, and its callbacks call
 * continueReading to move the cursor on. When no next node exists, a page swipe is tried for nodes
 * matching isWeReadNode, otherwise stop restores the saved focus mode, cancels both handlers'
 * pending messages and releases the wake lock.
 */
package app.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import accessibility.focus.RecentFlags;
import cursor.CursorController;
import cursor.CursorGranularity;
import speech.FeedbackController;
import speech.Speaker;
import tts.AccessibilityEventHandler;
import util.AppLog;
import tts.EventHandler;
import tts.EventTextUtil;
import tts.MessageHandler;
import tts.NodeUtils;
import window.WindowUtils;

import traversal.DefaultNodeFinder;
import traversal.ListNodeFinder;
import traversal.NodeFinder;
import traversal.NodeSearch;

/**
 * Reads the screen continuously, either from the top of the active window or
 * from the currently focused node.
 */
public class FullScreenReadController implements TutorialPage, AccessibilityEventHandler, GestureListener {
    private CursorController controller;
    private final FeedbackController soundPlayer;
    private final ScreenReaderService service;
    /**
     * Created once in the constructor, acquired when reading starts and released in stop; the
     * isHeld checks keep this reference-counted lock held at most once.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Created on the first page swipe and reused afterwards; stop cancels its pending message.
     */
    private ReadDelayHandler delayHandler;
    /**
     * Focus mode saved when reading starts and restored by stop, so the user's granularity comes
     * back after reading ends.
     */
    private CursorGranularity readMode;

    // mode: reading mode.
    // 0: FullScreen Read is stopped.
    // 1: in ReadAll mode
    // 2: in ReadFromCursor mode
    private int mode = 0;

    /**
     * Retries reading from the window while no active root is available.
     */
    private final WindowReadHandler windowHandler = new WindowReadHandler();

    public FullScreenReadController(FeedbackController soundPlayer, CursorController controller, ScreenReaderService service) {
        if (controller == null)
            throw new IllegalStateException();

        if (soundPlayer == null)
            throw new IllegalStateException();

        this.controller = controller;
        this.soundPlayer = soundPlayer;
        this.service = service;

        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while reading runs; ON_AFTER_RELEASE
        // resets the user-activity timer on release, so the screen does not turn off right after
        // reading stops.
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "FullScreenReadController");
    }

    private boolean isWeReadNode(AccessibilityNodeInfoCompat node) {
        // True only for a ViewGroup node from the one package compared here; continueReading
        // treats such nodes as page content that can be swiped to a next page.
        return node != null && TextUtils.equals(node.getPackageName(), "com.tencent.weread") && TextUtils.equals(node.getClassName(), "android.view.ViewGroup");
    }

    /**
     * Moves the cursor to the next node. When that fails, it either turns the page and schedules
     * another attempt or ends reading with a sound. Called by startFromFocus, by modeListener and
     * by the delay handler.
     */
    private void continueReading() {
        EventHandler.Callback callback = EventHandler.EMPTY_CALLBACK;
        if (!controller.moveNext(false, true, false, -1, callback)) {
            AccessibilityNodeInfoCompat compat = controller.getCursor();
            if (isWeReadNode(compat)) {
                // Turn the page by a swipe and continue reading after a delay.
                Rect bound = new Rect();
                compat.getBoundsInScreen(bound);
                // Swipes left from 20 px right of the node's center to x = 20 at the same height
                // in 150 ms; for a node centered at (540, 960) that is (560, 960) to (20, 960).
                service.performSwipe(bound.centerX() +20, bound.centerY(), 20, bound.centerY(), 150) ;
                if (delayHandler == null) {
                    delayHandler = new ReadDelayHandler(this);
                }
                // After 400 ms the handler calls continueReading again, which tries moveNext on
                // the page that was swiped in.
                delayHandler.scheduleNext();
                NodeUtils.recycleNodes(compat);
                return;
            }
            NodeUtils.recycleNodes(compat);
            // No next node and no page to turn: the end sound plays and stop resets the mode and
            // releases the wake lock.
            soundPlayer.playSound(R.raw.end, 1.3f, 1);
            stop();
        }
    }

    private void setMode(int newMode) {
        AppLog.log("FullScreenReadController", 2, "Continuous reading switching to mode: %s", newMode);
        // The mode must be stored before the call below, because isActive reads it to tell the
        // speech controller whether reading is on.
        mode = newMode;
        ScreenReaderService screenReaderService = ScreenReaderService.getInstance();
        if (screenReaderService != null) {
            // Tell the speech controller whether continuous reading is active.
            screenReaderService.getSpeechController().setFullScreenReading(isActive(), modeListener);
        }
    }

    /**
     * retries counts earlier attempts made without an active window; start passes 0 and
     * WindowReadHandler passes the next count.
     */
    private void readFromWindow(EventHandler.Callback callback, int retries) {
        if (isActive()) {
            // Returns at once while reading is already running.
            return ;
        }
        AccessibilityNodeInfoCompat currentNode = null;
        AccessibilityNodeInfoCompat topLevelNode = null;
        try {
            topLevelNode = WindowUtils.getActiveRoot(service);
            if (topLevelNode == null) {
                // No active window yet, retry shortly.
                if (!windowHandler.scheduleRetry(callback, retries)) {
                    AppLog.log(this, 5, "Fail to read from top: No active window.");
                }
                return;
            }

            NodeFinder finder;
            CursorGranularity myMode;
            // The finder and granularity follow the same list-mode setting that startFromFocus
            // uses.
            if (service.userSettings != null && service.userSettings.listModeInFullscreen) {
                finder = new ListNodeFinder(topLevelNode);
                myMode = CursorGranularity.LISTMODE;
            } else {
                finder = new DefaultNodeFinder(topLevelNode);
                myMode = CursorGranularity.DEFAULT;
            }
            try {
                // Searches from the root for the first node passing the default filter; the finder
                // is recycled even if the search throws.
                currentNode = NodeSearch.findNext(finder, topLevelNode, 1, NodeUtils.DEFAULT_FILTER);
            } finally {
                finder.recycle();
            }
            if (currentNode == null) {
                // No readable node, so reading does not start and the mode stays 0.
                return;
            }
            // The mode changes only after a node is found, so a failed search leaves nothing to
            // stop.
            setMode(1);
            controller.setFocusMode(myMode, false, callback);
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            RecentFlags.getInstance().setFlag(8);

            controller.clearCursor(callback);
            controller.setCursor(currentNode, callback);
        } finally {
            // Runs on every path through the outer try, including the early returns above.
            NodeUtils.recycleNodes(topLevelNode, currentNode);
        }
    }

    public void stop() {
        // The saved focus mode is restored only while the service is active.
        if (service.isServiceActive()) {
            controller.setFocusMode(readMode, false, EventHandler.EMPTY_CALLBACK);
        }

        setMode(0);

        // Pending page-turn and window-retry messages are dropped so that no queued callback
        // resumes reading after stop.
        if (delayHandler != null) {
            delayHandler.cancelScheduled();
        }
        windowHandler.cancelRetry();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void start(EventHandler.Callback callback) {
        // Saved before readFromWindow changes the focus mode, so stop can restore it.
        readMode = controller.getFocusMode();
        readFromWindow(callback, 0);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (!isActive()) {
            return;
        }

        // Any event whose type matches the getEventMask mask ends reading.
        if (EventTextUtil.matchesEventMask(event, 1335959)) {
            // getEventMask returns this same value, so the two numbers must change together.
            stop();
        }
    }

    @Override
    public void startFromFocus(EventHandler.Callback callback) {
        // Does nothing while reading runs, so readMode is not overwritten with the reading
        // granularity.
        if (isActive()) {
            return;
        }

        readMode = controller.getFocusMode();

        AccessibilityNodeInfoCompat sourceNode = controller.getCursor();
        // Without a cursor node there is nothing to read from, and the mode stays 0.
        if (sourceNode == null) {
            return;
        }

        // Mode 2 is set before continueReading, because that call may stop at once and reset the
        // mode to 0.
        setMode(2);
        CursorGranularity myMode = CursorGranularity.DEFAULT;
        if (service.userSettings!=null && service.userSettings.listModeInFullscreen) {
            myMode = CursorGranularity.LISTMODE;
        }
        controller.setFocusMode(myMode, false, callback);
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        continueReading();

        sourceNode.recycle();
    }

    @Override
    public boolean isActive() {
        return mode != 0;
    }

    public void shutdown() {
        stop();
    }

    /** A shake reads the screen from the top. */
    @Override
    public void onShake(EventHandler.Callback callback) {
        // Starts only when idle; a shake during reading is ignored.
        if (!isActive()) {
            start(callback);
        }
    }

    /**
     * Posts a delayed message that calls back into the controller given at construction, used
     * after a page swipe; what = 1 is the only message it acts on.
     */
    private static class ReadDelayHandler extends MessageHandler<FullScreenReadController> {
        public ReadDelayHandler(FullScreenReadController controller) {
            super(controller);
        }

        public void scheduleNext() {
            // Cancelling first keeps at most one continue message queued, so repeated swipes do
            // not stack reads.
            cancelScheduled();
            sendEmptyMessageDelayed(1, 400);
        }

        public void cancelScheduled() {
            removeMessages(1);
        }

        @Override
        protected void handleMessage(Message message, FullScreenReadController controller) {
            switch (message.what) {
                case 1:
                    controller.continueReading();
                    break;
            }
        }
    }

    // Event types that stop continuous reading.
    @Override
    public int getEventMask() {
        return 1335959;
    }

    /**
     * An inner handler, so handleMessage calls the enclosing controller's readFromWindow directly.
     */
    private final class WindowReadHandler extends Handler {
        public boolean scheduleRetry(EventHandler.Callback callback, int lastRetries) {
            cancelRetry();

            // Gives up once the previous count is above 10, which first happens when it is called
            // with 11.
            if (lastRetries > 10) {
                return false;
            }

            // what 0 marks a retry, arg1 carries the new count and obj the callback; handleMessage
            // unpacks both.
            Message msg = Message.obtain(this, 0, lastRetries + 1, 0, callback);
            sendMessageDelayed(msg, 50);

            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                readFromWindow((EventHandler.Callback) msg.obj, msg.arg1);
            }
        }

        public void cancelRetry() {
            removeMessages(0);
        }
    }

    // Resumes reading when the speech mode changes while reading is active.
    private final Speaker.ModeChangeListener modeListener = new Speaker.ModeChangeListener() {
        @Override
        public void onModeChanged(int newMode) {
            // Every new mode except 3 moves reading on by one node, but only while reading is
            // active.
            if (isActive() && newMode != 3) {
                continueReading();
            }
        }
    };
}
