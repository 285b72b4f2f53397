/*
 * Turns touch-exploration and gesture callbacks over the dial panel into messages on the given
 * Handler, with the key found by BoyDialPanel.getKeyIndex in arg1. Hover events from the view go
 * through onHover into an ExploreDetector, which calls back the methods here. Explored and tapped
 * keys send message 1; a touch down, or moving onto a different key, sends message 0. Before
 * sending, a pending message of the same kind is removed, so only the newest key waits. Indexes
 * outside 0..keyCount-1 send nothing.
 */
package com.wellelor.screenreader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class DialGestureListener implements View.OnHoverListener, ExploreDetector.ExploreListener {
    private MotionEvent lastHoverEvent;
    private MotionEvent lastDownEvent;
    public Context context;
    private Handler handler;
    private ExploreDetector hoverDetector;
    /**
     * Key under the last handled event; it may be out of range, which blocks the send.
     */
    private int currentKey = -1;

    private int keyCount;
    /**
     * Key of the last down or scroll message; onScroll sends only when the finger reaches a
     * different key.
     */
    private int lastScrollKey = 0;

    public DialGestureListener(Context context, Handler handler, int keyCount) {
        this.context = context;
        this.handler = handler;
        this.keyCount = keyCount;

        this.hoverDetector = new ExploreDetector(context, this, false);
        this.hoverDetector.setEnabled(true);
    }

    @Override
    public boolean onTouchExplore(MotionEvent event) {
        // The same event can come twice, so an equal event time is dropped. The previous copy is
        // recycled and a new copy kept, since the passed event may be reused by its sender.
        if ((this.lastHoverEvent != null) && (this.lastHoverEvent.getEventTime() == event
                .getEventTime())) {
            return true;
        }
        if (this.lastHoverEvent != null) {
            this.lastHoverEvent.recycle();
        }
        this.lastHoverEvent = MotionEvent.obtain(event);
        this.currentKey = BoyDialPanel.getKeyIndex((int) event.getX(), (int) event.getY());

        if ((this.currentKey < 0) || (this.currentKey >= this.keyCount)) {
            return true;
        }
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }

        Message mg = new Message();
        mg.what = 1;
        mg.arg1 = this.currentKey;
        this.handler.sendMessage(mg);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (this.lastDownEvent != null) {
            this.lastDownEvent.recycle();
        }
        this.lastDownEvent = MotionEvent.obtain(event);
        this.currentKey = BoyDialPanel.getKeyIndex((int) event.getX(), (int) event.getY());
        this.lastScrollKey = this.currentKey;

        if ((this.currentKey < 0) || (this.currentKey >= this.keyCount)) {
            return true;
        }
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }
        Message mg = new Message();
        mg.what = 0;
        // arg2 -100 tells a down message apart from a scroll message, whose arg2 stays 0.
        mg.arg2 = -100;
        mg.arg1 = this.currentKey;
        this.handler.sendMessage(mg);

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.currentKey = BoyDialPanel.getKeyIndex((int) e2.getX(), (int) e2.getY());

        if ((this.currentKey < 0) || (this.currentKey >= this.keyCount)) {
            return true;
        }

        if (this.lastScrollKey == this.currentKey) {
            return true;
        }
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }

        Message mg = new Message();
        mg.what = 0;
        mg.arg1 = this.currentKey;
        this.handler.sendMessage(mg);
        this.lastScrollKey = this.currentKey;

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        this.currentKey = BoyDialPanel.getKeyIndex((int) event.getX(), (int) event.getY());

        if ((this.currentKey < 0) || (this.currentKey >= this.keyCount)) {
            return true;
        }
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }
        Message mg = new Message();
        mg.what = 1;
        mg.arg1 = this.currentKey;
        this.handler.sendMessage(mg);
        return true;
    }

    /**
     * Returning false leaves flings unhandled.
     */
    @Override
    public boolean onFlingCustom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
                                 int action) {
        return false;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        return this.hoverDetector.onHoverEvent(event);
    }
}
