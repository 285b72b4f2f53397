/*
 * Routes key events first to the rotor from service.getZenleRia() while it is showing, and
 * otherwise to the shortcut key processor. A key that neither takes is passed to
 * service.onKeyNotHandled and returned as unhandled, so later handlers still see it.
 */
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
        // Returns true, unlike the other key handlers shown here.
        return true;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback eventCallback) {
        final ShortcutKeyProcessor navigationController = service.getShortcutKeyProcessor();

        /* The rotor gets the key first while it shows. */
        if (service.getZenleRia() != null && service.getZenleRia().isRotorShowing()) {
            consume(event);
            // Cancel pending shortcut input on key up.
            if (navigationController != null && event.getAction() == KeyEvent.ACTION_UP) {
                navigationController.cancelPending();
            }
            // The rotor's result is returned directly, and the shortcut processor never sees the
            // key.
            return service.getZenleRia().onKeyEvent(event, service);
        }

        // A null shortcut processor is treated the same as a key it did not take.
        if (navigationController != null && navigationController.onKeyEvent(event)) {
            // Consume it
            consume(event);
            return true;
        }

        // Reached only when neither the rotor nor the shortcut processor handled the key.
        service.onKeyNotHandled();
        return false;
    }

    // Hook for consumed key events; currently does nothing.
    private void consume(KeyEvent event) {
    }
}
