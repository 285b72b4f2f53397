/*
 * Shows the tutorial's category menu as preferences and points each known entry at its activity.
 * The basic entry opens the step-by-step tutorial and the gesture entry opens the gesture list. An
 * entry missing from the XML is skipped. Like the base tutorial activity, opening this screen
 * clears the first-time-user flag.
 */
package com.wellelor.screenreader.tutorial;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.wellelor.lib.activity.BasePreferenceActivity;
import com.wellelor.screenreader_huawei.R;

import app.screenreader.ThemeUtils;

import tts.DefaultPrefsProvider;

public class AccessibilityTutorialCategoryActivity extends BasePreferenceActivity {
    private void bindCategoryIntents() {
        final Preference basicPage =
                findPreference(getString(R.string.pref_tutorial_category_basic));
        // findPreference returns null for a key that is not in the inflated XML, so such an entry
        // keeps no intent.
        if (basicPage != null) {
            basicPage.setIntent(new Intent(this, AccessibilityTutorialActivity.class));
        }

        final Preference gestureList =
                findPreference(getString(R.string.pref_tutorial_category_gesture));
        if (gestureList != null) {
            gestureList.setIntent(new Intent(this, AccessibilityTutorialGestureListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, true);

        super.onCreate(savedInstanceState);

        // The preferences must be inflated before bindCategoryIntents can find them by key.
        addPreferencesFromResource(R.xml.tutorial_cagegory_setting);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.accessibility_tutorial_title);

        bindCategoryIntents();
        SharedPreferences prefs = DefaultPrefsProvider.getPreferences(getApplicationContext());
        if (prefs.getBoolean("first_time_user", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_time_user", false);
            editor.apply();
        }
    }
}
