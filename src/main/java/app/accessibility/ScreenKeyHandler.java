package app.accessibility;

import android.view.KeyEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import keyshortcut.ShortcutKeyProcessor;
import tts.EventHandler;
import util.KeyHandler;

public class ScreenKeyHandler implements KeyHandler {
    private ScreenReaderService service;

    public ScreenKeyHandler(ScreenReaderService service) {
        this.service = service;
    }

    @Override
    public boolean processWhenServiceSuspended() {
        return true;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback eventCallback) {
        final ShortcutKeyProcessor navigationController = service.getNavigationController();

        /* The feedback switcher gets the key first while it is active. */
        if (service.getFeedbackSwitcher() != null && service.getFeedbackSwitcher().isActive()) {
            consume(event);
            // Cancel pending shortcut input on key up.
            if (navigationController != null && event.getAction() == KeyEvent.ACTION_UP) {
                navigationController.cancelPending();
            }
            return service.getFeedbackSwitcher().handleKeyEvent(event, service);
        }

        if (navigationController != null && navigationController.onKeyEvent(event)) {
            // Consume it
            consume(event);
            return true;
        }

        service.onKeyNotHandled();
        return false;
    }

    // Hook for consumed key events; currently does nothing.
    private void consume(KeyEvent event) {
    }
}
