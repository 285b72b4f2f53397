/*
 * Tracks the configuration orientation and, when it changes, tells registered listeners at once.
 * If the screen is on, it also announces portrait or landscape through the compositor after a 200
 * ms debounce. onConfigurationChanged gets a callback from EventHandler's rotation event, stores
 * it in cursor and marks it done. The delayed announcement later reuses that stored callback.
 * Listeners are told about every configuration change, including ones that keep the same
 * orientation.
 */
package app.accessibility;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.os.PowerManager;

import com.wellelor.accessibility.compositor.Compositor;

import java.util.ArrayList;
import java.util.List;

import tts.EventHandler;
import tts.MessageHandler;

/**
 * Manages screen rotation changes.
 */
public class OrientationMonitor {
    /**
     * Starts at 0, which matches neither the portrait nor the landscape constant. The first real
     * orientation therefore counts as a change.
     */
    private int orientation;
    /**
     * Callback from the most recent rotation event. The delayed announcement reads it, so a newer
     * rotation replaces it before the announcement runs.
     */
    private EventHandler.Callback cursor;
    private final Compositor compositor;
    private DelayedRefreshHandler refreshHandler;
    private final PowerManager powerManager;
    private List<OrientationListener> listeners;

    public OrientationMonitor(Compositor compositor,
                              Context context) {
        this.compositor = compositor;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        listeners = new ArrayList<>();
    }

    /**
     * Any orientation other than portrait or landscape produces no announcement.
     */
    private void announceOrientation() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            compositor.handleEvent(1073741835, cursor);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            compositor.handleEvent(1073741836, cursor);
        }
    }

    public void notifyListeners(int orientation) {
        for (OrientationListener listener : listeners) {
            listener.onOrientationChanged(orientation);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // When the orientation is unchanged, listeners are still called, but there is no rotation
        // event and no announcement.
        if (newConfig.orientation == orientation) {
            notifyListeners(orientation);
            return;
        }

        cursor = EventHandler.getInstance().onRotationEvent(newConfig.orientation);
        orientation = newConfig.orientation;
        notifyListeners(orientation);

        // With the screen off, the state and listeners are updated but no new announcement is
        // scheduled.
        if (!powerManager.isScreenOn()) {
            EventHandler.getInstance().onHandlerDone(cursor);
            return;
        }

        // Created lazily on the first change while the screen is on.
        if (refreshHandler == null) {
            refreshHandler = new DelayedRefreshHandler(this);
        }

        // scheduleUpdate drops any pending announcement first. Several rotations within 200 ms
        // therefore give one announcement of the latest orientation.
        refreshHandler.scheduleUpdate();

        // The handler is marked done before the delayed announcement runs.
        EventHandler.getInstance().onHandlerDone(cursor);
    }

    public void addListener(OrientationListener listener) {
        listeners.add(listener);
    }

    private static class DelayedRefreshHandler extends MessageHandler<OrientationMonitor> {
        public static final int MSG_UPDATE_ORIENTATION = 1;

        public DelayedRefreshHandler(OrientationMonitor monitor) {
            super(monitor);
        }

        @Override
        protected void handleMessage(Message msg, OrientationMonitor monitor) {
            if (msg.what == MSG_UPDATE_ORIENTATION) {
                monitor.announceOrientation();
            }
        }

        /**
         * Remove-then-send keeps at most one announcement message queued.
         */
        public void scheduleUpdate() {
            removeMessages(MSG_UPDATE_ORIENTATION);
            sendEmptyMessageDelayed(MSG_UPDATE_ORIENTATION, 200);
        }
    }

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }
}
