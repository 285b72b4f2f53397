package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import speech.Speaker;

/**
 * Announces volume changes and keeps the volume of the accessibility stream.
 */
public class VolumeMonitor extends BroadcastReceiver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private final Speaker speaker;
    private final Context context;
    private int cachedVolume = -1;
    private int cachedMaxVolume = -1;

    public VolumeMonitor(Speaker speaker, Context context) {
        this.speaker = speaker;
        this.context = context;
    }

    public IntentFilter getFilter() {
        return new IntentFilter(VOLUME_CHANGED_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // PENDING(#12)
    }

    /** Remembers the accessibility stream's volume and maximum. */
    public void cacheAccessibilityStreamVolume() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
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

    /** Gives the volume keys back to the system. */
    public void releaseControl() {
        // PENDING(#12)
    }
}
