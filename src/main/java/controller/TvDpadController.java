package controller;

import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import cursor.CursorController;
import tts.EventHandler;
import util.KeyHandler;

/**
 * Navigation with the D-pad of a television remote: left and up move the cursor back, right and
 * down forward, the centre key clicks; input focus moved by the app takes the cursor along.
 */
public class TvDpadController implements KeyHandler {
    private final ScreenReaderService service;

    public TvDpadController(ScreenReaderService service) {
        this.service = service;
    }

    @Override
    public boolean processWhenServiceSuspended() {
        return false;
    }

    /** D-pad keys are consumed, down and up; they act on the down. */
    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback callback) {
        if (!isDpadKey(event.getKeyCode())) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            onDpadKey(event.getKeyCode(), callback);
        }
        return true;
    }

    private static boolean isDpadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /** Runs one D-pad key; false for other keys. */
    public boolean onDpadKey(int keyCode, EventHandler.Callback callback) {
        CursorController cursor = service.getCursorController();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cursor.movePrevious(false, true, false, 1, callback);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cursor.moveNext(false, true, false, 1, callback);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                cursor.activateCurrent(callback);
                return true;
            default:
                return false;
        }
    }

    /** Puts the cursor on a view that took input focus. */
    public void onInputFocusChanged(AccessibilityNodeInfo node, EventHandler.Callback callback) {
        if (node != null) {
            service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(node), callback);
        }
    }
}
