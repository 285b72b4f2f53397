/*
 * Turns key-up presses of Caps Lock, Num Lock and Scroll Lock into compositor events. Each lock
 * has one event id for on and one for off, chosen from the lock state the event carries. The
 * handler never consumes a key: onKeyEvent has a single return of false, so later handlers still
 * see every key.
 */
package app.accessibility;

import android.view.KeyEvent;

import com.wellelor.accessibility.compositor.Compositor;

import tts.EventHandler;
import util.KeyHandler;

/**
 * Accessibility event handler to handle Lock keys changes.
 */
public class LockKeyHandler implements KeyHandler {

    private final Compositor compositor;

    public LockKeyHandler(Compositor compositor) {
        this.compositor = compositor;
    }

    @Override
    public boolean processWhenServiceSuspended() {
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback eventCallback) {
        // Only key-up is acted on, so one press gives one event and the down and auto-repeat
        // events of a held key are ignored.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_CAPS_LOCK) {
                // The event's own meta state decides which of the pair is sent.
                if (event.isCapsLockOn()) {
                    compositor.handleEvent(
                            1073741829,
                            eventCallback);
                } else {
                    compositor.handleEvent(
                            1073741830,
                            eventCallback);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_NUM_LOCK) {
                if (event.isNumLockOn()) {
                    compositor.handleEvent(
                            1073741831, eventCallback);
                } else {
                    compositor.handleEvent(1073741832,
                            eventCallback);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SCROLL_LOCK) {
                if (event.isScrollLockOn()) {
                    compositor.handleEvent(
                            1073741833, eventCallback);
                } else {
                    compositor.handleEvent(1073741834,
                            eventCallback);
                }
            }
        }

        // Returning false leaves the key unconsumed for the other key handlers.
        return false;
    }
}
