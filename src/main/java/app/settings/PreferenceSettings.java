/*
 * Reads and writes the app's settings in the SharedPreferences file "boyhood_setting", which lives
 * in device protected storage from Android N on so that it is readable before the user unlocks.
 * load snapshots every persisted setting into a new PreferenceSettings whose field initialisers
 * double as defaults, while the static getters and putters access single keys. Numeric settings
 * are stored as strings and parsed on load. On devices flagged by DeviceFlags.isSpecialDevice,
 * load changes the focus-refresh setting and two gesture defaults.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import tts.DeviceFlags;

public class PreferenceSettings
{
  public boolean speakToast = true;
  public boolean listModeInFullscreen = false;
  public boolean selfRefreshFocus = false;
  public boolean upToExecute = false;
  public int incallGesture = 0;
  public boolean incallCustomQqWechat = false;
  public boolean inCallNotice = false;
  public boolean ttsAccessibility = false;
  public boolean useSysTts = true;
  public boolean useAccessibilityStream = true;
  public float speedRatio = 1.0F;
  public boolean screenLockTip = true;
  public boolean screenUnlockTip = false;
  public boolean speakVolumeChange = true;
  public boolean proximityToStop = false;
  public int shakeToRead = -1;
  public int gestureMenuStyle = 1;
  public boolean speakEmoji = true;
  public boolean speakCallNumber = true;
  public boolean hotKey = true;
  public int speakNotificationState = 1;
  public boolean speakListInfo = true;
  public boolean callSensor = false;
  // Not read from the preferences.
  public boolean reservedFlag = false;
  public float incallVolume = 1.0F;
  public boolean gestureSound = true;
  public boolean singleTap = false;
  public boolean touchExplore = true;
  public String soundPath = "fashion_two";
  public boolean gestureVibration = true;
  public boolean audioFocus = false;
  public boolean alertCallDialog = false;
  public boolean autoEnable = false;
  public int adaptionVersion = 0;
  public boolean openQqAssistance = false;
  public boolean autoScrollList = true;
  public float soundVolume = 0.5F;
  public boolean useRoot = true;
  public boolean noviceRemind = true;
  public int gestureLeftRight = 12;
  public int gestureRightLeft = 13;
  public int gestureUpLeft = 3;
  public int gestureUpRight = 4;
  public int gestureDownLeft = 1;
  public int gestureDownRight = 2;
  public int gestureLeftUp = 0;
  public int gestureLeftDown = 6;
  public int gestureRightUp = 0;
  public int gestureRightDown = 5;
  public int speakIncallNumber = 1;
  public boolean enhanceWebAccessibility = false;
  // Read by the service for the TTS engine and the AI recognition mode; not read from the
  // preferences.
  public int ttsLevel = 0;
  public int ttsStyle = 0;
  public int aiRecognitionMode = 0;

  /**
   * Returns false both when the preferences cannot be obtained and when the key is absent.
   */
  public static boolean getBoolean(Context context, String key)
  {
    SharedPreferences preferences = getSharedPreferences(context);
    if (preferences == null)
      return false;
    return preferences.getBoolean(key, false);
  }

  /**
   * Every method here goes through this one place, so reads and writes always meet the same file
   * and storage area.
   */
  public static SharedPreferences getSharedPreferences(Context context)
  {
    // Before the user unlocks, only device protected storage is readable
    if ((androidx.core.os.BuildCompat.isAtLeastN()) && (!ContextCompat.isDeviceProtectedStorage(context)))
      context = StorageContextHelper.getDeviceStorageContext(context);
    return context.getSharedPreferences("boyhood_setting", 4);
  }

  /**
   * Each field is read under its key with the field's initial value as fallback, so an absent key
   * keeps the default; for example, a missing "speed_ratio" yields "1.0", which parses back to
   * 1.0F. A stored string that is not a number makes parseInt or parseFloat throw
   * NumberFormatException out of load. Key spellings such as "touch_explor" must stay as they are
   * to match stored data.
   */
  public static PreferenceSettings load(Context context)
  {
    SharedPreferences preferences = getSharedPreferences(context);
    PreferenceSettings settings = new PreferenceSettings();
    if (preferences == null)
      return settings;
    settings.hotKey = preferences.getBoolean("hot_key", settings.hotKey);
    settings.speakNotificationState = Integer.parseInt(preferences.getString("speak_notification_state", settings.speakNotificationState + ""));
    settings.speakToast = preferences.getBoolean("speak_toast", settings.speakToast);
    settings.speakListInfo = preferences.getBoolean("speak_list_info", settings.speakListInfo);
    settings.listModeInFullscreen = preferences.getBoolean("list_mode_in_fullscreen", settings.listModeInFullscreen);
    // On a flagged device, self-refresh focus is forced on and the stored value is ignored.
    if (DeviceFlags.isSpecialDevice(context))
      settings.selfRefreshFocus = true;
    else
      settings.selfRefreshFocus = preferences.getBoolean("self_refresh_focus", settings.selfRefreshFocus);
    settings.callSensor = preferences.getBoolean("call_sensor", settings.callSensor);
    settings.incallVolume = Float.parseFloat(preferences.getString("incall_volume", settings.incallVolume + ""));
    settings.gestureSound = preferences.getBoolean("gesture_sound", settings.gestureSound);
    settings.soundPath = preferences.getString("android_sound_path", "fashion_two");
    settings.singleTap = preferences.getBoolean("single_tap", settings.singleTap);
    settings.upToExecute = preferences.getBoolean("up_to_execute", settings.upToExecute);
    settings.touchExplore = preferences.getBoolean("touch_explor", settings.touchExplore);
    settings.gestureVibration = preferences.getBoolean("android_gesture_vibration", settings.gestureVibration);
    settings.audioFocus = preferences.getBoolean("audio_focus", settings.audioFocus);
    settings.autoEnable = preferences.getBoolean("auto_enable", settings.autoEnable);
    settings.adaptionVersion = preferences.getInt("adaption_version", settings.adaptionVersion);
    settings.incallGesture = Integer.parseInt(preferences.getString("incall_gesture", "0"));
    // This key falls back to a literal true rather than the field's false, so an absent key
    // enables the setting.
    settings.incallCustomQqWechat = preferences.getBoolean("incall_custom_qq_weichat", true);
    settings.alertCallDialog = preferences.getBoolean("is_alert_call_dialog", false);
    settings.openQqAssistance = preferences.getBoolean("open_qq_assistence", false);
    settings.autoScrollList = preferences.getBoolean("auto_scroll_list", settings.autoScrollList);
    settings.soundVolume = Float.parseFloat(preferences.getString("android_sound_volume", settings.soundVolume + ""));
    settings.gestureLeftRight = Integer.parseInt(preferences.getString("left_and_right", settings.gestureLeftRight + ""));
    settings.gestureRightLeft = Integer.parseInt(preferences.getString("right_and_left", settings.gestureRightLeft + ""));
    settings.gestureUpLeft = Integer.parseInt(preferences.getString("up_and_left", settings.gestureUpLeft + ""));
    // On a flagged device only the fallbacks change, to 26 and 27; a value the user has stored for
    // either key still wins.
    int upRightDefault = settings.gestureUpRight;
    int downRightDefault = settings.gestureDownRight;
    if (DeviceFlags.isSpecialDevice(context))
    {
      upRightDefault = 26;
      downRightDefault = 27;
    }
    settings.gestureUpRight = Integer.parseInt(preferences.getString("up_and_right", upRightDefault + ""));
    settings.gestureDownLeft = Integer.parseInt(preferences.getString("down_and_left", settings.gestureDownLeft + ""));
    settings.gestureDownRight = Integer.parseInt(preferences.getString("down_and_right", downRightDefault + ""));
    settings.gestureLeftUp = Integer.parseInt(preferences.getString("left_and_up", settings.gestureLeftUp + ""));
    settings.gestureLeftDown = Integer.parseInt(preferences.getString("left_and_down", settings.gestureLeftDown + ""));
    settings.gestureRightUp = Integer.parseInt(preferences.getString("right_and_up", settings.gestureRightUp + ""));
    settings.gestureRightDown = Integer.parseInt(preferences.getString("right_and_down", settings.gestureRightDown + ""));
    settings.useRoot = preferences.getBoolean("use_root", settings.useRoot);
    settings.noviceRemind = preferences.getBoolean("novice_remind", settings.noviceRemind);
    // These three keys use literal fallbacks ("1", "-1", "1") equal to the field initialisers
    // rather than reading the fields.
    settings.speakIncallNumber = Integer.parseInt(preferences.getString("speake_incall_number", "1"));
    settings.inCallNotice = preferences.getBoolean("in_call_notice", settings.inCallNotice);
    settings.enhanceWebAccessibility = preferences.getBoolean("enhance_web_accessibility", settings.enhanceWebAccessibility);
    settings.ttsAccessibility = preferences.getBoolean("tts_accessibility", settings.ttsAccessibility);
    settings.useSysTts = preferences.getBoolean("use_sys_tts", settings.useSysTts);
    settings.useAccessibilityStream = preferences.getBoolean("use_accessibility_stream", settings.useAccessibilityStream);
    settings.speedRatio = Float.parseFloat(preferences.getString("speed_ratio", settings.speedRatio + ""));
    settings.screenLockTip = preferences.getBoolean("screen_lock_tip", settings.screenLockTip);
    settings.screenUnlockTip = preferences.getBoolean("screen_unlock_tip", settings.screenUnlockTip);
    settings.speakVolumeChange = preferences.getBoolean("speak_volume_change", settings.speakVolumeChange);
    settings.proximityToStop = preferences.getBoolean("proximity_to_stop", settings.proximityToStop);
    settings.shakeToRead = Integer.parseInt(preferences.getString("shake_to_read", "-1"));
    settings.gestureMenuStyle = Integer.parseInt(preferences.getString("gesture_menu_style", "1"));
    settings.speakEmoji = preferences.getBoolean("speak_emoji", settings.speakEmoji);
    settings.speakCallNumber = preferences.getBoolean("speak_call_number", settings.speakCallNumber);
    return settings;
  }

  /**
   * Returns null when the preferences cannot be obtained, and an empty string when the key is
   * absent.
   */
  public static String getString(Context context, String key)
  {
    SharedPreferences preferences = getSharedPreferences(context);
    if (preferences == null)
      return null;
    return preferences.getString(key, "");
  }

  /**
   * commit writes synchronously and returns whether the write succeeded; unlike the getters, there
   * is no null check on the preferences here.
   */
  public static boolean putBoolean(Context context, String key, boolean value)
  {
    SharedPreferences.Editor editor = getSharedPreferences(context).edit();
    editor.putBoolean(key, value);
    return editor.commit();
  }

  public static boolean putString(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = getSharedPreferences(context).edit();
    editor.putString(key, value);
    return editor.commit();
  }
}
