package app.gesture;

import tts.EventHandler;

/**
 * Continuous reading of the screen: from the top of the active window or from the node after the
 * cursor.
 */
public interface TutorialPage {
    void start(EventHandler.Callback callback);

    void startFromFocus(EventHandler.Callback callback);

    boolean isActive();
}
