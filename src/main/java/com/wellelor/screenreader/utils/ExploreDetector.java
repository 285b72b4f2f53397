/*
 * Rebuilds touch gestures from the hover events that touch exploration sends. A hover enter, or
 * any event after a finished gesture, starts a gesture: it saves a copy of that event and arms two
 * timers, one for show-press and one for long-press. Moves past the touch slop cancel the timers
 * and are reported as scrolls. The hover exit ends the gesture as a tap, a fling or nothing. All
 * gesture state lives in the fields below, and the exit resets it for the next gesture.
 */
package com.wellelor.screenreader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns hover events of touch exploration into touch gestures: explore, down, scroll, tap, long
 * press and fling.
 */
public class ExploreDetector {

    /** Hears the gestures found in hover events. */
    public interface ExploreListener {
        boolean onTouchExplore(MotionEvent event);

        void onLongPress(MotionEvent event);

        void onShowPress(MotionEvent event);

        boolean onDown(MotionEvent event);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onSingleTapUp(MotionEvent event);

        /** action: the fling's direction as a swipe gesture id, 1 up, 2 down, 3 left, 4 right. */
        boolean onFlingCustom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int action);
    }

    private final ExploreListener listener;
    private final boolean doubleTapEnabled;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int minFlingVelocity;
    private boolean enabled;
    /**
     * A private copy of the gesture's first event. It is null between gestures.
     */
    private MotionEvent downEvent;
    private float lastX;
    private float lastY;
    private boolean moved;
    private boolean longPressed;
    /**
     * The time of the last tap, including a tap that was swallowed. A third quick tap is therefore
     * swallowed too.
     */
    private long lastTapTime;

    public ExploreDetector(Context context, ExploreListener listener, boolean doubleTapEnabled) {
        this.listener = listener;
        this.doubleTapEnabled = doubleTapEnabled;
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Enter is a down, moves beyond the touch slop scroll, exit after no move a tap and after a
     * fast move a fling. Holding still shows the press, then long-presses. With doubleTapEnabled
     * the second tap of a double tap is not reported again.
     */
    public boolean onHoverEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        int action = event.getActionMasked();
        // A null downEvent also makes a move arriving after an exit start a new gesture.
        if (action == MotionEvent.ACTION_HOVER_ENTER || downEvent == null) {
            // Any timers still pending from the previous gesture are dropped first.
            handler.removeCallbacksAndMessages(null);
            downEvent = MotionEvent.obtain(event);
            // The runnables keep this copy even after downEvent is cleared or replaced.
            final MotionEvent down = downEvent;
            moved = false;
            longPressed = false;
            lastX = event.getX();
            lastY = event.getY();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onShowPress(down);
                }
            }, ViewConfiguration.getTapTimeout());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    longPressed = true;
                    listener.onLongPress(down);
                }
            }, ViewConfiguration.getLongPressTimeout());
            listener.onDown(event);
            return listener.onTouchExplore(event);
        }
        float dx = event.getX() - downEvent.getX();
        float dy = event.getY() - downEvent.getY();
        // Squared distances avoid a square root. With a slop of 8, an offset of (6, 6) gives 72 >
        // 64, so it counts as moved.
        if (!moved && dx * dx + dy * dy > touchSlop * touchSlop) {
            moved = true;
            // Once the finger has moved, show-press and long-press must not fire.
            handler.removeCallbacksAndMessages(null);
        }
        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            if (moved) {
                // The distance runs from the previous point to the current one. A move to the
                // right therefore gives a negative distanceX, as in GestureDetector.
                listener.onScroll(downEvent, event, lastX - event.getX(), lastY - event.getY());
            }
            lastX = event.getX();
            lastY = event.getY();
            return listener.onTouchExplore(event);
        }
        // Other hover actions leave the gesture running and are not handled.
        if (action != MotionEvent.ACTION_HOVER_EXIT) {
            return false;
        }
        handler.removeCallbacksAndMessages(null);
        MotionEvent down = downEvent;
        downEvent = null;
        boolean handled = false;
        if (!moved && !longPressed) {
            // With double tap enabled, a tap within the double-tap timeout of the last one is not
            // reported.
            if (!doubleTapEnabled || event.getEventTime() - lastTapTime > ViewConfiguration.getDoubleTapTimeout()) {
                handled = listener.onSingleTapUp(event);
            }
            lastTapTime = event.getEventTime();
        } else if (moved) {
            // The speed is the whole displacement over the whole gesture, with at least 1 ms as
            // the time. For example, dx = 300 px over 200 ms gives vx = 1500 px/s.
            float seconds = Math.max(event.getEventTime() - down.getEventTime(), 1) / 1000f;
            float vx = dx / seconds;
            float vy = dy / seconds;
            if (Math.max(Math.abs(vx), Math.abs(vy)) > minFlingVelocity) {
                // The larger axis wins, and a tie goes to vertical. For example, vx = 1500 and vy
                // = -400 gives 4, right.
                int direction = Math.abs(vy) >= Math.abs(vx) ? (vy < 0 ? 1 : 2) : (vx < 0 ? 3 : 4);
                handled = listener.onFlingCustom(down, event, vx, vy, direction);
            }
        }
        // A long press without a move ends here unreported. The saved copy is always recycled.
        down.recycle();
        return handled;
    }
}
