package com.wellelor.screenreader.tutorial;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * The tutorial controller (not the rotor dial view of package rotor). A page starts it when it
 * comes up; it reports ready while the screen reader explores by touch, so the page may be used,
 * and busy while it does not.
 */
public class RotorView implements AccessibilityManager.TouchExplorationStateChangeListener {
    public interface TutorialControllerListener {
        void onReady();

        void onBusy();

        void onGestureDetected(int swipeDirection);
    }

    private final AccessibilityManager accessibilityManager;

    private TutorialControllerListener listener;

    private boolean started;

    public RotorView(Context context) {
        accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void setListener(TutorialControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the current state at once, then each change until stop().
     */
    public void start() {
        if (!started) {
            accessibilityManager.addTouchExplorationStateChangeListener(this);
            started = true;
        }
        onTouchExplorationStateChanged(accessibilityManager.isTouchExplorationEnabled());
    }

    public void stop() {
        if (started) {
            accessibilityManager.removeTouchExplorationStateChangeListener(this);
            started = false;
        }
    }

    public void release() {
        stop();
        listener = null;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        if (listener == null) {
            return;
        }
        if (enabled) {
            listener.onReady();
        } else {
            listener.onBusy();
        }
    }
}
