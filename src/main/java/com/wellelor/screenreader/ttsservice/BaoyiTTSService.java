/*
 * Receives speech requests as service-start intents and speaks each text, either through the
 * running screen reader or with its own engine. onCreate loads symbol readings into the engine,
 * registers one call-state listener on each of slots 0 and 1, and records whether this package is
 * among the enabled accessibility services. onDestroy shuts the engine down and re-registers both
 * slots with no events. The shared callback stops any speech when call state changes.
 */
package com.wellelor.screenreader.ttsservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.SignalStrength;

import a2.SpeechEngine;
import phonestate.PhoneStateWrapper;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.telephony2.SimStateListener;

/**
 * byhd tts接收处理类
 * */
public class BaoyiTTSService extends Service {

    private SpeechEngine speechEngine;
    private SimStateListener primaryPlayer;
    private SimStateListener secondaryPlayer;
    private PhoneStateWrapper ttsManager;
    private AudioManager audioManager;
    /**
     * Starts true and is only cleared in onCreate, so enabling accessibility later has no effect
     * until the service is created again.
     */
    private boolean accessibilityEnabled = true;

    private SimStateListener.TelephonyCallback playbackListener = new SimStateListener.TelephonyCallback() {
        @Override
        public void onCallState(int status, String utteranceId, int streamType) {
            // Both ringer-mode branches do the same thing, so state 1 always stops speech and sets
            // mode 2, and any other state only stops speech.
            if (status == 1) {
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if (speechEngine != null) {
                        speechEngine.stop();
                        speechEngine.setMode(2);
                    }
                } else if (speechEngine != null) {
                    speechEngine.stop();
                    speechEngine.setMode(2);
                }
            } else if (speechEngine != null) {
                speechEngine.stop();
            }
        }

        @Override
        public void onSignalStrength(SignalStrength signalStrength, int streamType) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        speechEngine = new SpeechEngine(this);
        speechEngine.loadSymbols(R.array.symbol_array, R.array.symbol_readable_array);

        ttsManager = new PhoneStateWrapper(this);
        primaryPlayer = new SimStateListener(this, playbackListener, 0);
        ttsManager.listen(primaryPlayer, 32, 0);

        secondaryPlayer = new SimStateListener(this, playbackListener, 1);
        ttsManager.listen(secondaryPlayer, 32, 1);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        String enabledSpeech = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // indexOf is a substring test over the colon-separated setting, so any listed component
        // containing the package name counts as enabled.
        if (enabledSpeech == null || enabledSpeech.indexOf(getPackageName()) < 0) {
            accessibilityEnabled = false;
        }

    }

    @Override
    public void onDestroy() {
        if (speechEngine != null) {
            speechEngine.shutdown();
            speechEngine = null;
        }
        // Passes no event flags for each slot used in onCreate, replacing the event set 32
        // requested there.
        ttsManager.listen(primaryPlayer, 0x00, 0);
        ttsManager.listen(secondaryPlayer, 0x00, 1);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        handleTtsIntent(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because onStartCommand is overridden, the platform's onStart path is not reached, so
        // each start request is handled once. START_NOT_STICKY keeps the service from being
        // restarted with a null intent.
        super.onStart(intent, startId);
        handleTtsIntent(intent, startId);
        return START_NOT_STICKY;
    }

    private void handleTtsIntent(Intent intent, int startId) {
        if (intent == null)
            return;
        String packageName = intent.getStringExtra("byhd_tts_source");
        int stream = intent.getIntExtra("byhd_tts_type", 0);
        String text = intent.getStringExtra("byhd_tts_text");
        int queueMode = intent.getIntExtra("byhd_tts_queue", 0);
        // 如果没有开启辅助功能并非自己内部发出的语言请求，则不响应
        if (!accessibilityEnabled && (packageName == null || (!getPackageName().equals(packageName)))) {
            return;
        }

        if (text == null || text.length() == 0) {
            return;
        }
        // When the screen reader is active, the stream extra is ignored and the text goes to its
        // announce with the requested queue mode.
        if (ScreenReaderService.isServiceActive()) {
            ScreenReaderService.getInstance().announce(text, queueMode, 2);
            return;
        }
        if (speechEngine != null) {
            speechEngine.speak(text, stream, queueMode);
        }

    }

}
