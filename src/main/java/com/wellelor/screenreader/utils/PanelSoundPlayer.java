/*
 * Plays the dial panel's feedback sounds from a SoundPool with one stream on stream type 0, the
 * voice-call stream. All fourteen sounds are loaded at construction into soundIds: indexes 0 to 8
 * hold keys 1 to 9, followed by asterisk, 0, sharp, hangup and close.
 */
package com.wellelor.screenreader.utils;

import android.content.Context;
import android.media.SoundPool;

import com.wellelor.screenreader_huawei.R;

class PanelSoundPlayer {
    private Context context;
    private int[] soundIds;
    private SoundPool soundPool;

    public PanelSoundPlayer(Context context) {
        this.context = context;
        this.soundIds = new int[14];
        this.soundPool = new SoundPool(1, 0, 0);
        this.soundIds[0] = this.soundPool.load(context, R.raw.panel_1, 1);
        this.soundIds[1] = this.soundPool.load(context, R.raw.panel_2, 1);
        this.soundIds[2] = this.soundPool.load(context, R.raw.panel_3, 1);
        this.soundIds[3] = this.soundPool.load(context, R.raw.panel_4, 1);
        this.soundIds[4] = this.soundPool.load(context, R.raw.panel_5, 1);
        this.soundIds[5] = this.soundPool.load(context, R.raw.panel_6, 1);
        this.soundIds[6] = this.soundPool.load(context, R.raw.panel_7, 1);
        this.soundIds[7] = this.soundPool.load(context, R.raw.panel_8, 1);
        this.soundIds[8] = this.soundPool.load(context, R.raw.panel_9, 1);
        this.soundIds[9] = this.soundPool.load(context, R.raw.panel_asterisk, 1);
        this.soundIds[10] = this.soundPool.load(context, R.raw.panel_0, 1);
        this.soundIds[11] = this.soundPool.load(context, R.raw.panel_sharp, 1);
        this.soundIds[12] = this.soundPool.load(context, R.raw.panel_hangup, 1);
        this.soundIds[13] = this.soundPool.load(context, R.raw.panel_close, 1);
    }

    /**
     * Indexes outside 0..13 are ignored. Any other index plays once at full volume on both
     * channels, with priority 1, no loop and normal rate.
     */
    public void playSound(int index) {
        if (((index < 0) || (index >= this.soundIds.length))) {
            return;
        }
        this.soundPool.play(this.soundIds[index], 1.0F, 1.0F, 1, 0, 1.0F);
    }
}
