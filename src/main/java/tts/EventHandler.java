package tts;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Performance statistics of the event handling: each incoming accessibility event, key, gesture,
 * shortcut or rotation gets a Callback token that the handlers carry along, and onHandlerDone
 * closes it and adds its latency to the statistics of its kind. Collection is switched by the
 * performance-stats preference; while it is off every token is EMPTY_CALLBACK.
 */
public final class EventHandler {
    private static final int MAX_RECENT = 20;
    private static EventHandler instance;

    /** A token for one handled input; its kind names what started the handling. */
    public static final class Callback {
        final String kind;
        final long startTime;

        Callback(String kind, long startTime) {
            this.kind = kind;
            this.startTime = startTime;
        }
    }

    /** The token of untracked handling (nothing is recorded for it). */
    public static final Callback EMPTY_CALLBACK = new Callback(null, 0);

    /** Count and total latency in ms of one kind of input. */
    static final class Stats {
        int count;
        long totalLatency;
    }

    private boolean enabled;
    private final Map<String, Stats> stats = new HashMap<>();
    private final Deque<Callback> recentEvents = new ArrayDeque<>();

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Callback onEventReceived(AccessibilityEvent event) {
        return start("event " + AccessibilityEvent.eventTypeToString(event.getEventType()));
    }

    public Callback onKeyEventReceived(KeyEvent event) {
        return start("key " + KeyEvent.keyCodeToString(event.getKeyCode()));
    }

    public Callback onGestureEventReceived(int gestureId) {
        return start("gesture " + gestureId);
    }

    public Callback onRotationEvent(int orientation) {
        return start("rotation " + orientation);
    }

    /** The token of a keyboard shortcut, by its shortcut id. */
    public Callback getCallback(int shortcut) {
        return start("shortcut " + shortcut);
    }

    public synchronized void onHandlerDone(Callback callback) {
        if (!enabled || callback == null || callback.kind == null) {
            return;
        }
        Stats kindStats = stats.get(callback.kind);
        if (kindStats == null) {
            kindStats = new Stats();
            stats.put(callback.kind, kindStats);
        }
        kindStats.count++;
        kindStats.totalLatency += SystemClock.uptimeMillis() - callback.startTime;
    }

    public synchronized void clearRecentEvents() {
        recentEvents.clear();
    }

    public synchronized void clearAllStats() {
        stats.clear();
    }

    private synchronized Callback start(String kind) {
        if (!enabled) {
            return EMPTY_CALLBACK;
        }
        Callback callback = new Callback(kind, SystemClock.uptimeMillis());
        recentEvents.addLast(callback);
        if (recentEvents.size() > MAX_RECENT) {
            recentEvents.removeFirst();
        }
        return callback;
    }
}
