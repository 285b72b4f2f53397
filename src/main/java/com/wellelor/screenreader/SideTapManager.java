/*
 * Watches the accelerometer for knocks on the device and runs a stored gesture action on a double
 * knock. Screen broadcasts, onSuspend and onReloadPreferences all pass through updateListening,
 * which registers or unregisters the sensor listener. Touch events and haptic callbacks push
 * quietUntil forward to block taps. onSensorChanged compares each sample's magnitude with the
 * previous one. It then pairs taps in time, using lastTapTime, before calling the gesture
 * dispatcher with the action.
 */
package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.GestureDispatcher;
import app.settings.PreferenceSettings;
import speech.FeedbackController;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Turns a double tap on the side of the device into the gesture action of the setting
 * "side_tap_double" (an action id as the gesture shortcuts store, 0 for none). A tap is a jump of
 * the accelerometer's magnitude; taps felt while the device vibrates or the user touches the
 * screen are ignored. The accelerometer is watched only while the screen is on, the service runs
 * and an action is set.
 */
public class SideTapManager extends BroadcastReceiver
        implements AccessibilityEventHandler, FeedbackController.Listener, SensorEventListener {
    /**
     * The minimum change in acceleration magnitude between consecutive samples, in m/s², that
     * counts as a tap.
     */
    private static final float TAP_JUMP = 3.0f;
    private static final long MIN_TAP_GAP_MS = 100;
    private static final long DOUBLE_TAP_TIMEOUT_MS = 500;
    private static final long QUIET_MS = 500;
    private final ScreenReaderService service;
    private final GestureDispatcher gestureHandler;
    private final SensorManager sensorManager;
    private String action = "0";
    private boolean screenOn = true;
    private boolean touching;
    private boolean listening;
    private long quietUntil;
    /**
     * Starting at -500 makes the first tap, at any uptime above zero, fall outside the pairing
     * window, so it always opens a new pair.
     */
    private long lastTapTime = -DOUBLE_TAP_TIMEOUT_MS;
    /**
     * -1 means no previous sample, so the first sample after registration gives a jump of 0.
     */
    private float lastMagnitude = -1;

    public SideTapManager(ScreenReaderService service, GestureDispatcher gestureHandler) {
        this.service = service;
        this.gestureHandler = gestureHandler;
        this.sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    }

    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen-off counts as the screen being on.
        screenOn = !Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        // Screen broadcasts treat the service as active; only the screen state and the action
        // decide.
        updateListening(true);
    }

    public void onSuspend() {
        updateListening(false);
    }

    public void onReloadPreferences() {
        // "0" is the default, so with no stored setting the listener stays off.
        action = PreferenceSettings.getSharedPreferences(service).getString("side_tap_double", "0");
        updateListening(ScreenReaderService.isServiceActive());
    }

    private void updateListening(boolean active) {
        // The sensor is watched only when active, the screen is on and an action other than "0" is
        // set.
        boolean listen = active && screenOn && !"0".equals(action);
        if (listen && !listening) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // listening is true only if an accelerometer exists and registration succeeded;
            // otherwise a later call tries again.
            listening = accelerometer != null
                    && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            // Reset so the first new sample is not compared with a magnitude from before the
            // listener was stopped.
            lastMagnitude = -1;
        } else if (!listen && listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_TOUCH_INTERACTION_START | AccessibilityEvent.TYPE_TOUCH_INTERACTION_END;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        touching = event.getEventType() == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START;
        if (!touching) {
            // Knocks within 500 ms after a touch ends are ignored, as are knocks during the touch.
            quietUntil = SystemClock.uptimeMillis() + QUIET_MS;
        }
    }

    @Override
    public void onHapticPlayed(long uptimeMillis) {
        // Math.max keeps an earlier haptic from shortening a quiet window that reaches further.
        quietUntil = Math.max(quietUntil, uptimeMillis + QUIET_MS);
    }

    /** Two taps 100 to 500 ms apart run the action; the samples after a double tap are ignored. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The Euclidean length of the three axes, so the direction of the knock does not matter.
        float magnitude = (float) Math.sqrt(event.values[0] * event.values[0]
                + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
        float jump = lastMagnitude < 0 ? 0 : Math.abs(magnitude - lastMagnitude);
        lastMagnitude = magnitude;
        long now = SystemClock.uptimeMillis();
        // A jump under 100 ms after the last tap is dropped without moving lastTapTime, so several
        // samples of one knock count once.
        if (jump < TAP_JUMP || touching || now < quietUntil || now - lastTapTime < MIN_TAP_GAP_MS) {
            return;
        }
        // Example: a tap at 1000 ms sets lastTapTime; a tap at 1300 ms (300 ms gap) runs the
        // action, while a tap at 1600 ms (600 ms gap) would instead start a new pair.
        if (now - lastTapTime <= DOUBLE_TAP_TIMEOUT_MS) {
            quietUntil = now + QUIET_MS;
            // Resetting lastTapTime makes a third knock start a new pair instead of firing again;
            // quietUntil also blocks knocks for 500 ms.
            lastTapTime = -DOUBLE_TAP_TIMEOUT_MS;
            gestureHandler.onCommand(action, EventHandler.EMPTY_CALLBACK);
        } else {
            lastTapTime = now;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
