/*
 * Feeds a connected ScreenReaderService gestures, raw key events, volume-key presses and
 * accelerometer readings in the form Android delivers them, then checks the resulting global
 * actions, broadcasts, started services, audio levels and dialogs. Settings are written to shared
 * preferences before or after connecting. The main looper is advanced past tap, double-tap and
 * long-press timeouts so time-based detection can settle. key builds each KeyEvent with the
 * current uptime, and altCombo, press and doubleKnock compose key or sensor events into full
 * sequences.
 */
package com.wellelor.screenreader_huawei;

import static com.wellelor.screenreader_huawei.ServiceHarness.connect;
import static com.wellelor.screenreader_huawei.ServiceHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Arrays;

import app.settings.PreferenceSettings;
import app.settings.StorageContextHelper;

/**
 * Gestures, keyboard shortcuts and volume-key shortcuts, handed to the connected service as
 * Android hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureAndKeyJobsTest {

    /**
     * Stores a gesture setting in preferences and idles so work triggered by the change runs
     * before the next gesture.
     */
    static void setGestureSetting(String key, String value) {
        PreferenceSettings.putString(RuntimeEnvironment.getApplication(), key, value);
        idle();
    }

    /**
     * The first four swipes must run back, home, recents and notifications in that order. After a
     * new value is stored for down_and_left, the same swipe must add quick settings, and the last
     * two swipes add nothing, for exactly five actions. The analytics preferences must count
     * down_and_left as 2 because it was swiped twice.
     */
    @Test
    public void twoPartSwipesRunTheGlobalActionsTheirSettingsStore() {
        ScreenReaderService service = connect();

        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN_AND_LEFT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN_AND_RIGHT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT);
        setGestureSetting("down_and_left", "7");
        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN_AND_LEFT);
        // "None" and a swipe no setting covers do nothing.
        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_UP);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_UP_AND_DOWN);

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(service).getGlobalActionsPerformed());
        assertEquals(2, service.getSharedPreferences("analytics", Context.MODE_PRIVATE)
                .getInt("gesture_" + AccessibilityService.GESTURE_SWIPE_DOWN_AND_LEFT, 0));
    }

    /**
     * A right-then-down swipe must leave the dialog returned by getZenleRia showing.
     */
    @Test
    public void swipeRightThenDownOpensTheExpressMenu() {
        ScreenReaderService service = connect();

        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_DOWN);

        assertTrue(service.getZenleRia().isDialogShowing());
    }

    /**
     * The broadcast names a gesture in its gestureAction extra; up-and-left must run the same home
     * action it runs when swiped.
     */
    @Test
    public void customGestureBroadcastRunsTheGesture() {
        ScreenReaderService service = connect();

        service.sendBroadcast(new Intent("performCustomGestureAction")
                .putExtra("gestureAction", AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT));
        idle();

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
    }

    /**
     * Down time and event time are both now and the repeat count is 0, so each event looks like a
     * fresh press; returns whether the service consumed it.
     */
    static boolean key(ScreenReaderService service, int action, int keyCode, int meta) {
        long now = SystemClock.uptimeMillis();
        return service.onKeyEvent(new KeyEvent(now, now, action, keyCode, 0, meta));
    }

    /** Presses and releases the key while Alt is held. */
    static boolean altCombo(ScreenReaderService service, int keyCode) {
        // Alt goes down first and the key's events carry the Alt meta flags, while Alt's own
        // release carries none; only the result for the key's down event is returned.
        key(service, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        boolean consumed = key(service, KeyEvent.ACTION_DOWN, keyCode, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        key(service, KeyEvent.ACTION_UP, keyCode, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        key(service, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT, 0);
        return consumed;
    }

    /**
     * Alt+Delete must be consumed and run back; Alt+Q must not be consumed and must add no global
     * action.
     */
    @Test
    public void classicKeymapComboRunsItsShortcutAndAnUnboundOnePassesThrough() {
        ScreenReaderService service = connect();

        assertTrue(altCombo(service, KeyEvent.KEYCODE_DEL));
        assertFalse(altCombo(service, KeyEvent.KEYCODE_Q));

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    /**
     * After suspendFromSettings(false), Alt+Delete must not be consumed or run anything, while
     * Alt+Z must be consumed and make the service active again.
     */
    @Test
    public void whileSuspendedOnlyTheHotKeyWorksAndResumes() {
        ScreenReaderService service = connect();
        service.suspendFromSettings(false);

        assertFalse(altCombo(service, KeyEvent.KEYCODE_DEL));
        assertTrue(altCombo(service, KeyEvent.KEYCODE_Z));

        assertTrue(ScreenReaderService.isServiceActive());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    /**
     * A bare down then up with no meta state, which is a short tap.
     */
    static void press(ScreenReaderService service, int keyCode) {
        key(service, KeyEvent.ACTION_DOWN, keyCode, 0);
        key(service, KeyEvent.ACTION_UP, keyCode, 0);
    }

    /**
     * Starting from volume 5 with a finger down, one volume-down press must lower the
     * accessibility stream one step to 4.
     */
    @Test
    public void volumeKeySingleTapChangesTheSpeechVolumeWhileTouching() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ScreenReaderService service = touchingAtVolumeFive();

        press(service, KeyEvent.KEYCODE_VOLUME_DOWN);

        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
    }

    /**
     * With the volume-key shortcut switch on, up then down must leave the accessibility stream at
     * 5, one step up and one back. The looper first runs 10 ms past the double-tap timeout, so
     * anything the service scheduled within that window has run before the volume is read.
     */
    @Test
    public void volumeUpThenDownWithShortcutsOnRaisesThenLowersTheSpeechVolume() {
        Application app = RuntimeEnvironment.getApplication();
        StorageContextHelper.getDeviceStorageContext(app).getSharedPreferences("shortcut_key_sp", Context.MODE_PRIVATE)
                .edit().putBoolean("shortcut_key_switch", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ScreenReaderService service = touchingAtVolumeFive();

        press(service, KeyEvent.KEYCODE_VOLUME_UP);
        press(service, KeyEvent.KEYCODE_VOLUME_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));

        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
    }

    /** Connects with the speech volume at 5 and a finger on the screen, so volume keys are the reader's. */
    private static ScreenReaderService touchingAtVolumeFive() {
        // The audio permission is granted before connecting. The touch-interaction start that
        // follows is never matched by an end.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ScreenReaderService service = connect();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, 5, 0);
        service.onAccessibilityEvent(android.view.accessibility.AccessibilityEvent.obtain(
                android.view.accessibility.AccessibilityEvent.TYPE_TOUCH_INTERACTION_START));
        return service;
    }

    /**
     * Shortcuts are stored as JSON: a broadcast for a volume-up double click and a service start
     * for a volume-down long press. Two quick up presses must send the DOUBLE broadcast, and
     * holding down past the tap plus long-press timeouts must start a service with the LONG
     * action.
     */
    @Test
    public void volumeKeyDoubleAndLongPressRunTheirStoredShortcuts() {
        Context storage = StorageContextHelper.getDeviceStorageContext(RuntimeEnvironment.getApplication());
        storage.getSharedPreferences("shortcut_key_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("shortcut_key_switch", true)
                .putString("volume_up_double_click",
                        "{\"type\":\"broadcast\",\"action\":\"com.example.DOUBLE\",\"description\":\"Double\"}")
                .putString("volume_down_long_press", "{\"type\":\"service\",\"packageName\":\"com.example\","
                        + "\"shortcutClass\":\"com.example.LongService\",\"action\":\"com.example.LONG\",\"description\":\"Long\"}")
                .commit();
        ScreenReaderService service = connect();

        press(service, KeyEvent.KEYCODE_VOLUME_UP);
        press(service, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume down stays pressed while the looper runs 10 ms past the tap timeout plus the
        // long-press timeout, and only then is released.
        key(service, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10));
        key(service, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0);

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.example.DOUBLE".equals(intent.getAction())));
        assertEquals("com.example.LONG", shadowOf(app).getNextStartedService().getAction());
    }

    /**
     * A short menu tap must open nothing, even after 3 s. When the key is held, its down event
     * must not be consumed, and after the tap timeout plus twice the long-press timeout the
     * release must leave the dialog showing.
     */
    @Test
    public void holdingTheMenuKeyOpensTheMenuAndATapPassesThrough() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ScreenReaderService service = connect();
        // The menu opens once the call controller has started, 5 s after the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        press(service, KeyEvent.KEYCODE_MENU);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, service.getZenleRia());
        assertFalse(key(service, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + 2 * ViewConfiguration.getLongPressTimeout() + 10));
        key(service, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0);

        assertTrue(service.getZenleRia().isDialogShowing());
    }

    /**
     * Adds an accelerometer only when the shadow sensor manager has none, so repeated calls never
     * register a second one.
     */
    static ShadowSensorManager sensors() {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        if (sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
            sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return sensors;
    }

    /**
     * Sends one reading, with only the z axis set, from the first accelerometer to every
     * registered listener.
     */
    static void accelerate(ShadowSensorManager sensors, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                .setValues(new float[] {0, 0, z}).build());
    }

    /** Two knocks (a jump of the acceleration and back) the given time apart. */
    static void doubleKnock(ShadowSensorManager sensors, long gapMillis) {
        // 9.8 is the resting value; each jump to 16 and back is one knock, and the gap passes on
        // the main looper between the two knocks.
        accelerate(sensors, 9.8f);
        accelerate(sensors, 16f);
        accelerate(sensors, 9.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMillis));
        accelerate(sensors, 16f);
        accelerate(sensors, 9.8f);
    }

    /**
     * While a finger is down, knocks 200 ms apart must do nothing. Once the touch ends and 600 ms
     * pass, knocks 700 ms apart must still do nothing, and only knocks 200 ms apart must run the
     * stored side-tap action, the single back action.
     */
    @Test
    public void doubleSideTapRunsItsActionButNotWhileTouching() {
        ShadowSensorManager sensors = sensors();
        ScreenReaderService service = connect();
        setGestureSetting("side_tap_double", "1");

        service.onAccessibilityEvent(android.view.accessibility.AccessibilityEvent.obtain(
                android.view.accessibility.AccessibilityEvent.TYPE_TOUCH_INTERACTION_START));
        doubleKnock(sensors, 200);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        service.onAccessibilityEvent(android.view.accessibility.AccessibilityEvent.obtain(
                android.view.accessibility.AccessibilityEvent.TYPE_TOUCH_INTERACTION_END));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        doubleKnock(sensors, 700);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        doubleKnock(sensors, 200);

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }
}
