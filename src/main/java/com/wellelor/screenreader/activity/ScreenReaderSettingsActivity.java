/*
 * Builds the main screen-reader settings screen from an XML resource, backed by the private
 * "boyhood_setting" preferences file in device-protected storage. onCreate first migrates watch
 * gesture defaults. It then inflates the screen, attaches sub-screen intents and removes rows the
 * device cannot use. Last, it fills the volume list labels and asks for phone-state permission.
 * onResume copies stored booleans into the switches and registers a listener that mirrors two keys
 * into SharedSettings and reports changes while the service is inactive; onPause unregisters it.
 * onActivityResult handles the floating-window and system-setting request codes.
 */
package com.wellelor.screenreader.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellelor.lib.activity.BasePreferenceActivity;
import com.wellelor.screenreader.labeling.LabelManagerSummaryActivity;
import com.wellelor.screenreader.tutorial.AccessibilityTutorialCategoryActivity;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import permission.PermissionCallback;
import permission.PermissionManager;

import app.accessibility.ReportManager;

import tts.DeviceFlags;
import tts.FocusStateChecker;

import v1.SharedSettings;

import app.screenreader.EmojiSupport;
import app.screenreader.SpeakPasswordSetting;
import app.screenreader.ThemeUtils;

import java.text.NumberFormat;

public class ScreenReaderSettingsActivity extends BasePreferenceActivity {
    /**
     * Preference keys shared with other code; they are public and static but not final, so any
     * class can read or reassign them.
     */
    public static String rotorSettingKey = "rotor_setting";

    public static String gestureMenuStyleKey = "gesture_menu_style";
    public static String zenleRiaSettingKey = "express_menu_setting";
    public static String shortcutGestureKey = "shortcut_gesture";
    public static String shortcutKeyCustomKey = "shortcut_key_custom";

    public static String phoneRelatedCategoryKey = "category_phone_related";
    public static String startTutorialKey = "start_tutorial";

    /**
     * Handle to the "boyhood_setting" file, set in onCreate; onResume and onPause skip all
     * listener and sync work while it is null.
     */
    private SharedPreferences preferences;
    /**
     * Active only between onResume and onPause. Besides the two SharedSettings mirrors, it keeps
     * the on-screen switch for the changed key in step with storage and hands the change to
     * ReportManager.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // The switch is stored as a boolean, but SharedSettings takes an int: checked becomes 1,
            // unchecked 0.
            if (key != null && key.equals("call_sensor")) {
                int sensorMode = preferences.getBoolean("call_sensor", false) ? 1 : 0;
                SharedSettings.setInt(getApplicationContext(),
                        SharedSettings.KEY_CALL_SENSOR, sensorMode);
            } else if (TextUtils.equals(key, "speak_notification_state")) {
                // The list stores its value as a string. A value that does not parse as an int is
                // not forwarded to SharedSettings at all.
                try {
                    int newMod = Integer.parseInt(preferences.getString("speak_notification_state", "1"));
                    SharedSettings.setInt(getApplicationContext(), SharedSettings.KEY_SPEAK_NOTIFICATION_STATE, newMod);
                } catch (Exception ignored) {
                }
            }

            // When a boolean is written to storage by code other than the switch itself, this
            // pushes it onto the widget; the equality check skips a redundant setChecked.
            Preference preference = findPreference(key);
            if (preference != null && preference instanceof SwitchPreference) {
                SwitchPreference pref = (SwitchPreference) preference;
                boolean checked = preferences.getBoolean(key, false);
                if (checked != pref.isChecked()) {
                    pref.setChecked(checked);
                }
            }

            // Changes are reported only while the screen-reader service has no instance or is not
            // active.
            if (ScreenReaderService.getInstance() == null || !ScreenReaderService.getInstance().isServiceActive()) {
                ReportManager.getInstance(ScreenReaderSettingsActivity.this).reportFromPreference(ScreenReaderSettingsActivity.this,preferences,key);
            }
        }
    };


    /**
     * Formats the label of every entry after the first with a falling percentage of (count - i) /
     * count; entry 0 keeps its raw text. With five strings, i=1 gives 4/5 = 80%, then 60%, 40% and
     * 20%. Entry values are untouched, and a missing or non-list preference is ignored.
     */
    private void formatVolumeEntries(String key) {
        Preference pref = findPreference(key);
        if (pref == null || !(pref instanceof ListPreference)) {
            return;
        }
        ListPreference volumePref = (ListPreference) pref;
        String volumeNameFormats[] = getResources().getStringArray(R.array.gesture_sound_volume_name);
        int resCount = volumeNameFormats.length;
        for (int i = 1; i < resCount; ++i) {
            volumeNameFormats[i] = String.format(volumeNameFormats[i],
                    NumberFormat.getPercentInstance().format(((float) (resCount - i)) / (float) resCount));
        }
        volumePref.setEntries(volumeNameFormats);
    }

