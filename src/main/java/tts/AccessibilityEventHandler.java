package tts;

import android.view.accessibility.AccessibilityEvent;

/**
 * A part of the service that handles accessibility events: it gets each event whose type is in
 * its event mask.
 */
public interface AccessibilityEventHandler {
    int getEventMask();

    void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback);
}
