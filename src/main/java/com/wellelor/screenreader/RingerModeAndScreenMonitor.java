package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

import app.accessibility.ShakeDetector;
import ringer.RingerController;
import speech.FeedbackController;
import speech.Speaker;

/**
 * Follows screen on/off and the ringer mode: tells the screen listeners, starts and stops shake
 * detection with the screen, and announces ringer changes.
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
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            setScreenOn(true);
            shakeDetector.register();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            setScreenOn(false);
            shakeDetector.unregister();
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // PENDING(#12): announce the ringer mode
        }
    }

    private void setScreenOn(boolean on) {
        screenOn = on;
        for (ScreenChangedListener listener : screenListeners) {
            listener.onScreenStateChanged(on);
        }
    }

    /** Reads whether the screen is on now. */
    public void updateScreenState() {
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        screenOn = power == null || power.isInteractive();
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void shutdown() {
        screenListeners.clear();
    }
}
