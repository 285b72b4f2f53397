/*
 * Turns the linear-acceleration sensor into a motion signal, shared through one lazily built
 * instance. getInstance creates the detector and looks up the sensor, and start registers it as
 * the sensor listener. Each reading's acceleration magnitude is tested against a fixed threshold,
 * and listeners added with addListener are called only after several consecutive readings exceed
 * it. stop unregisters the detector.
 */
package app.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashSet;

public class MovementDetector implements SensorEventListener {
  /**
   * Written only inside the class lock and declared volatile, so a thread reading it outside the
   * lock sees a fully initialised detector.
   */
  volatile public static MovementDetector instance = null;
  public SensorManager sensorManager;
  public Sensor sensor;
  public HashSet<MotionListener> listeners = new HashSet<>();
  public Context context;
  public boolean enabled = false;
  public int motionCount = 0;

  public MovementDetector(Context context) {
    this.context = context.getApplicationContext();
  }

  public static MovementDetector getInstance(Context context) {
    if (instance == null) {
      synchronized (MovementDetector.class) {
        if (instance == null) {
          MovementDetector detector = new MovementDetector(context);
          // The sensor is looked up before the instance is published; later calls return this same
          // detector and ignore their context argument.
          detector.initSensor();
          instance = detector;
        }
      }
    }
    return instance;
  }

  public final void initSensor() {
    sensorManager = null;
    Object obj = context.getSystemService(Context.SENSOR_SERVICE);
    if (obj instanceof SensorManager) {
      sensorManager = (SensorManager) obj;
    }
    if (sensorManager == null) {
      Log.e("MovementDetector", "init: get SensorManager failed");
      return;
    }
    // Stays null when the device has no linear-acceleration sensor, which makes start return
    // without registering.
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
  }

  public void addListener(MotionListener listener) {
    listeners.add(listener);
  }

  public void start() {
    Log.i("MovementDetector", "start");
    // enabled takes registerListener's result, so a failed registration leaves it false and a
    // later start tries again.
    if (sensorManager == null || sensor == null || enabled) {
      return;
    }
    // 采样周期为 10000 微秒
    enabled = sensorManager.registerListener(this, sensor, 10000);
    Log.i("MovementDetector", "start: mIsEnabled=" + enabled);
  }

  public void stop() {
    Log.i("MovementDetector", "stop");
    if (sensorManager == null) {
      return;
    }
    if (enabled) {
      sensorManager.unregisterListener(this);
      enabled = false;
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event == null || event.sensor == null) {
      Log.e("MovementDetector", "onSensorChanged: event == null or event.sensor == null");
      return;
    }
    if (event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) {
      return;
    }
    float[] values = event.values;
    if (values == null || values.length < 3) {
      Log.e("MovementDetector", "onSensorChanged: values == null or event.length < 3");
      return;
    }
    float x = values[0];
    float y = values[1];
    float z = values[2];
    // Magnitude of the acceleration vector: (0.6, 0.6, 0.6) gives sqrt(1.08) ≈ 1.04, just over the
    // threshold below.
    float acc = (float) Math.sqrt((x * x + y * y + z * z));

    final float moveThre = 1.f;
    if (acc > moveThre) {
      // 处于移动状态
      ++motionCount;
      // The count resets at any low reading, so in each run the first two readings above the
      // threshold are swallowed and the third and every later one notify all listeners.
      if (motionCount < 3) {
        // 前几次的测量不稳定，需要连续多次的满足条件才可认为处于移动状态
        return;
      }
      Log.i("MovementDetector", "onSensorChanged: Device motion detected!");
      for(MotionListener l : listeners) {
        l.onMotionDetected(event, acc);
      }
    } else {
      motionCount = 0;
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  /** 移动监听器 */
  public interface MotionListener {
    /**
     * 回调函数，当检测到设备处于移动状态时做出回调
     * @param event 触发该回调的Sensor事件
     * @param acc 当前线性加速度的估计值
     */
    void onMotionDetected(SensorEvent event, float acc);
  }
}
