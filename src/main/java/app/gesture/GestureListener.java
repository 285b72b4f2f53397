package app.gesture;

import tts.EventHandler;

/**
 * Hears gestures made by moving the device.
 */
public interface GestureListener {
    void onShake(EventHandler.Callback callback);
}
