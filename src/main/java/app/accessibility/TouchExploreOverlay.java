/*
 * Keeps a transparent, non-focusable overlay window over a given screen rectangle. It also detects
 * double taps from touch-interaction events. updateBounds and updateBoundsDelayed queue a move
 * that sizes and shows the window. A follow-up sync message then measures where the content
 * actually landed and adjusts a running Y offset, so later moves line up with bounds.top. Touch
 * start and end events become synthetic down and up MotionEvents for a GestureDetector, and a
 * detected double tap calls the ExploreCallback. scheduleExplore hides the overlay after the
 * double-tap timeout unless a newer move cancels the hide.
 */
package app.accessibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import overlay.SimpleOverlay;
import tts.DefaultPrefsProvider;
import tts.EventHandler;
import tts.FocusStateChecker;
import tts.MessageHandler;
import tts.SdkCheck;

public class TouchExploreOverlay extends SimpleOverlay {
    /**
     * Cached value of
     * {@link ViewConfiguration#getDoubleTapTimeout}.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Delay before the overlay is hidden, and idle time after which a move is delayed.
     */
    private static final int exploreDelay = TouchExploreOverlay.doubleTapTimeout;

    /**
     * Called when a touch interaction completes a double tap.
     */
    private final ExploreCallback callback;
    private final GestureDetector gestureDetector;
    /**
     * Moves, syncs and hides all go through this handler's queue. Each entry point cancels the
     * messages it makes obsolete.
     */
    private final OverlayHandler handler = new OverlayHandler(this);
    private final DoubleTapListener tapListener = new DoubleTapListener();
    private final FrameLayout contentView;

    /**
     * Uptime of the last hide, which updateBoundsDelayed uses to decide whether to delay a move.
     */
    private long lastTouchTime = 0L;
    /**
     * 0 between touch start and touch end, 1 after touch end, and 3 initially and after hide. Only
     * 0 is tested, to close a touch that never ended.
     */
    private int phase = 3;
    /**
     * Event time of the last touch start, used as the down time of the matching synthetic up.
     */
    private long downTime = 0L;
    /**
     * Target rectangle, read by the move and sync messages when they run rather than when they are
     * queued.
     */
    private Rect bounds = null;

    public TouchExploreOverlay(Context context, ExploreCallback callback) {
        super(context);
        WindowManager.LayoutParams params = getLayoutParams();
        // When SdkCheck reports support, the accessibility overlay window type is used. Otherwise
        // the older system error type is used.
        if (SdkCheck.supportsAccessibilityOverlay()) {
            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        params.format = PixelFormat.TRANSPARENT;
        // The window never takes key focus, and it may be positioned past the usual screen limits.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Zero size until the first move copies the bounds' width and height.
        params.width = 0;
        params.height = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        updateLayoutParams(params);
        contentView = new FrameLayout(context);
        contentView.setBackgroundColor(0x00000000);
        gestureDetector = new GestureDetector(context, tapListener);

        this.callback = callback;

        setContent(contentView);
    }

    /**
     * Returns false while FocusStateChecker is active, whatever the preference says. Otherwise it
     * returns the preference, falling back to the resource default.
     */
    public static boolean isExploreByTouchEnabled(ScreenReaderService service) {
        if (FocusStateChecker.getInstance(service).isActive()) {
            return false;
        }
        final SharedPreferences prefs = DefaultPrefsProvider.getDefaultSharedPreferences(service);
        if (!DefaultPrefsProvider.getBooleanPref(
                prefs, service.getResources(), R.string.pref_explore_by_touch_key,
                R.bool.pref_explore_by_touch_default)) {
            return false;
        }

        return true;
    }

    @Override
    public void hide() {
        super.hide();
        // Every pending message is dropped, including queued moves, so a hidden overlay is not
        // shown again by an earlier request.
        handler.removeCallbacksAndMessages(null);
        lastTouchTime = SystemClock.uptimeMillis();
        phase = 3;
    }

    /**
     * Cancels any pending move and sync, then queues a hide after exploreDelay. An already pending
     * hide is kept rather than restarted. With a 300 ms timeout, calls at 0 ms and 200 ms hide the
     * overlay at 300 ms.
     */
    public void scheduleExplore() {
        handler.removeMessages(OverlayHandler.MSG_UPDATE_OVERLAY_MOVED);
        handler.removeMessages(OverlayHandler.MSG_SYNC_OVERLAY_MOVE);
        if (!handler.hasMessages(OverlayHandler.MSG_EXPLORE)) {
            handler.sendEmptyMessageDelayed(OverlayHandler.MSG_EXPLORE, exploreDelay);
        }
    }

    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback eventCallback) {
        if (event.getEventType() == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
            // The flag is reset before the new down is fed, because GestureDetector reports
            // onDoubleTap on the second down. The flag set there is read at the matching touch
            // end.
            tapListener.reset();

            // The previous touch never ended, so a synthetic up 40 ms before the new start
            // completes that tap first. The detector then sees a proper down-up-down sequence.
            if (phase == 0) {
                // All synthetic events use point (0, 0). Only their timing affects tap and
                // double-tap detection.
                MotionEvent returnUpEv = MotionEvent.obtain(downTime, event.getEventTime() - 40,
                        MotionEvent.ACTION_UP, 0, 0, 0);
                gestureDetector.onTouchEvent(returnUpEv);
                returnUpEv.recycle();
            }

            MotionEvent downEv = MotionEvent.obtain(event.getEventTime(), event.getEventTime(),
                    MotionEvent.ACTION_DOWN, 0, 0, 0);
            gestureDetector.onTouchEvent(downEv);
            downEv.recycle();
            downTime = event.getEventTime();
            phase = 0;
        } else if (event.getEventType() == AccessibilityEvent.TYPE_TOUCH_INTERACTION_END) {
            MotionEvent upEv = MotionEvent.obtain(downTime, event.getEventTime(),
                    MotionEvent.ACTION_UP, 0, 0, 0);
            gestureDetector.onTouchEvent(upEv);
            upEv.recycle();
            // Example: start at t=0, end at t=100, then start at t=200. The second down falls
            // within the double-tap timeout after the first up, so onDoubleTap fires and the
            // callback runs at the next touch end.
            if (tapListener.wasDoubleTapped()) {
                callback.onExploreAction(eventCallback);
                // Clearing after firing makes one double tap trigger the callback only once.
                tapListener.reset();
            }
            phase = 1;
        }
    }

