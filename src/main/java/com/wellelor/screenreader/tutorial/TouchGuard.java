/*
 * A layout that swallows input meant for its children. Touch and generic motion events are
 * reported as handled and never passed down. The layout also sends no accessibility events of its
 * own through sendAccessibilityEvent.
 */
package com.wellelor.screenreader.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layer meant to disable all interaction with the subviews of
 * this view.
 */
public class TouchGuard extends FrameLayout {
    public TouchGuard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchGuard(Context context, AttributeSet attrs, int attrId) {
        super(context, attrs, attrId);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Returning true marks the event as consumed, so it reaches neither the children nor views
        // underneath.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Do nothing.
    }
}
