/*
 * Receives gestures by numeric id and commands by action string, each with a callback.
 */
package app.gesture;

import tts.EventHandler;

public interface GestureDispatcher {
    public void onGesture(int internalId, EventHandler.Callback callback);
    public void onCommand(String action, EventHandler.Callback callback);
}
