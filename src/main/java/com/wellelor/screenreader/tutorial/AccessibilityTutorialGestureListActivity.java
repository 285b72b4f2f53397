/*
 * Lists the eight gesture exercises as preferences, each titled with its number and gesture and
 * summarised with the action that gesture triggers. Tapping an item opens the gesture tutorial
 * directly on the matching page. The items and their order mirror the pages built by the gesture
 * tutorial activity, so adding or reordering a gesture means changing both lists together.
 */
package com.wellelor.screenreader.tutorial;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.wellelor.lib.activity.BasePreferenceActivity;
import com.wellelor.screenreader_huawei.R;

import app.screenreader.ThemeUtils;

public class AccessibilityTutorialGestureListActivity extends BasePreferenceActivity {
    /**
     * gestureName and gestureAction are string resource IDs, and index is the 1-based position
     * shown to the user.
     */
    private void bindGestureItem(Preference gestureItem, int index, int gestureName,
                                 int gestureAction) {

        // A key not present in the inflated XML yields null, and that item is left as the XML
        // defines it.
        if (gestureItem == null) {
            return;
        }

        String title = getString(gestureName);
        String summary = getString(gestureAction);

        // The title format receives the index and the gesture name together. For example, item 3
        // is built from 3 and the left-and-up title.
        gestureItem.setTitle(
                getString(R.string.accessibility_tutorial_gesture_title, Integer.valueOf(index),
                        title));
        gestureItem.setSummary(summary);

        final Intent intent = new Intent(this, AccessibilityTutorialGestureActivity.class);
        // Pages count from 0 while the list counts from 1, so item 3 opens the tutorial on child
        // 2, the left-and-up page.
        intent.putExtra("active_module", index - 1);
        gestureItem.setIntent(intent);
    }

    /**
     * Each call pairs a preference key with the gesture and action strings used for the same page
     * in the tutorial.
     */
    private void addGestureItems() {
        final Preference gesture1 = findPreference(
                getString(R.string.pref_tutorial_gesture_right_and_down));

        bindGestureItem(gesture1, 1, R.string.title_pref_shortcut_right_and_down, R.string
                .shortcut_express_menu);

        final Preference gesture2 =
                findPreference(getString(R.string.pref_tutorial_gesture_up_and_right));

        bindGestureItem(gesture2, 2, R.string.title_pref_shortcut_up_and_right, R.string
                .shortcut_notifications);

        final Preference gesture3 =
                findPreference(getString(R.string.pref_tutorial_gesture_left_and_up));

        bindGestureItem(gesture3, 3, R.string.title_pref_shortcut_left_and_up, R.string
                .editor_menu_title);

        final Preference gesture4 =
                findPreference(getString(R.string.pref_tutorial_gesture_down_and_left));

        bindGestureItem(gesture4, 4, R.string.title_pref_shortcut_down_and_left, R.string
                .keycombo_menu_global_back);

        final Preference gesture5 =
                findPreference(getString(R.string.pref_tutorial_gesture_down_and_right));

        bindGestureItem(gesture5, 5, R.string.title_pref_shortcut_down_and_right, R.string
                .keycombo_menu_global_recent);

        final Preference gesture6 =
                findPreference(getString(R.string.pref_tutorial_gesture_up_and_left));
        bindGestureItem(gesture6, 6, R.string.title_pref_shortcut_up_and_left, R.string
                .keycombo_menu_global_home);

        final Preference gesture7 =
                findPreference(getString(R.string.pref_tutorial_gesture_left_and_down));

        bindGestureItem(gesture7, 7, R.string.title_pref_shortcut_left_and_down, R.string
                .rotor_add_label);

        final Preference gesture8 =
                findPreference(getString(R.string.pref_tutorial_gesture_right_and_up));

        bindGestureItem(gesture8, 8, R.string.title_pref_shortcut_right_and_up, R.string
                .shortcut_key_function_long_click);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);

        // Must come before addGestureItems, which looks up the inflated preferences by key.
        addPreferencesFromResource(R.xml.tutorial_gesture_list);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.tutorial_category_title_gesture);
        addGestureItems();
    }
}
