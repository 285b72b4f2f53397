package util;

import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the service's key events go: a registered listener gets each key the service filters.
 */
public final class KeyEventInterceptor {

    /** Handles the keys the service filters; true consumes the key. */
    public interface KeyListener {
        boolean processKeyEvent(KeyEvent event);
    }

    private static final List<KeyListener> listeners = new CopyOnWriteArrayList<>();

    private KeyEventInterceptor() {
    }

    public static void register(KeyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(KeyListener listener) {
        listeners.remove(listener);
    }

    /** Hands the key to the listener while it is registered; false otherwise. */
    public static boolean dispatch(KeyListener listener, KeyEvent event) {
        return listeners.contains(listener) && listener.processKeyEvent(event);
    }
}
