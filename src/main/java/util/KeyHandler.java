package util;

import android.view.KeyEvent;

import tts.EventHandler;

/**
 * A part of the service that handles key events; the first that returns true from onKeyEvent
 * consumes the key.
 */
public interface KeyHandler {
    /** Whether the handler gets keys while the service is suspended. */
    boolean processWhenServiceSuspended();

    boolean onKeyEvent(KeyEvent event, EventHandler.Callback callback);
}
