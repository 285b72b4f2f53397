/*
 * Hosts a preference screen for editing the keyboard shortcut combos of the active keymap. The
 * activity gets a HotkeyManager, from the running ScreenReaderService or built with
 * HotkeyManager.create, and puts a KeymapPreferenceFragment for its preset into
 * android.R.id.content. The fragment inflates the XML for that keymap, then removes or disables
 * shortcuts that the store has no binding for. One change listener handles every edit: combo edits
 * update the preference, a keymap switch replaces both the fragment and the store, and a
 * trigger-modifier change waits for a confirm dialog. Confirming a reset or a trigger change puts
 * every binding that differs from its default back to the default.
 */
package com.wellelor.screenreader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.screenreader.activity.view.KeyboardShortcutDialogPreference;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.HashSet;
import java.util.Set;

import tts.SdkCheck;
import tts.DefaultPrefsProvider;
import tts.FocusStateChecker;

import app.hotkeys.BindingStore;
import app.hotkeys.ClassicKeymap;
import app.hotkeys.HotkeyManager;

import app.screenreader.ThemeUtils;

public class KeyboardShortcutPreferencesActivity extends BaseActivity {
    /**
     * Sends a TYPE_ANNOUNCEMENT event that carries the text as its content description. When
     * accessibility is off it returns early, so nothing is sent.
     */
    public static void announceForAccessibility(final String announcement, final Context context) {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setContentDescription(announcement);
        // Sends the event directly through the accessibility manager.
        accessibilityManager.sendAccessibilityEvent(event);
    }

    /**
     * Use to focus the negative button of {@link AlertDialog}'s.
     */
    private static void focusNegativeButton(AlertDialog dialog) {
        // Makes Cancel focusable even in touch mode and gives it focus, so focus starts on the
        // choice that changes nothing. Callers pass dialogs already returned by show().
        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setFocusableInTouchMode(true);
        negativeButton.requestFocus();
    }

    public static class KeymapPreferenceFragment extends PreferenceFragment {

        /**
         * The preference names (in string resources) of the shortcuts filtered
         * on limited devices.
         */
        private static final int globalShortcutNames[] = {
                R.string.keycombo_shortcut_global_suspend,
                R.string.keycombo_shortcut_global_home,
                R.string.keycombo_shortcut_global_recents,
                R.string.keycombo_shortcut_global_notifications,
                R.string.keycombo_shortcut_navigate_next_window,
                R.string.keycombo_shortcut_navigate_previous_window
        };

        /**
         * The preference names (in string resources) of the shortcuts filtered
         * on other devices.
         */
        private static final int manageShortcutNames[] = {R.string.keycombo_shortcut_open_manage_keyboard_shortcuts, R.string.keycombo_shortcut_open_baoyireading_settings};

        /**
         * Entry value of the keymap this fragment was built for, read from the bundle_keymap
         * argument. A new selection is compared against it so that picking the same keymap again
         * is ignored.
         */
        private String currentKeymap;

        /**
         * Trigger value the user picked but has not yet confirmed. triggerModifierChanged sets it,
         * the OK listener applies it, and both dialog buttons clear it.
         */
        private String pendingTriggerValue;

        /**
         * The entry value travels in the arguments bundle so it survives fragment recreation;
         * onCreate reads it back under the same key.
         */
        public static KeymapPreferenceFragment newInstance(final String keymapEntryValue) {
            final KeymapPreferenceFragment fragment = new KeymapPreferenceFragment();
            final Bundle args = new Bundle();
            args.putString("bundle_keymap", keymapEntryValue);
            fragment.setArguments(args);
            return fragment;
        }

        private HotkeyManager getKeymapManager() {
            final ScreenReaderService service = ScreenReaderService.getInstance();

            // Uses the running service's manager when there is one; otherwise a manager is built
            // for the activity through HotkeyManager.create.
            return (service == null) ? HotkeyManager.create(getActivity()) : service.getHotkeyManager();
        }

        /**
         * Maps an entry value to the keymap name used in announcements. An unknown value yields
         * null, which the %s formatting at the caller prints as "null".
         */
        private String getKeymapDisplayName(final String entryValue) {
            if (entryValue.equals(getString(R.string.classic_keymap_entry_value))) {
                return getString(R.string.value_classic_keymap);
            } else if (entryValue.equals(getString(R.string.default_keymap_entry_value))) {
                return getString(R.string.value_default_keymap);
            } else {
                return null;
            }
        }

