/*
 * Hosts a FrameLayout container as a translucent system alert window, added to and removed from
 * the WindowManager by show and hide. The visible flag makes repeated show or hide calls do
 * nothing, and after each change the optional OverlayListener runs first, then the onShow or
 * onHide hook. Key and touch events go first to the optional listeners before normal dispatch.
 * Accessibility events from the container are passed on only when enabled at construction.
 */
package overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import tts.Logger;

/**
 * A simple overlay view added to the window manager.
 */
public class SimpleOverlay {
    private final Context context;
    private final WindowManager windowManager;
    private final ViewGroup container;
    private final LayoutParams layoutParams;
    private final int windowId;

    /**
     * Set to true only after addView succeeds. Set back to false by hide even when the removal
     * throws.
     */
    private boolean visible;

    private OnTouchListener touchListener;
    private OnKeyListener keyListener;

    private CharSequence className = null;
    private OverlayListener lifecycleListener;

    /**
     * Uses window id 0 and leaves accessibility events disabled.
     */
    public SimpleOverlay(Context context) {
        this(context, 0);
    }

    public SimpleOverlay(Context context, int windowId) {
        this(context, windowId, false);
    }

    public SimpleOverlay(Context context, int windowId, final boolean accessibilityEnabled) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        container = new FrameLayout(context) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Returning true from the key listener consumes the event, so normal dispatch is
                // skipped.
                return (keyListener != null && keyListener.onKey(container, event.getKeyCode(), event))
                        || super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // This shifts coordinates back by the container's translation. For example, with
                // translationX 50, a touch at x 120 is seen at 70.
                event.offsetLocation(-getTranslationX(), -getTranslationY());
                return (touchListener != null && touchListener.onTouch(container, event))
                        || super.dispatchTouchEvent(event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(info);
                // When set, the reported class name replaces the FrameLayout's own.
                if (className != null) {
                    info.setClassName(className);
                }
            }

            @Override
            public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
                // Returning false stops events from children from going further up when
                // accessibility is disabled.
                return accessibilityEnabled ? super.requestSendAccessibilityEvent(child, event) : false;
            }

            @Override
            public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
                if (accessibilityEnabled) {
                    super.sendAccessibilityEventUnchecked(event);
                }
            }
        };
        layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The window does not take key input focus.
        layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        this.windowId = windowId;
        visible = false;
    }

    public Context getContext() {
        return context;
    }

    public boolean isVisible() {
        return visible;
    }

    public LayoutParams getLayoutParams() {
        // A copy is returned, so changing it has no effect until it is passed to
        // updateLayoutParams.
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(layoutParams);
        return lp;
    }

    public void hide() {
        if (!visible) {
            return;
        }

        try {
            Logger.info("SimpleOverlay","Remove overlay view.");
            // A failure here is only logged; the state still resets and listeners are still told.
            windowManager.removeViewImmediate(container);
        } catch (Exception e) {
            Logger.warn("SimpleOverlay","Remove overlay view occurs exception :%s", e);
        }
        visible = false;
        if (lifecycleListener != null) {
            lifecycleListener.onHidden(this);
        }
        onHide();
    }

    protected void onHide() {}

    public void setContent(View view) {
        // Any earlier content is replaced, so the container holds one child.
        container.removeAllViews();
        container.addView(view);
    }

    public void updateLayoutParams(LayoutParams layoutParams) {
        this.layoutParams.copyFrom(layoutParams);
        if (visible) {
            // While hidden, the new parameters are only stored and are used by the next show.
            windowManager.updateViewLayout(container, this.layoutParams);
        }
    }

    public void show() {
        if (visible) {
            Logger.info("SimpleOverlay","Overlay view is already visible.");
            return;
        }

        try {
            Logger.info("SimpleOverlay","Add overlay view.");
            // If addView throws, visible stays false and neither the listener nor onShow runs.
            windowManager.addView(container, layoutParams);
            visible = true;
            if (lifecycleListener != null) {
                lifecycleListener.onShown(this);
            }
            onShow();
        } catch (Exception e) {
            Logger.warn("SimpleOverlay","Add overlay view occurs exception :%s", e);
        }
    }

    protected void onShow() {}

    /**
     * Listener which the owner of a {@code SimpleOverlay} implements to be notified about events which
     * occur after the {@code SimpleOverlay} has been shown or hidden.
     */
    public interface OverlayListener {

        void onShown(SimpleOverlay overlay);

        void onHidden(SimpleOverlay overlay);
    }
}
