/*
 * Shows the shortcut gesture settings from an XML resource, backed by the same device-protected
 * "boyhood_setting" file as the main settings screen. When FeatureDetector reports a global
 * service-center action, every list in the gesture category gets one extra choice appended to its
 * entries and values. A listener registered in onResume and removed in onPause reports changes to
 * ReportManager while the screen-reader service is absent or inactive.
 */
package com.wellelor.screenreader.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.wellelor.lib.activity.BasePreferenceActivity;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.accessibility.ReportManager;

import app.screenreader.FeatureDetector;
import app.screenreader.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutGestureSettingsActivity extends BasePreferenceActivity {


    /**
     * Set in onCreate; the resume and pause hooks skip listener work while it is null.
     */
    private SharedPreferences preferences;
    /**
     * Reports each change only while the service has no instance or is not active; changes made
     * while the screen is paused are not seen here.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (ScreenReaderService.getInstance() == null || !ScreenReaderService.getInstance().isServiceActive()) {
                ReportManager.getInstance(ShortcutGestureSettingsActivity.this).reportFromPreference(ShortcutGestureSettingsActivity.this,preferences,key);
            }
        }
    };


    /**
     * Appends the service-center choice, with value "31", to both the entry and value arrays so
     * they stay index-aligned. It then assigns the enlarged arrays to each list directly under
     * "gesture_category". Without the feature, or without a screen, the lists keep the choices
     * from the XML.
     */
    @SuppressWarnings("deprecation")
    private void setupGestureEntries() {
        if (!FeatureDetector.hasGlobalServiceCenterAction()) {
            return;
        }
        final PreferenceScreen prefscr = getPreferenceScreen();
        if (prefscr == null) {
            return;
        }

        String[] entries = getResources().getStringArray(R.array.shortcut_gesture_fuction_list);
        String[] values = getResources().getStringArray(R.array.shortcut_gesture_fuction_value);

        List<String> entriesList = new ArrayList<>();
        Collections.addAll(entriesList, entries);
        List<String> valuesList = new ArrayList<>();
        Collections.addAll(valuesList, values);

        entriesList.add(getString(R.string.shortcut_service_center));
        valuesList.add(String.valueOf(31));

        entries = entriesList.toArray(new String[entriesList.size()]);
        values = valuesList.toArray(new String[valuesList.size()]);

        PreferenceCategory catgesture = (PreferenceCategory) prefscr.findPreference("gesture_category");
        if (catgesture != null) {
            for (int i = 0; i < catgesture.getPreferenceCount(); ++i) {
                Preference pref = catgesture.getPreference(i);
                if (pref != null && pref instanceof ListPreference) {
                    ListPreference list_pref = (ListPreference) pref;
                    list_pref.setEntries(entries);
                    list_pref.setEntryValues(values);
                }
            }
        }


    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle bundle) {
        ThemeUtils.applyTheme(this, true);
        super.onCreate(bundle);
        // The storage settings must precede getSharedPreferences and inflation so the lists read
        // and write the same file as the main settings screen.
        getPreferenceManager().setStorageDeviceProtected();
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName("boyhood_setting");
        preferences =  getPreferenceManager().getSharedPreferences();

        addPreferencesFromResource(R.xml.shortcut_gesture_setting);
        // Called after inflation because it edits preferences of the loaded screen.
        setupGestureEntries();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.setting_item_shortcut_gesture);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause.
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }
}
