package com.wellelor.screenreader.utils;

import android.content.Context;
import android.view.MotionEvent;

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

        boolean onFlingCustom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int action);
    }

    private final Context context;
    private final ExploreListener listener;
    private final boolean doubleTapEnabled;
    private boolean enabled;

    public ExploreDetector(Context context, ExploreListener listener, boolean doubleTapEnabled) {
        this.context = context;
        this.listener = listener;
        this.doubleTapEnabled = doubleTapEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean onHoverEvent(MotionEvent event) {
        return false; // PENDING(#14)
    }
}