        /**
         * Any unknown entry value falls back to the classic XML, the same layout the classic entry
         * uses.
         */
        private int getKeymapXmlResId(final String entryValue) {
            if (entryValue.equals(getString(R.string.classic_keymap_entry_value))) {
                return R.xml.keyboard_shortcut_preferences;
            } else if (entryValue.equals(getString(R.string.default_keymap_entry_value))) {
                return R.xml.default_keyboard_shortcut_preferences;
            } else {
                return R.xml.keyboard_shortcut_preferences;
            }
        }

        /**
         * 当前键位中不存在的快捷键：在过滤集合中则移除，否则禁用；并为相关选项设置监听
         */
        private void filterPreferences(final PreferenceGroup parent, final Set<String> filter) {
            // Walks the preference tree recursively; a null group ends that branch.
            if (parent == null) {
                return;
            }

            final BindingStore store = getKeymapManager().getStore();
            // The store description also serves as the preference key of the trigger-modifier
            // list. That key is matched here and in the change listener.
            final String keymapKey = store.getDescription();

            for (int x = 0; x < parent.getPreferenceCount(); ++x) {
                final Preference preference = parent.getPreference(x);
                final String preferenceKey = preference.getKey();

                // A shortcut preference whose key has no binding in the current store is removed
                // if the filter lists it, and otherwise stays visible but disabled.
                if ((preferenceKey != null) && preference instanceof KeyboardShortcutDialogPreference && !store.getBindings().containsKey(preferenceKey)) {
                    if (filter.contains(preferenceKey)) {
                        parent.removePreference(preference);
                        // Removing a child shifts the later children down by one. Stepping x back
                        // revisits the same index, so no child is skipped. Example: removing child
                        // 2 of 5 makes the old child 3 the new child 2.
                        x--;
                    } else {
                        preference.setEnabled(false);
                    }
                } else if (!(preference instanceof KeyboardShortcutDialogPreference) && (preferenceKey == null || !preferenceKey.equals(getString(R.string.pref_select_keymap_key))) && (preferenceKey == null || !preferenceKey.equals(keymapKey))) {
                    if (preference instanceof PreferenceGroup) {
                        filterPreferences((PreferenceGroup) preference, filter);
                    }
                } else {
                    // Reached by bound shortcut preferences, the keymap selector and the trigger
                    // list; all of them share one change listener.
                    preference.setOnPreferenceChangeListener(preferenceChangeListener);
                }
            }
        }

        /**
         * Despite its name, this resets rather than saves. Each binding whose current combo
         * differs from its default is written back to the default, both in the store and in its
         * on-screen preference; bindings already at their default are skipped.
         */
        private void saveKeymapChanges() {
            final BindingStore store = getKeymapManager().getStore();

            for (final String preferenceKey : store.getBindings().keySet()) {
                final long defaultCombo = store.getDefaultBinding(preferenceKey);
                final long preferenceCombo = store.getBinding(preferenceKey);

                if (defaultCombo == preferenceCombo) {
                    continue;
                }

                // Update the persistent store.
                store.setBinding(preferenceKey, defaultCombo);

                // Update the on-screen preference.
                final KeyboardShortcutDialogPreference preference = (KeyboardShortcutDialogPreference) findPreference(preferenceKey);
                preference.setKeyCombo(defaultCombo);
                preference.notifyChanged();
            }
        }

        /**
         * Dispatches on the kind of preference: a Long value for a shortcut, a String for the
         * keymap selector, and a String for the trigger list.
         */
        private final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // Read again on each change, because a keymap switch replaces the store.
                final String keymapKey = getKeymapManager().getStore().getDescription();

