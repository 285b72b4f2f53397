/*
 * On each system volume-changed broadcast, keeps the cached accessibility-stream volume up to date
 * and, when the user setting is on, speaks the new level as a percentage of that stream's maximum.
 * cacheAccessibilityStreamVolume fills the cache and releaseControl clears it to -1. onReceive
 * only updates a cache that already holds a value, so a cleared cache stays cleared until it is
 * filled again. onReceive never changes cachedMaxVolume.
 */
package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import speech.Speaker;
import tts.EventHandler;

/**
 * Announces volume changes (setting speak_volume_change) and keeps the volume of the
 * accessibility stream.
 */
public class VolumeMonitor extends BroadcastReceiver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_STREAM = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final String EXTRA_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    private static final String EXTRA_PREV_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE";
    private final Speaker speaker;
    private final ScreenReaderService service;
    private int cachedVolume = -1;
    private int cachedMaxVolume = -1;

    public VolumeMonitor(Speaker speaker, ScreenReaderService service) {
        this.speaker = speaker;
        this.service = service;
    }

    public IntentFilter getFilter() {
        return new IntentFilter(VOLUME_CHANGED_ACTION);
    }

    /** Speaks the new volume of the stream in percent of its maximum when it really changed. */
    @Override
    public void onReceive(Context context, Intent intent) {
        int stream = intent.getIntExtra(EXTRA_STREAM, -1);
        int value = intent.getIntExtra(EXTRA_VALUE, -1);
        // A missing extra reads as -1, and the broadcast is dropped. A value equal to the previous
        // one means the level did not change, so nothing is updated or spoken.
        if (stream < 0 || value < 0 || value == intent.getIntExtra(EXTRA_PREV_VALUE, -1)) {
            return;
        }
        // The cachedVolume >= 0 check keeps releaseControl's cleared state from being refilled by
        // broadcasts.
        if (stream == AudioManager.STREAM_ACCESSIBILITY && cachedVolume >= 0) {
            cachedVolume = value;
        }
        if (!this.service.userSettings.speakVolumeChange) {
            return;
        }
        int max = ((AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(stream);
        // The percentage uses integer division and rounds down: value 7 of max 15 gives 700 / 15 =
        // 46. A max of 0 would divide by zero, so nothing is spoken.
        if (max > 0) {
            speaker.speak(this.service.getString(R.string.volume_template, value * 100 / max), 0, 0, null,
                    EventHandler.EMPTY_CALLBACK);
        }
    }

    /** Remembers the accessibility stream's volume and maximum. */
    public void cacheAccessibilityStreamVolume() {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        cachedVolume = audio.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY);
        cachedMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY);
    }

    /** The cached volume, -1 before any. */
    public int getCachedVolume() {
        return cachedVolume;
    }

    public int getCachedMaxVolume() {
        return cachedMaxVolume;
    }

    /** Stops following the accessibility stream (suspended): the cache is cleared until resumed. */
    public void releaseControl() {
        cachedVolume = -1;
        cachedMaxVolume = -1;
    }
}