    /**
     * Attaches launch intents to the sub-screen rows and removes rows that do not apply to this
     * device. Each lookup is null-checked, so a key missing from the layout, or already removed
     * with its category in onCreate, is skipped.
     */
    private void setupPreferences() {
        Preference menuItemPref = findPreference(zenleRiaSettingKey);
        if (menuItemPref != null) {
            menuItemPref.setIntent(new Intent(this, ZenleRiaSettingActivity.class));
        }

        menuItemPref = findPreference(shortcutGestureKey);
        if (menuItemPref != null) {
            menuItemPref.setIntent(new Intent(this, ShortcutGestureSettingsActivity.class));
        }

        menuItemPref = findPreference(shortcutKeyCustomKey);
        if (menuItemPref != null) {
            menuItemPref.setIntent(new Intent(this, ShortcutKeyActivity.class));
        }

        // The emoji switch is dropped when EmojiSupport reports no support; the category null
        // check covers layouts without that group.
        PreferenceGroup category = (PreferenceGroup) findPreference("category_screenreader_function");
        if (!EmojiSupport.isSupported()) {
            Preference emojiSwitch = findPreference("speak_emoji");
            if (category != null && emojiSwitch != null) {
                category.removePreference(emojiSwitch);
            }
        }


        menuItemPref = findPreference("incall_gesture");
        if (menuItemPref != null) {
            menuItemPref.setIntent(new Intent(this, InCallGestureSettingActivity.class));
        }

        // The call sensor switch stays only when the in-call UI declares call-control support.
        if (!isCallControlSupported()) {
            PreferenceCategory phoneRelatedCategory = (PreferenceCategory) findPreference(phoneRelatedCategoryKey);
            Preference callSensorSwitch = findPreference("call_sensor");
            if (phoneRelatedCategory != null && callSensorSwitch != null) {
                phoneRelatedCategory.removePreference(callSensorSwitch);
            }
        }

        menuItemPref = findPreference(startTutorialKey);
        if (menuItemPref != null) {
            Intent startTutorialIntent = new Intent();
            startTutorialIntent.setClass(ScreenReaderSettingsActivity.this,
                    AccessibilityTutorialCategoryActivity.class);
            menuItemPref.setIntent(startTutorialIntent);
        }

        menuItemPref = findPreference("label_management");
        if (menuItemPref != null) {
            Intent intent_labels = new Intent();
            intent_labels.setClass(ScreenReaderSettingsActivity.this,
                    LabelManagerSummaryActivity.class);
            menuItemPref.setIntent(intent_labels);
        }

        // The TTS row uses an action intent rather than an explicit class, so it opens whichever
        // settings activity handles that action.
        menuItemPref = findPreference("sys_tts_setting");
        if (menuItemPref != null) {
            Intent ttsIntent = new Intent();
            // Watches use their own TTS settings action; other devices open the platform's
            // text-to-speech settings screen.
            if (DeviceFlags.isWatch(this)) {
                ttsIntent.setAction("com.huawei.watch.settings.TTS_SETTINGS");
            } else {
                ttsIntent.setAction("com.android.settings.TTS_SETTINGS");
            }
            menuItemPref.setIntent(ttsIntent);
        }

        menuItemPref = findPreference("keyboard_shortcut");
        if (menuItemPref != null) {
            Intent keyboardIntent = new Intent();
            keyboardIntent.setClass(ScreenReaderSettingsActivity.this,
                    KeyboardShortcutPreferencesActivity.class);
            menuItemPref.setIntent(keyboardIntent);
        }

        menuItemPref = findPreference("about");
        if (menuItemPref != null) {
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(ScreenReaderSettingsActivity.this,
                    AboutActivity.class);
            menuItemPref.setIntent(aboutIntent);
        }


        // On watches the self-refresh, auto-scroll, gesture menu style and rotor rows are removed;
        // elsewhere the rotor row is kept and opens RotorActivity.
        if (DeviceFlags.isWatch(this)) {
            PreferenceGroup speakCategory = (PreferenceGroup)findPreference("category_screenreader_speak");
            if (speakCategory != null) {
                Preference selfRefreshSwitch = findPreference("self_refresh_focus");
                if (selfRefreshSwitch != null) {
                    speakCategory.removePreference(selfRefreshSwitch);
                }

                Preference autoScrollList = findPreference("auto_scroll_list");
                if (autoScrollList != null) {
                    speakCategory.removePreference(autoScrollList);
                }
            }

            PreferenceGroup menuCategory = (PreferenceGroup)findPreference("category_menu");
            if (menuCategory != null) {
                Preference selfRefreshSwitch = findPreference(gestureMenuStyleKey);
                if (selfRefreshSwitch != null) {
                    menuCategory.removePreference(selfRefreshSwitch);
                }

                Preference rotorPreference = findPreference(rotorSettingKey);
                if (rotorPreference != null) {
                    menuCategory.removePreference(rotorPreference);
                }
            }
        } else {
            Preference rotorPreference = findPreference(rotorSettingKey);
            if (rotorPreference != null) {
                rotorPreference.setIntent(new Intent(this, RotorActivity.class));
            }
        }
    }

