/*
 * Runs an Android service that speaks text through a Speaker, taking requests either from the
 * ITTSService binder or from intent extras on start calls. onCreate builds the Speaker with its
 * symbol tables and registers one call-state listener each for subscriptions 0 and 1. It also
 * checks once whether this package appears among the enabled accessibility services. A ringing
 * call stops speech and switches the speaker's mode, and any other call state only stops it. When
 * accessibility was off at creation, start requests from other packages are dropped.
 */
package com.wellelor.ttsservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import common.tts.res.ArrayIds;
import common.tts.speech.Speaker;
import common.tts.telephony.TelephonyMonitor;
import common.tts.telephony.listener.SimPhoneStateListener;

/**
 * BOYTTSService提供TTS服务。TTS语音对象存储在Speaker类内。 在BOYTTSService内，将注册电话状态监听器，并在有电话时暂停TTS播报。
 *
 */
public class BoyTTSService extends Service {

	private Speaker speaker;
	private TelephonyMonitor telephonyMonitor;
    private AudioManager audioManager;
    private boolean accessibilityEnabled = true;

    private SimPhoneStateListener.Callback phoneStateListener = new SimPhoneStateListener.Callback() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber, int subscription) {
			// While ringing, speech is stopped and mode 2 is set whatever the ringer mode is; idle
			// or off-hook states only stop speech.
			if (state == TelephonyManager.CALL_STATE_RINGING) {

				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					if (speaker != null) {
						speaker.stop();
                        speaker.setMode(2);
					}

				} else {
					if (speaker != null) {
						speaker.stop();
						speaker.setMode(2);
					}
				}

			} else {
				if (speaker != null) {
					speaker.stop();
				}
			}

		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength, int subscription) {
		}
	};

	private ITTSService.Stub ttsBinder = new ITTSService.Stub() {

		@Override
		public void stop() {
		}

		@Override
		public void speak(String text, int type, int queue) {
			if (speaker != null) {
				speaker.speak(text, type, queue);
			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		// Binding works only for this exact action; any other intent gets null, so the client
		// cannot bind.
		if ("com.wellelor.service.tts".equals(intent.getAction())) {
			return ttsBinder;
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        speaker = new Speaker(this);
		speaker.loadSymbols(ArrayIds.symbol_array, ArrayIds.symbol_readable_array);
		telephonyMonitor = new TelephonyMonitor(this);
		telephonyMonitor.listen(new SimPhoneStateListener(this, phoneStateListener, 0),
				PhoneStateListener.LISTEN_CALL_STATE, 0);
		telephonyMonitor.listen(new SimPhoneStateListener(this, phoneStateListener, 1),
				PhoneStateListener.LISTEN_CALL_STATE, 1);
        audioManager = (AudioManager) BoyTTSService.this
                .getSystemService(Context.AUDIO_SERVICE);
        String enabledServices = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // This is a substring search in the settings string, and it runs only here, so enabling
        // accessibility later has no effect until the service is created again.
        if (enabledServices == null
                || enabledServices.indexOf(getPackageName()) < 0) {
            accessibilityEnabled = false;
        }
	}

	@Override
	public void onDestroy() {
		if (speaker != null) {
			speaker.shutdown();
			speaker = null;
		}
		// Re-registering each subscription with an event mask of 0 ends call-state listening;
		// speaker is already null, so any late callbacks skip it.
		telephonyMonitor.listen(new SimPhoneStateListener(this, phoneStateListener, 0), 0, 0);
		telephonyMonitor.listen(new SimPhoneStateListener(this, phoneStateListener, 1), 0, 1);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		speakFromIntent(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		speakFromIntent(intent, startId);
		// Asks the system to restart the service and redeliver the last intent if it is killed
		// before finishing.
		return START_REDELIVER_INTENT;
	}

	private void speakFromIntent(Intent intent, int startId) {
		if (intent == null)
			return;
		String source = intent.getStringExtra("byhd_tts_source");
		int type = intent.getIntExtra("byhd_tts_type", 0);
		String text = intent.getStringExtra("byhd_tts_text");
		int queue = intent.getIntExtra("byhd_tts_queue", 0);
        // A request passes if accessibility was enabled, or if its source extra equals this
        // package name; a missing source counts as another app.
        if (!accessibilityEnabled && (source==null || !getPackageName().equals(source))) {

            // accessibility is disabled and the request comes from another
            // app, so ignore it.
            return;

        }

		if (text == null)
			return;
		if (text.length() == 0)
			return;
		if (speaker != null) {
			speaker.speak(text, type, queue);
		}
	}
}