                if (preference instanceof KeyboardShortcutDialogPreference && newValue instanceof Long) {
                    final KeyboardShortcutDialogPreference combo = (KeyboardShortcutDialogPreference) preference;

                    // Shows the new combo, then falls through to return true, so the change is
                    // accepted.
                    combo.setKeyCombo((Long) newValue);
                    combo.notifyChanged();
                } else if ((preference.getKey() != null) && preference.getKey().equals(getString(R.string.pref_select_keymap_key)) && (newValue instanceof String)) {
                    final String keymapEntryValue = (String) newValue;

                    // Picking the keymap that is already active is rejected, so no fragment or
                    // store swap happens.
                    if (currentKeymap.equals(keymapEntryValue)) {
                        return false;
                    }

                    final KeymapPreferenceFragment keymapFragment = KeymapPreferenceFragment.newInstance(keymapEntryValue);
                    // commit() runs asynchronously, so the setStore call below has already taken
                    // effect when the new fragment's onCreate reads the store and rebuilds its XML
                    // and filters.
                    getFragmentManager().beginTransaction().replace(android.R.id.content, keymapFragment).commit();

                    final HotkeyManager keyEventRouter = getKeymapManager();
                    final BindingStore keymapStore = keyEventRouter.createStore(keymapEntryValue);

                    keyEventRouter.setStore(keymapStore);

                    final String announcement = String.format(getString(R.string.keycombo_menu_announce_active_keymap), getKeymapDisplayName(keymapEntryValue));

                    announceForAccessibility(announcement, getActivity());
                } else if ((preference.getKey() != null) && preference.getKey().equals(keymapKey) && (newValue instanceof String)) {
                    // The trigger change goes through a confirm dialog, and its false result stops
                    // the list from storing the value now.
                    return triggerModifierChanged(preference, (String) newValue);
                } else {
                    // Any other preference change is accepted as it is.
                    return true;
                }

