/*
 * Turns down and up events for key codes 24 and 25 into single-tap, double-tap, long-press and
 * two-key chord callbacks on a TapCallback. It consumes those codes and returns false for every
 * other code. onKeyEvent updates the shared flags and the downEvent and pendingEvent copies, and
 * schedules messages on one Handler: message 1 fires the long press, and message 2 fires a
 * deferred single tap once the double-tap window closes. A release opens that window, and a second
 * release of the same code inside it becomes a double tap. reset() clears all of this state, and a
 * long press also ends through it.
 */
package keyshortcut;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class KeyPressDetector {
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private boolean down;
    private KeyEvent downEvent;

    private boolean enabled = true;

    /**
     * Set when a second key goes down while the first is still held. It makes the next release
     * consume itself and block a tap on the other key's release.
     */
    private boolean holdAfterDown;

    /**
     * Code of the release waiting for message 2; -1 means no single tap is pending.
     */
    private int lastKeyCode = -1;

    private boolean longPressed;

    /**
     * Copy of the last tap release. A following release with the same code inside the window
     * becomes a double tap. Either message clears it.
     */
    private KeyEvent pendingEvent;

    /**
     * False between the two releases of a chord, so the last release resets the detector instead
     * of tapping.
     */
    private boolean tapAllowed = true;

    private TapCallback callback;

    private KeyCallback keyListener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    KeyPressDetector.this.fireLongPress();
                    break;
                case 2:
                    KeyPressDetector.this.callback.onSingleTap(KeyPressDetector.this.lastKeyCode);
                    KeyPressDetector.this.lastKeyCode = -1;
                    break;
            }
            KeyPressDetector.this.pendingEvent = null;
        }
    };

    public KeyPressDetector(TapCallback callback, KeyCallback listener) {
        this.callback = callback;
        this.keyListener = listener;
    }

    private void cancelAndHold() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.holdAfterDown = true;
        this.callback.onTapAndHold();
    }

    /**
     * reset() clears downEvent, down and any pending single tap. longPressed is set after it so
     * the coming release is consumed without a tap; setting it before reset() would be undone.
     */
    private void fireLongPress() {
        this.callback.onKeyLongPress(this.downEvent.getKeyCode());
        reset();
        this.longPressed = true;
    }

    public boolean onKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code != 24 && code != 25) {
            return false;
        }
        switch (event.getAction()) {
            case 0:
                // Key repeats while the same key is held are consumed and do not restart the
                // long-press timer.
                if (this.downEvent != null && code == this.downEvent.getKeyCode()) {
                    return true;
                }
                if (this.holdAfterDown) {
                    reset();
                }
                // Another code is already held, so this is a chord. Both timers are cancelled, so
                // neither the long press nor a pending single tap fires, and onTapAndHold runs
                // once.
                if (this.down && this.downEvent.getKeyCode() != code) {
                    this.handler.removeMessages(1);
                    this.handler.removeMessages(2);
                    this.holdAfterDown = true;
                    cancelAndHold();
                    this.downEvent = new KeyEvent(event);
                    return true;
                }
                this.down = true;
                this.downEvent = new KeyEvent(event);
                this.longPressed = false;

                if (this.enabled) {
                    this.handler.removeMessages(1);

                    // The long press fires after the tap timeout plus the long press timeout.
                    this.handler.sendEmptyMessageAtTime(1, event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                }
                return true;
            case 1: {
                this.down = false;
                this.handler.removeMessages(1);
                this.downEvent = null;
                if (this.longPressed) {
                    this.longPressed = false;
                    this.pendingEvent = null;
                    return true;
                }
                // First release of a chord: it is consumed and blocks the tap, so the other key's
                // release falls into the !tapAllowed branch and resets.
                if (this.holdAfterDown) {
                    this.holdAfterDown = false;
                    this.tapAllowed = false;
                    this.pendingEvent = null;
                    return true;
                }
                if (!this.tapAllowed) {
                    reset();
                    return true;
                }
                int pendingKeyCode = -1;
                if (this.pendingEvent != null) {
                    pendingKeyCode = this.pendingEvent.getKeyCode();
                }
                this.pendingEvent = new KeyEvent(event);
                // Example: release 24, then 24 again before DOUBLE_TAP_TIMEOUT. pendingKeyCode is
                // 24, so onDoubleTap(24) fires and message 2 is dropped. Releasing 25 instead
                // fires onSingleTap(24) at once and makes 25 the pending tap.
                if (code == pendingKeyCode) {
                    this.handler.removeMessages(2);
                    this.callback.onDoubleTap(code);
                    this.pendingEvent = null;
                    return true;
                }
                this.handler.removeMessages(2);
                if (pendingKeyCode != -1) {
                    this.callback.onSingleTap(pendingKeyCode);
                }
                this.lastKeyCode = code;
                this.handler.sendEmptyMessageDelayed(2, DOUBLE_TAP_TIMEOUT);
                return true;
            }
        }
        // Actions other than down and up for codes 24 and 25 are still reported as handled.
        return true;
    }

    public void reset() {
        this.down = false;
        this.longPressed = false;
        this.holdAfterDown = false;
        this.tapAllowed = true;
        this.lastKeyCode = -1;
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.downEvent = null;
        this.pendingEvent = null;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public interface TapCallback {
        boolean onDoubleTap(int keyCode);

        boolean onKeyLongPress(int keyCode);

        boolean onSingleTap(int keyCode);

        boolean onTapAndHold();
    }
}
