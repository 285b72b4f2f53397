package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import util.WindowList;

/**
 * Follows the screen's windows: the list of windows, window changes and window titles.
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
        windows = new WindowList(service);
        // PENDING(#11): window titles and announcements of window changes.
    }

    /** The windows as last seen; read now when none were seen yet. */
    public WindowList getWindowState() {
        if (windows == null) {
            windows = new WindowList(service);
        }
        return windows;
    }

    public void clearWindows() {
        windows = null;
    }
}