                return true;
            }
        };

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (SdkCheck.isAtLeastN()) {
                // From Android N on, these preferences are kept in device-protected storage.
                getPreferenceManager().setStorageDeviceProtected();
            }

            currentKeymap = getArguments().getString("bundle_keymap");
            addPreferencesFromResource(getKeymapXmlResId(currentKeymap));
            findPreference(getString(R.string.pref_reset_keymap_key)).setOnPreferenceClickListener(resetClickListener);

            final boolean limitedDevice = FocusStateChecker.getInstance(getActivity()).isLimitedDevice();

            // On limited devices with a classic store, the keymap selector is removed, so there is
            // no way to switch keymaps from this screen.
            if (limitedDevice && getKeymapManager().getStore() instanceof ClassicKeymap) {
                final PreferenceCategory prefCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_keymap_category_key));
                final ListPreference selectKeymap = (ListPreference) prefCategory.findPreference(getString(R.string.pref_select_keymap_key));
                prefCategory.removePreference(selectKeymap);
            }

            // Hide or disable shortcuts that are not available in the current keymap.
            final int[] preferenceNames;

            // On limited devices, unbound global shortcuts are hidden. On other devices, unbound
            // shortcuts for opening shortcut management and settings are hidden. Unbound shortcuts
            // outside the chosen set stay disabled.
            if (limitedDevice) {
                preferenceNames = globalShortcutNames;
            } else {
                preferenceNames = manageShortcutNames;
            }

            // Turns the resource ids into the key strings that filterPreferences compares against.
            final Set<String> filterSet = new HashSet<>();
            for (final int name : preferenceNames) {
                filterSet.add(getString(name));
            }

            filterPreferences(getPreferenceScreen(), filterSet);
        }

        // 触发键改变时，弹出确认对话框
        private boolean triggerModifierChanged(final Preference preference, final String newValue) {
            // Set before the equality check, so even a selection that changes nothing replaces any
            // earlier pending value.
            pendingTriggerValue = newValue;

            final ListPreference triggerModifier = (ListPreference) preference;

            // Choosing the trigger that is already active returns false without opening a dialog.
            if (triggerModifier.getValue().equals(pendingTriggerValue)) {
                return false;
            }

            // Finds the label shown for the new value, to use in the dialog message.
            final CharSequence humanReadableModifierName = triggerModifier.getEntries()[triggerModifier.findIndexOfValue(pendingTriggerValue)];

            final AlertDialog confirmTriggerDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.keycombo_menu_alert_title_trigger_modifier).setMessage(getString(R.string.keycombo_menu_alert_message_trigger_modifier, humanReadableModifierName)).setPositiveButton(android.R.string.ok, positiveConfirmListener).setNegativeButton(android.R.string.cancel, negativeConfirmListener).show();

            focusNegativeButton(confirmTriggerDialog);

            // Do not actually apply the change until the user confirms.
            return false;
        }

        // 按下reset按钮后,弹出确认对话框
        private final Preference.OnPreferenceClickListener resetClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Returns true to mark the click as handled; the reset itself waits for the
                // dialog's positive button.
                final AlertDialog confirmDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.keycombo_menu_reset_keymap)).setMessage(getString(R.string.message_in_reset_keymap_confirm_dialog)).setPositiveButton(R.string.reset_button_in_reset_keymap_confirm_dialog, resetConfirmListener).setNegativeButton(android.R.string.cancel, resetCancelListener).show();

                focusNegativeButton(confirmDialog);
                return true;
            }
        };

        // 确认修改触发键
        private final DialogInterface.OnClickListener positiveConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Puts changed combos back to their defaults before the new trigger is applied.
                saveKeymapChanges();

                // 保存新的触发键并重新加载键位
                final BindingStore store = getKeymapManager().getStore();
                final String preferenceKey = store.getDescription();
                final ListPreference trigger = (ListPreference) findPreference(preferenceKey);
                //设置触发键并保存
                trigger.setValue(pendingTriggerValue);
                // The store reloads after setValue has stored the new trigger, and the combo
                // preferences are refreshed from it afterwards.
                store.load();
                // Update the on-screen combo preferences.
                for (final String prefKey : getKeymapManager().getStore().getBindings().keySet()) {
                    final KeyboardShortcutDialogPreference preference = (KeyboardShortcutDialogPreference) findPreference(prefKey);

                    // Bindings whose preference filterPreferences removed have no on-screen entry
                    // and are skipped.
                    if (preference != null) {
                        preference.refreshKeyCombo();
                    }
                }

                final CharSequence humanReadableModifierName = trigger.getEntries()[trigger.findIndexOfValue(pendingTriggerValue)];

                announceForAccessibility(getString(R.string.keycombo_menu_announce_new_trigger_modifier, humanReadableModifierName), getActivity());

                // Cleared so that a later dialog does not start with an old value.
                pendingTriggerValue = null;
            }
        };

        private final DialogInterface.OnClickListener negativeConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Cancel drops the pending value. The list keeps its old setting, because the
                // change listener returned false.
                pendingTriggerValue = null;
            }
        };

        // 确认重置
        private final DialogInterface.OnClickListener resetConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // 将所有相关快捷键重置为默认值
                saveKeymapChanges();
                dialog.dismiss();
                announceForAccessibility(getString(R.string.keycombo_menu_announce_reset_keymap), getActivity());
            }
        };

        /**
         * Cancel only closes the dialog; the bindings stay as they are.
         */
        private final DialogInterface.OnClickListener resetCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstance) {
        // The theme is applied before super.onCreate so that it is in place when the window is
        // built.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstance);

        setTitle(this.getString(R.string.title_pref_manage_keyboard_shortcuts));

        final ScreenReaderService service = ScreenReaderService.getInstance();
        final HotkeyManager keyEventRouter = ((service == null) ? HotkeyManager.create(this) : service.getHotkeyManager());

        // The manager's preset picks the first keymap fragment; a preset that matches neither
        // entry value gets the classic XML.
        final KeymapPreferenceFragment keymapFragment = KeymapPreferenceFragment.newInstance(keyEventRouter.getPreset());
        getFragmentManager().beginTransaction().replace(android.R.id.content, keymapFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home/up item closes the screen; all other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 检测到 clone_timestamp 标记时清除标记并重建页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When the default preferences hold a clone_timestamp other than -1, the flag is reset to
        // -1 and the activity is recreated. Exceptions while reading it, such as a value that is
        // not a long, are ignored.
        SharedPreferences prefs = DefaultPrefsProvider.getPreferences(this);
        if (prefs == null) {
            return;
        }
        try {
            if (prefs.getLong("clone_timestamp", -1) != -1) {
                prefs.edit().putLong("clone_timestamp", -1).apply();
                recreate();
            }
        } catch (Exception e) {
        }
    }
}
