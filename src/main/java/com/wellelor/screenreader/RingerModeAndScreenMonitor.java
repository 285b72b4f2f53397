/*
 * Receives the screen on/off and ringer-mode broadcasts named in getFilter. A screen change stores
 * screenOn, tells the listeners, registers or unregisters shake detection, and speaks a notice if
 * the user settings ask for it. Ringer changes go to the ringer controller, except the sticky
 * broadcast delivered on registration. screenOn starts true and can be resynced from the
 * PowerManager through updateScreenState.
 */
package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

import app.accessibility.ShakeDetector;
import app.settings.PreferenceSettings;
import ringer.RingerController;
import speech.FeedbackController;
import speech.Speaker;
import tts.EventHandler;

/**
 * Follows screen on/off and the ringer mode: tells the screen listeners, starts and stops shake
 * detection with the screen, announces the screen going off (screen_lock_tip) and on
 * (screen_unlock_tip), and hands ringer changes to the ringer controller.
 */
public class RingerModeAndScreenMonitor extends BroadcastReceiver {

    /** Told when the screen goes on or off. */
    public interface ScreenChangedListener {
        void onScreenStateChanged(boolean screenOn);
    }

    private final FeedbackController feedbackController;
    private final ShakeDetector shakeDetector;
    private final Speaker speaker;
    private final RingerController ringerController;
    private final ScreenReaderService service;
    private final List<ScreenChangedListener> screenListeners = new ArrayList<>();
    /**
     * Assumed on until the first broadcast or a call to updateScreenState.
     */
    private boolean screenOn = true;

    public RingerModeAndScreenMonitor(FeedbackController feedbackController, ShakeDetector shakeDetector,
            Speaker speaker, RingerController ringerController, ScreenReaderService service) {
        this.feedbackController = feedbackController;
        this.shakeDetector = shakeDetector;
        this.speaker = speaker;
        this.ringerController = ringerController;
        this.service = service;
    }

    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        return filter;
    }

    public void addScreenChangedListener(ScreenChangedListener listener) {
        screenListeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Settings may be null; then no notice is spoken, but listeners and shake detection are
        // still updated.
        PreferenceSettings settings = service.userSettings;
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            setScreenOn(true);
            // Shake detection runs only while the screen is on: it is registered on each screen-on
            // and unregistered on each screen-off.
            shakeDetector.register();
            if (settings != null && settings.screenUnlockTip) {
                announce(R.string.screen_on_announcement);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            setScreenOn(false);
            shakeDetector.unregister();
            if (settings != null && settings.screenLockTip) {
                announce(R.string.screen_off_announcement);
            }
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action) && !isInitialStickyBroadcast()) {
            // The sticky broadcast delivered on registration is the current mode, not a change.
            ringerController.onRingerModeChanged(
                    intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
        }
    }

    private void announce(int textId) {
        // Notices are spoken with the service's string and an empty callback, so no follow-up
        // action runs when speech ends.
        speaker.speak(service.getString(textId), 0, 0, null, EventHandler.EMPTY_CALLBACK);
    }

    private void setScreenOn(boolean on) {
        screenOn = on;
        // Listeners are told in the order they were added, after the stored state has changed.
        for (ScreenChangedListener listener : screenListeners) {
            listener.onScreenStateChanged(on);
        }
    }

    /** Reads whether the screen is on now. */
    public void updateScreenState() {
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen counts as on; isInteractive gives the current on
        // state.
        screenOn = power == null || power.isInteractive();
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void shutdown() {
        // Only the screen listeners are dropped here; the stored screen state is left as it was.
        screenListeners.clear();
    }
}
