/*
 * Turns accelerometer readings into shake gestures. At most one sample every 200 ms is compared
 * with the previous one, and when the scaled change reaches the user's shakeToRead setting, the
 * GestureListener's onShake fires. setEnabled stores the switch and registers only while the
 * screen is on. register and unregister check the registered flag, so repeated calls do nothing,
 * and register resets the baseline.
 */
package app.accessibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.GestureListener;
import tts.DefaultPrefsProvider;
import tts.EventHandler;

public class ShakeDetector implements SensorEventListener {
     private final SharedPreferences preferences;
     private boolean enabled;
     private boolean registered;
     private final ScreenReaderService service;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final GestureListener callback;
    private float[] lastValues;
    private long lastTimeMillis;

    public ShakeDetector(GestureListener callback, ScreenReaderService service) {
        if (callback == null) {
            // Developer error.
            try {
                throw new IllegalStateException();
            } catch (Exception e) {
            }
        }

        this.service = service;
        this.preferences =
                DefaultPrefsProvider.getPreferences(service);
        this.callback = callback;

        sensorManager =
                (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void unregister() {
        if (!registered) {
            return;
        }

        sensorManager.unregisterListener(this);
        registered = false;
    }

    public void register() {
        if (!enabled) {
            return;
        }

        if (registered) {
            return;
        }

        // With the timestamp at 0, the first sample passes the 200 ms gate with a gap of the whole
        // epoch time. Its score is therefore close to zero, and it only seeds lastValues.
        lastTimeMillis = 0;
        lastValues = new float[3];

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        registered = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (enabled) {
            PowerManager powerManager =
                    (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isScreenOn()) {
                register();
            }
        } else {
            unregister();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTimeMillis = System.currentTimeMillis();
        if ((curTimeMillis - lastTimeMillis) > 200.0f) {
            float diffTimeMillis = (curTimeMillis - lastTimeMillis);
            lastTimeMillis = curTimeMillis;

            // The score is the change in the sum of the three axes per millisecond, times 10000;
            // e.g. sums moving from 9.8 to 29.8 over 250 ms give 20 / 250 * 10000 = 800.
            float currentShake = event.values[0] + event.values[1] + event.values[2];
            float shake = Math.abs(currentShake - lastValues[0] - lastValues[1] - lastValues[2]) / diffTimeMillis * 10000.0f;
            lastValues = event.values.clone();

            int shakeThreshold = service.userSettings.shakeToRead;

            // A threshold of 0 or below turns detection off even while the sensor stays
            // registered.
            if (shakeThreshold > 0 && shake >= shakeThreshold) {
                callback.onShake(EventHandler.EMPTY_CALLBACK);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing to do
    }
}
