/*
 * Watches every key it is given, without consuming any, for long presses and for short presses to
 * forward after a quiet period. A down copies the event and schedules message 1 on the Handler,
 * which calls onLongPress. The up cancels that message and, unless the long press already fired,
 * schedules message 2 to pass the released code to keyListener.dispatchKey. Nothing happens until
 * setEnabled(true) is called.
 */
package keyshortcut;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class LongPressDetector {
    /**
     * The long-press delay is twice the platform default, and the quiet period below is six times
     * the platform double-tap timeout.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout() * 2;
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout() * 6;

    private KeyEvent lastEvent;
    private KeyEvent pendingEvent;

    private boolean longPressFired;
    private boolean enabled = false;
    private boolean waitingSecondTap = false;

    /**
     * Code sent by message 2. A new release overwrites it and restarts the timer, so only the last
     * code in a burst of releases is dispatched.
     */
    private int lastKeyCode = -1;

    private LongPressCallback callback;
    private KeyCallback keyListener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LongPressDetector.this.fireLongPress();
                    break;
                case 2:
                    LongPressDetector.this.waitingSecondTap = false;
                    // A short press of code 82 is never dispatched.
                    if (LongPressDetector.this.lastKeyCode != 82) {
                        LongPressDetector.this.keyListener.dispatchKey(LongPressDetector.this.lastKeyCode);
                    }
                    LongPressDetector.this.lastKeyCode = -1;
                    break;
            }
            LongPressDetector.this.pendingEvent = null;
        }
    };

    public LongPressDetector(LongPressCallback longPressCallback, KeyCallback keyListener) {
        this.callback = longPressCallback;
        this.keyListener = keyListener;
    }

    private void fireLongPress() {
        this.longPressFired = true;
        this.callback.onLongPress(this.lastEvent.getKeyCode());
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Watches a key; keys are never consumed. Held past the tap and long-press timeouts it fires
     * onLongPress. A short press waits for a second tap, then goes to the key listener.
     */
    public void onKeyEvent(KeyEvent event) {
        if (!this.enabled) {
            return;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Auto-repeat downs are ignored, so holding a key does not keep pushing the long-press
            // time back.
            if (event.getRepeatCount() > 0) {
                return;
            }
            this.lastEvent = new KeyEvent(event);
            this.longPressFired = false;
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageAtTime(1, event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            this.handler.removeMessages(1);
            // The release that ends a long press is neither dispatched nor starts the quiet
            // period.
            if (this.longPressFired) {
                this.longPressFired = false;
                return;
            }
            this.handler.removeMessages(2);
            this.waitingSecondTap = true;
            this.lastKeyCode = event.getKeyCode();
            this.pendingEvent = new KeyEvent(event);
            this.handler.sendEmptyMessageDelayed(2, DOUBLE_TAP_TIMEOUT);
        }
    }

    public interface LongPressCallback {
        /**
         * Process long press of the key.
         *
         * @return {@code True} if the key was handled.
         */
        boolean onLongPress(int keyCode);
    }
}
