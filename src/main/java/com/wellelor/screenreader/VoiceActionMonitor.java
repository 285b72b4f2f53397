/*
 * Stops the screen reader's spoken feedback when the microphone turns on or a phone call is taken,
 * and reports whether speech should currently be held back. A SpeechController reports microphone
 * activation and a CallStateMonitor reports call-state changes; both feed listeners that call into
 * the shared ScreenReaderService. The call monitor exists only on devices with telephony, so every
 * use of it checks for null first. pause and resume start and stop both sources together.
 */
package com.wellelor.screenreader;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import listener.AccessibilityListener;
import tts.HeadphoneMonitor;
import tts.InCallLogger;

public class VoiceActionMonitor implements Compositor.Listener {
  /**
   * With headphones connected this listener only logs; otherwise it marks the microphone as just
   * activated and interrupts all feedback.
   */
  private final SpeechController.MicrophoneListener microphoneListener =
      new SpeechController.MicrophoneListener() {
        @Override
        public void onMicrophoneActivated() {
          if (!getHeadphoneOn()) {
            InCallLogger.d("VoiceActionMonitor",
                "onMicrophoneActivated(), isHeadphoneOn: false");
            // A null root skips the package check, so feedback is still interrupted when no window
            // is active.
            AccessibilityNodeInfo ain = screenReaderService.getRootInActiveWindow();
            // When the active window belongs to this recorder package, the listener returns before
            // either the flag is set or feedback is interrupted.
            if (ain != null && TextUtils.equals(ain.getPackageName(), "com.huawei.soundrecorder")) {
              InCallLogger.d("VoiceActionMonitor",
                  "onMicrophoneActivated(), current app is huawei sound recorder, do not interrupt speaking.");
              return;
            }
            // The flag is set before the interrupt and stays set until onSpeechStarting clears it.
            screenReaderService.getGlobalVariables().setJustMicrophoneActivated(true);
            interruptFeedback();
          } else {
            InCallLogger.d("VoiceActionMonitor",
                "onMicrophoneActivated(), isHeadphoneOn: true");
          }
        }
      };

  private final AccessibilityListener speechListener = new AccessibilityListener() {
  };

  private final CallStateMonitor.CallStateListener callStateListener =
      new CallStateMonitor.CallStateListener() {
        @Override
        public void onCallStateChanged(int slotId, int state) {
          // Taking a call stops all feedback and shake detection. Going idle turns shake
          // detection back on. Ringing restores the service flags.
          if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            interruptFeedback();
            screenReaderService.getShakeDetector().setEnabled(false);
          } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            screenReaderService.getShakeDetector().setEnabled(true);
          } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            screenReaderService.restoreServiceFlags();
          }
        }
      };

  private final ScreenReaderService screenReaderService;
  private final SpeechController speechController;
  private final CallStateMonitor callStateMonitor;

  public VoiceActionMonitor(ScreenReaderService screenReaderService) {
    this.screenReaderService = screenReaderService;

    // Register for speech controller events.
    speechController = new SpeechController(screenReaderService);
    speechController.addListener(microphoneListener);

    // Register for call state events.
    PackageManager pm = screenReaderService.getPackageManager();
    // Without the telephony feature the monitor stays null and callStateListener is never
    // registered.
    if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      callStateMonitor = new CallStateMonitor(screenReaderService);
      callStateMonitor.addListener(callStateListener);
    } else {
      callStateMonitor = null;
    }
  }

  private void interruptFeedback() {
    InCallLogger.d("VoiceActionMonitor",
        "Interrupt all feedback by VoiceActionMonitor.");
    screenReaderService.interruptAllFeedback(false);
  }

  /**
   * A device without a call monitor always reports idle, so callers treat it as never being in a
   * call.
   */
  public int getCallState() {
    if (callStateMonitor == null) {
      return TelephonyManager.CALL_STATE_IDLE;
    }
    return callStateMonitor.getCallState();
  }

  /**
   * Call monitoring stops and starts together with the speech controller, so no call events arrive
   * while paused.
   */
  public void pause() {
    speechController.pause();
    if (callStateMonitor != null) {
      callStateMonitor.stopMonitoring();
    }
  }

  public void resume() {
    speechController.resume();
    if (callStateMonitor != null) {
      callStateMonitor.startMonitoring();
    }
  }

  /**
   * @return {@code true} if we should not be speaking.
   */
  public boolean isSpeechBlocked() {
    // A paused controller blocks speech only without headphones; for example, paused with
    // headphones and no active call gives false. An active call blocks speech whatever the
    // headphone state.
    if (speechController.isPaused() && !getHeadphoneOn()) {
      return true;
    }

    if (callStateMonitor != null && callStateMonitor.isPhoneCallActive()) {
      return true;
    }

    return false;
  }

  private void doNothing() {

  }

  /**
   * @return {@code true} if the speech controller indicates that we can speak.
   */
  @Override
  public boolean canResumeSpeech() {
    // The decision rests entirely on the speech controller; call state is not consulted here.
    return speechController.canSpeak();
  }

  /**
   * Told by the service before an utterance starts: the moment just after the microphone came on
   * is over once the screen reader speaks again.
   */
  public void onSpeechStarting() {
    screenReaderService.getGlobalVariables().setJustMicrophoneActivated(false);
  }

  public boolean getHeadphoneOn() {
    return HeadphoneMonitor.isHeadphoneOn(screenReaderService);
  }

  /**
   * Reset has no effect on either monitor or on any flag.
   */
  public void reset() {
    doNothing();
  }
}
