/*
 * Decides whether passwords are spoken and pushes that decision into GlobalVariables. The stored
 * setting, on by default, allows speaking in all cases; when the setting is off, speaking depends
 * on whether headphones are connected. A HeadphoneMonitor listener updates the headphone state and
 * the global flag on every change. refreshHeadphoneState re-reads both on demand.
 */
package app.screenreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.accessibility.compositor.GlobalVariables;

import tts.DefaultPrefsProvider;
import tts.HeadphoneMonitor;
import tts.Logger;

public class SpeakPasswordSetting {
  private final Context context;
  private final HeadphoneMonitor headsetMonitor;
  private final GlobalVariables globals;
  private boolean headphonesConnected;

  HeadphoneMonitor.HeadphoneListener headsetListener =
      new HeadphoneMonitor.HeadphoneListener() {
        @Override
        public void onHeadphoneChanged(boolean connected) {
          headphonesConnected = connected;
          globals.setSpeakPasswords(shouldSpeakPasswords());
        }
      };

  public SpeakPasswordSetting(
      Context context,
      HeadphoneMonitor headsetMonitor,
      GlobalVariables globals) {
    this.context = context;
    this.headsetMonitor = headsetMonitor;
    this.globals = globals;
    this.headphonesConnected = HeadphoneMonitor.isHeadphoneOn(context);
    // The constructor records the initial headphone state but does not write to globals; the flag
    // is first set on a headphone change or a refreshHeadphoneState call.
    headsetMonitor.setListener(headsetListener);
  }

  public static boolean isSpeakPasswordsEnabled(Context context) {
    SharedPreferences prefs =
        DefaultPrefsProvider.getSharedPreferences(context, "boyhood_setting");
    // A missing key reads as true, so passwords are spoken unless the user turned the setting off.
    return prefs.getBoolean("speak_password", true);
  }

  private boolean shouldSpeakPasswords() {
    if (isSpeakPasswordsEnabled(context)) {
      Logger.d(
          "SpeakPassword", "User has selected speaking passwords even without headphones.");
      return true;
    }

    Logger.e("SpeakPassword",
        "Only speak if headphones are present, headphone connected: %b",
        headphonesConnected);
    return headphonesConnected;
  }

  public void refreshHeadphoneState() {
    this.headphonesConnected = this.headsetMonitor.hasHeadphones();
    boolean speakPasswords = shouldSpeakPasswords();

    globals.setSpeakPasswords(speakPasswords);
  }
}
