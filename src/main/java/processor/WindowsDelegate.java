package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import util.WindowList;

/**
 * Follows the screen's windows: one list, brought up to date on every window change, so holders of
 * the list (the screen search) always see the current windows. Window changes are spoken from the
 * same events by the speech pipeline.
 */
public class WindowsDelegate implements AccessibilityEventHandler {
    private final ScreenReaderService service;
    private WindowList windows;

    public WindowsDelegate(ScreenReaderService service) {
        this.service = service;
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_WINDOWS_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        getWindowState().setWindows(service.getWindows());
    }

    /** The windows as last seen; read now when none were seen yet. */
    public WindowList getWindowState() {
        if (windows == null) {
            windows = new WindowList(service);
        }
        return windows;
    }

    public void clearWindows() {
        getWindowState().setWindows(null);
    }
}