    /**
     * Reads the integer meta-data flag "screenreader_call_control_issupport" from the
     * com.android.incallui package. Only a value of exactly 1 returns true. A missing package
     * throws NameNotFoundException, which is caught, so it yields false, as do absent meta-data
     * and an absent key (getInt gives 0).
     */
    private boolean isCallControlSupported() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.android.incallui", PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle.getInt("screenreader_call_control_issupport") == 1) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * True when TelephonyManager reports PHONE_TYPE_NONE, meaning no voice radio; onCreate then
     * drops the whole phone-related category.
     */
    private boolean isNoPhoneType() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tm.getPhoneType();
        return phoneType == TelephonyManager.PHONE_TYPE_NONE;
    }

    @TargetApi(23)
    private void checkPhoneStatePermission() {
        // Requests nothing unless the screen-reader service exists and is active, since both
        // callbacks only serve to start its in-call manager.
        if (ScreenReaderService.getInstance() == null || !ScreenReaderService.getInstance().isServiceActive()) {
            return;
        }
        PermissionManager.getInstance().requestPermissions(this, new PermissionCallback() {
            @Override
            public void onDenied(String permission) {
                // A denial can still leave READ_PHONE_STATE granted, so the in-call manager is
                // started whenever that one permission is present.
                if (ScreenReaderService.getInstance() != null && ScreenReaderService.getInstance().isServiceActive()) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        ScreenReaderService.getInstance().initInCallManager();
                    }
                }

            }

            @Override
            public void onGranted() {
                if (ScreenReaderService.getInstance() != null && ScreenReaderService.getInstance().isServiceActive()) {
                    ScreenReaderService.getInstance().initInCallManager();
                }
            }
        });
    }

    /**
     * For watches only, rewrites two gesture bindings: an empty "up_and_right" or one equal to 4
     * becomes 26, and an empty "down_and_right" or one equal to 2 becomes 27. Any other stored
     * value is left alone. commit writes synchronously, so the new strings are in the file before
     * onCreate inflates the lists.
     */
    public static void migrateGestureDefaults(Context context, SharedPreferences preferences) {
        if (DeviceFlags.isWatch(context)) {
            String up_and_right = preferences.getString("up_and_right", "");
            if (TextUtils.isEmpty(up_and_right) || Integer.parseInt(up_and_right) == 4) {
                preferences.edit().putString("up_and_right", String.valueOf(26)).commit();
            }

            String down_and_right = preferences.getString("down_and_right", "");
            if (TextUtils.isEmpty(down_and_right) || Integer.parseInt(down_and_right) == 2) {
                preferences.edit().putString("down_and_right", String.valueOf(27)).commit();
            }
        }
    }

    /**
     * Request codes that onActivityResult matches to choose the floating-window or the
     * system-setting branch.
     */
    public static int floatingWindowRequestCode = 1234;
    public static int systemSettingRequestCode = 1235;

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For either code, a nonzero resultCode shows the matching denial toast and zero goes on
        // to checkPhoneStatePermission; other request codes are ignored.
        if (requestCode == floatingWindowRequestCode) {
            if (resultCode != 0) {
                Toast.makeText(this, getString(R.string.floating_window_access_is_denied), Toast.LENGTH_SHORT).show();
            } else {
                checkPhoneStatePermission();
            }
        } else if (requestCode == systemSettingRequestCode) {
            if (resultCode != 0) {
                Toast.makeText(this, getString(R.string.change_system_setting_is_denied), Toast.LENGTH_SHORT).show();
            } else {
                checkPhoneStatePermission();
            }
        }
    }

    /**
     * Shows the speak-password switch with the value from SpeakPasswordSetting when
     * FocusStateChecker reports the feature available, otherwise removes it from the speak
     * category.
     */
    private void setupSpeakPassword() {
        SwitchPreference speakPasswordSwitch = (SwitchPreference) findPreference("speak_password");
        if (FocusStateChecker.isSpeakPasswordAvailable()) {
            speakPasswordSwitch.setChecked(SpeakPasswordSetting.isSpeakPasswordsEnabled(this));
        } else {
            PreferenceGroup speakPreferenceCategory = (PreferenceGroup) findPreference("category_screenreader_speak");
            speakPreferenceCategory.removePreference(speakPasswordSwitch);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so the window is built with it.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(bundle);
        // Storage location, mode and file name are set before getSharedPreferences and
        // addPreferencesFromResource, so both the field and the inflated widgets use
        // "boyhood_setting" in device-protected storage.
        getPreferenceManager().setStorageDeviceProtected();
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName("boyhood_setting");
        preferences = getPreferenceManager().getSharedPreferences();


        // Runs before the XML is inflated so the gesture lists bind to the migrated values.
        migrateGestureDefaults(this, preferences);

        addPreferencesFromResource(R.xml.screenreader_settings);
        setTitle(R.string.rotor_screen_reader_settings);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Without a phone radio the entire phone category goes; later lookups of its children
        // return null and are skipped.
        if (isNoPhoneType()) {
            PreferenceCategory phoneRelatedCategory = (PreferenceCategory) findPreference(phoneRelatedCategoryKey);
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(phoneRelatedCategory);
        }

        setupPreferences();
        setupSpeakPassword();
        formatVolumeEntries("android_sound_volume");
        formatVolumeEntries("incall_volume");

        // Last step of setup; it does nothing unless the service is active.
        checkPhoneStatePermission();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so edits are not handled while the screen is
        // in the background.
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to PermissionManager, which drives the callbacks passed in
        // checkPhoneStatePermission.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preferences != null) {
            // Only switches that are direct children of a top-level category are synced; switches
            // at the root or nested deeper are left as inflated. A missing key reads as false.
            int count = getPreferenceScreen().getPreferenceCount();
            for (int i = 0; i < count; i++) {
                Preference preference = getPreferenceScreen().getPreference(i);
                if (preference != null && preference instanceof PreferenceCategory) {
                    PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                    for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                        Preference pref = preferenceCategory.getPreference(j);
                        if (pref != null && pref instanceof SwitchPreference) {
                            SwitchPreference switchPref = ((SwitchPreference) pref);
                            boolean checked = preferences.getBoolean(pref.getKey(), false);
                            if (checked != switchPref.isChecked()) {
                                switchPref.setChecked(checked);
                            }
                        }
                    }
                }
            }
            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            try{
                // A stored "clone_timestamp" other than -1 makes the screen rebuild once. The
                // marker is reset to -1 before recreate, otherwise the next onResume would see it
                // again and recreate endlessly. A value stored under another type throws on
                // getLong and is ignored.
                if(preferences.getLong("clone_timestamp",-1)!=-1){
                    preferences.edit().putLong("clone_timestamp", -1).apply();
                    recreate();
                }
            }catch (Exception ignored){}
        }
    }
}