    /**
     * Cancels everything pending, including a scheduled hide, and moves at once with the new
     * rectangle.
     */
    public void updateBounds(Rect bounds) {
        handler.removeCallbacksAndMessages(null);
        this.bounds = bounds;
        handler.sendEmptyMessage(OverlayHandler.MSG_UPDATE_OVERLAY_MOVED);
    }

    /**
     * Cancels a pending hide and sync but keeps a pending move, which will read these new bounds.
     * Example with a 300 ms delay: last hide at t=1000 and a call at t=1500 moves after 60 ms; a
     * call at t=1100 moves at once.
     */
    public void updateBoundsDelayed(Rect bounds) {
        handler.removeMessages(OverlayHandler.MSG_EXPLORE);
        handler.removeMessages(OverlayHandler.MSG_SYNC_OVERLAY_MOVE);

        this.bounds = bounds;
        if (!handler.hasMessages(OverlayHandler.MSG_UPDATE_OVERLAY_MOVED)) {
            if ((SystemClock.uptimeMillis() - lastTouchTime) > exploreDelay) {
                handler.sendEmptyMessageDelayed(
                        OverlayHandler.MSG_UPDATE_OVERLAY_MOVED, 60);
            } else {
                handler.sendEmptyMessage(OverlayHandler.MSG_UPDATE_OVERLAY_MOVED);
            }
        }
    }

    public boolean isBusy() {
        // True while the overlay is shown or a move is still queued.
        return isVisible() || handler.hasMessages(OverlayHandler.MSG_UPDATE_OVERLAY_MOVED);
    }

    public interface ExploreCallback {
        void onExploreAction(EventHandler.Callback eventCallback);
    }

    private static class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        private boolean doubleTapped = false;

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            doubleTapped = true;
            // The returned value is not used by this class. The flag is what matters.
            return super.onDoubleTap(ev);
        }

        public void reset() {
            doubleTapped = false;
        }

        public boolean wasDoubleTapped() {
            return doubleTapped;
        }
    }

    private static class OverlayHandler extends MessageHandler<TouchExploreOverlay> {
        /* package */ static final int MSG_EXPLORE = 1;
        /* package */ static final int MSG_UPDATE_OVERLAY_MOVED = 2;
        /* package */ static final int MSG_SYNC_OVERLAY_MOVE = 3;
        /**
         * Running correction between the y requested and where the content actually appears. It
         * persists across moves, so later moves already include it.
         */
        private int offsetY = 0;

        public OverlayHandler(TouchExploreOverlay parent) {
            super(parent);
        }

        @Override
        protected void handleMessage(Message msg, TouchExploreOverlay parent) {
            switch (msg.what) {
                case MSG_EXPLORE: {
                    parent.hide();
                    break;
                }
                case MSG_UPDATE_OVERLAY_MOVED: {
                    WindowManager.LayoutParams params = parent.getLayoutParams();
                    params.x = parent.bounds.left;
                    // The window is placed at bounds.top minus the learned offset, so its content
                    // appears at bounds.top.
                    params.y = parent.bounds.top - offsetY;
                    params.width = parent.bounds.width();
                    params.height = parent.bounds.height();
                    parent.updateLayoutParams(params);
                    parent.show();

                    // The sync is queued behind this message, so it measures the window after the
                    // layout update and show.
                    sendEmptyMessage(MSG_SYNC_OVERLAY_MOVE);
                    break;
                }
                case MSG_SYNC_OVERLAY_MOVE: {
                    final int[] location = new int[2];
                    parent.contentView.getLocationOnScreen(location);
                    WindowManager.LayoutParams params = parent.getLayoutParams();

                    // Example: bounds.top=500 and offsetY=0, but the content lands at y=560.
                    // offsetY becomes 60 and params.y becomes 440, which brings the content to
                    // 500. A later exact measurement adds 0.
                    offsetY += (location[1] - parent.bounds.top);
                    params.y = parent.bounds.top - offsetY;
                    parent.updateLayoutParams(params);
                    break;
                }
            }
        }
    }

}
