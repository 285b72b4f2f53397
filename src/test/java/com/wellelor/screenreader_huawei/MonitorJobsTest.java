/*
 * Broadcasts system intents to a connected service and checks what it speaks, whether it vibrates,
 * which overlay windows it shows, and which preferences it updates. send() delivers each broadcast
 * through the application and idles the main looper, so receivers have run before a test asserts.
 * Each test connects its own service. Screen-guard tests count the views in the shadow window
 * manager.
 */
package com.wellelor.screenreader_huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.settings.PreferenceSettings;

/**
 * Screen, ringer, battery, volume and rotation announcements and the screen guard, through the
 * connected service.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {

    /**
     * Receivers run on the main looper, so without the idle the assertions would see the state
     * from before the broadcast.
     */
    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * By default screen-off is announced but screen-on is not; the last spoken text stays the
     * screen-off line.
     */
    @Test
    public void screenOffAndOnAreAnnouncedAsTheSettingsSay() {
        ScreenReaderService service = ServiceHarness.connect();

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(service.getString(R.string.screen_off_announcement), ServiceHarness.lastSpoken(service));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(service.getString(R.string.screen_off_announcement), ServiceHarness.lastSpoken(service));

        // The idle after the write lets anything posted for the preference change run before the
        // next broadcast.
        PreferenceSettings.putBoolean(service, "screen_unlock_tip", true);
        shadowOf(Looper.getMainLooper()).idle();
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(service.getString(R.string.screen_on_announcement), ServiceHarness.lastSpoken(service));
    }

    @Test
    public void ringerChangeIsAnnouncedAndVibrateIsFelt() {
        // Vibrate mode both speaks its announcement and sets the vibrator running.
        ScreenReaderService service = ServiceHarness.connect();

        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));

        assertEquals(service.getString(R.string.ringer_mode_vibrate_announcement), ServiceHarness.lastSpoken(service));
        assertTrue(((ShadowVibrator) shadowOf(service.getSystemService(android.os.Vibrator.class))).isVibrating());
    }

    /**
     * With a scale of 100 the level is already a percentage.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Test
    public void batteryFallingToLowIsAnnouncedOnce() {
        ScreenReaderService service = ServiceHarness.connect();
        CharSequence before = ServiceHarness.lastSpoken(service);

        send(battery(14));
        assertEquals(before, ServiceHarness.lastSpoken(service));
        send(battery(30));
        send(battery(15));
        assertEquals(service.getString(R.string.battery_low_template, 15), ServiceHarness.lastSpoken(service));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        send(battery(14));
        assertEquals(service.getString(R.string.battery_charging_announcement), ServiceHarness.lastSpoken(service));
    }

    @Test
    public void volumeChangeIsAnnouncedInPercent() {
        ScreenReaderService service = ServiceHarness.connect();
        AudioManager audio = (AudioManager) service.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The volume broadcast's action and extras are written out as strings.
        send(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", max / 2)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", max));

        // The sum runs left to right in integers, (max / 2) * 100 / max; with a max of 15 that is
        // 7 * 100 / 15 = 46.
        assertEquals(service.getString(R.string.volume_template, max / 2 * 100 / max), ServiceHarness.lastSpoken(service));
    }

    /**
     * The views currently added through the service's window manager.
     */
    private static List<View> windows(ScreenReaderService service) {
        return ((ShadowWindowManagerImpl) shadowOf(service.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void screenGuardCoversTheScreenUntilTurnedOffAndHidesWhileSuspended() {
        // The same URI command turns the guard on and then off. Suspending removes the guard
        // window, and resuming adds it back.
        ScreenReaderService service = ServiceHarness.connect();

        service.handleUriCommand("ScreenGuard");
        assertEquals(1, windows(service).size());
        service.suspendFromSettings(false);
        assertEquals(0, windows(service).size());
        service.resumeFeedback(null);
        assertEquals(1, windows(service).size());
        service.handleUriCommand("ScreenGuard");
        assertEquals(0, windows(service).size());
    }

    @Test
    public void rotationRelaysTheScreenGuardAndIsAnnounced() {
        ScreenReaderService service = ServiceHarness.connect();
        // toggleDimScreen puts up the guard window that the rotation must lay out again.
        service.toggleDimScreen();

        RuntimeEnvironment.setQualifiers("land");
        Configuration landscape = new Configuration(service.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        // 200 ms lets the posted relayout and the announcement run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows(service).get(0).getLayoutParams();
        // In landscape the guard's layout must be wider than it is tall.
        assertTrue(params.width > params.height);
        assertEquals(service.getString(R.string.orientation_landscape), ServiceHarness.lastSpoken(service));
    }

    @Test
    public void systemSpeakPasswordsSettingIsFollowed() {
        ScreenReaderService service = ServiceHarness.connect();

        android.provider.Settings.Secure.putInt(service.getContentResolver(),
                android.provider.Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The default of true means a missing key fails too, so the value must have been written
        // as false.
        assertEquals(false, PreferenceSettings.getSharedPreferences(service).getBoolean("speak_password", true));
    }
}
