/*
 * Drives the settings screens the way a user would and follows each stored value to where it is
 * read. A screen is built with Robolectric, a preference is clicked through its list row and a
 * dialog is answered by item index. The test then reads the device-storage preferences,
 * PreferenceSettings, a content provider or the running service. The service is either connected
 * through ServiceHarness or set up as FocusedService, whose input focus the test chooses. idle is
 * called after steps whose results are checked next.
 */
package com.wellelor.screenreader.activity;

import static com.wellelor.screenreader_huawei.ServiceHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.screenreader.activity.view.KeyboardShortcutDialogPreference;
import com.wellelor.screenreader.labeling.LabelManagerSummaryActivity;
import com.wellelor.screenreader.provider.ScreenReaderSettingsProvider;
import com.wellelor.screenreader.services.ShortcutKeyService;
import com.wellelor.screenreader.tutorial.AccessibilityTutorialCategoryActivity;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.hotkeys.DefaultBindingStore;
import app.hotkeys.HotkeyManager;
import app.settings.PreferenceSettings;
import app.settings.StorageContextHelper;
import keyshortcut.ShortcutKeyManager;
import resources.ViewIds;

/**
 * The settings screens as the launcher reaches them, with the service running where it reads
 * what they store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service, with the platform's input focus on a node the test gives. */
    public static class FocusedService extends ScreenReaderService {
        /**
         * A test sets this after connecting. findFocus returns it for input focus and null for
         * every other focus type, including accessibility focus.
         */
        AccessibilityNodeInfo inputFocus;

        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            return focus == AccessibilityNodeInfo.FOCUS_INPUT ? inputFocus : null;
        }

        /**
         * Overriding with public access lets the tests here call the connection step themselves
         * right after setupService.
         */
        @Override
        public void onServiceConnected() {
            super.onServiceConnected();
        }
    }

    /**
     * Builds the launcher screen through its full lifecycle and runs pending work, so its
     * preferences are in place before a click.
     */
    private static ScreenReaderSettingsActivity openLauncher() {
        ScreenReaderSettingsActivity launcher = Robolectric.buildActivity(ScreenReaderSettingsActivity.class).setup().get();
        idle();
        return launcher;
    }

    /** Clicks the row of the preference in the list that shows it. */
    private static void click(ListView list, Preference preference) {
        // The row is found by the identity of the preference object, and performItemClick with a
        // null view is enough for the list to dispatch the click at that position. A preference
        // missing from the adapter, such as one the screen removed, ends in an AssertionError.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("not shown: " + preference.getKey());
    }

    private static void click(PreferenceActivity screen, String key) {
        // Looks the preference up by key on the screen and clicks it in the screen's own list.
        click(screen.getListView(), screen.findPreference(key));
    }

    private SharedPreferences boyhood() {
        // This is the file the screens write their switches to, opened in device storage.
        return StorageContextHelper.getDeviceStorageContext(app).getSharedPreferences("boyhood_setting", Context.MODE_PRIVATE);
    }

    @Test
    public void everyPreferenceOfTheLauncherOpensItsScreen() {
        // The launcher intent must resolve to ScreenReaderSettingsActivity before its rows are
        // tried.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(ScreenReaderSettingsActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        ScreenReaderSettingsActivity launcher = openLauncher();
        // Each pair is a preference key and the activity that its click must start.
        Object[][] screens = {
                {"express_menu_setting", ZenleRiaSettingActivity.class},
                {"shortcut_gesture", ShortcutGestureSettingsActivity.class},
                {"shortcut_key_custom", ShortcutKeyActivity.class},
                {"keyboard_shortcut", KeyboardShortcutPreferencesActivity.class},
                {"label_management", LabelManagerSummaryActivity.class},
                {"rotor_setting", RotorActivity.class},
                {"incall_gesture", InCallGestureSettingActivity.class},
                {"start_tutorial", AccessibilityTutorialCategoryActivity.class},
                {"about", AboutActivity.class}};
        for (Object[] screen : screens) {
            click(launcher, (String) screen[0]);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), next.getComponent().getClassName());
            // Each started intent is built into a real activity; an activity that is not finishing
            // after setup has accepted that intent.
            Activity opened = Robolectric.buildActivity(((Class<?>) screen[1]).asSubclass(Activity.class), next).setup().get();
            assertFalse(opened.isFinishing());
        }
        // This row opens the system TTS settings by action, with no component to check.
        click(launcher, "sys_tts_setting");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void switchAndListChangedOnTheScreensAreLoadedAndReachTheService() {
        ScreenReaderService service = ServiceHarness.connect();
        // Auditory feedback starts on, matching the true default read from boyhood below; one
        // click on gesture_sound turns it off.
        assertTrue(service.getFeedbackController().isAuditoryEnabled());

        click(openLauncher(), "gesture_sound");
        // The switch's new value is checked in the stored file, in freshly loaded settings and in
        // the running service.
        assertFalse(boyhood().getBoolean("gesture_sound", true));
        assertFalse(PreferenceSettings.load(app).gestureSound);
        assertFalse(service.getFeedbackController().isAuditoryEnabled());

        ShortcutGestureSettingsActivity gestures = Robolectric.buildActivity(ShortcutGestureSettingsActivity.class).setup().get();
        idle();
        click(gestures, "left_and_right");
        // Item 3 of the dialog is paired with entry 3 of shortcut_gesture_fuction_value. If that
        // entry were "7", both the loaded settings and the service would have to hold 7.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        String chosen = app.getResources().getStringArray(R.array.shortcut_gesture_fuction_value)[3];
        assertEquals(Integer.parseInt(chosen), PreferenceSettings.load(app).gestureLeftRight);
        assertEquals(Integer.parseInt(chosen), service.userSettings.gestureLeftRight);
    }

    @Test
    public void callSensorSwitchIsServedToTheInCallScreen() {
        // A package named like the in-call UI, with the metadata flag set to 1, is installed
        // before the launcher is built, so whatever the launcher checks at setup already sees it.
        // click throws if call_sensor is not shown.
        PackageInfo inCallUi = new PackageInfo();
        inCallUi.packageName = "com.android.incallui";
        inCallUi.applicationInfo = new ApplicationInfo();
        inCallUi.applicationInfo.packageName = inCallUi.packageName;
        inCallUi.applicationInfo.metaData = new Bundle();
        inCallUi.applicationInfo.metaData.putInt("screenreader_call_control_issupport", 1);
        shadowOf(app.getPackageManager()).installPackage(inCallUi);

        click(openLauncher(), "call_sensor");

        // The provider is registered only after the click, and it serves the value the switch
        // stored, "1".
        Robolectric.setupContentProvider(ScreenReaderSettingsProvider.class, "com.wellelor.screenreader_huawei.SettingsProvider");
        try (Cursor row = app.getContentResolver().query(Uri.parse("content://com.wellelor.screenreader_huawei.SettingsProvider/shared_settings"),
                new String[] {"value"}, "name = ?", new String[] {"call_sensor"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("1", row.getString(0));
        }
    }

    @Test
    public void volumeKeyBoundOnItsScreenStartsTheShortcutServiceThatClicksTheFocus() {
        // setupService only creates the service, so the test connects it by hand and then picks
        // the node the shortcut should act on.
        FocusedService service = Robolectric.setupService(FocusedService.class);
        service.onServiceConnected();
        idle();
        service.inputFocus = ServiceHarness.node("android.widget.Button", "Play");

        ShortcutKeyActivity screen = Robolectric.buildActivity(ShortcutKeyActivity.class).setup().get();
        // The switch turns shortcut keys on before a key is bound.
        screen.findViewById(R.id.shortcut_key_switch).performClick();
        ListView keys = screen.findViewById(R.id.common_list_view);
        keys.performItemClick(null, 0, 0);  // volume down then up
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // a function
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // activate focused item

        // A fresh manager reads the binding that the dialogs stored.
        ShortcutKeyManager manager = new ShortcutKeyManager(service);
        assertTrue(manager.isEnabled());
        assertEquals("baoyi.voiceback.action.click", manager.loadShortcut("volume_down_up_click").getAction());

        // Robolectric records the started service instead of running it. The service is therefore
        // built from the recorded intent and given one start command, with flags 0 and start id 1.
        manager.onVolumeDownUpClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShortcutKeyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ShortcutKeyService.class, started).create().startCommand(0, 1);
        // Advancing the main looper by 200 ms runs work the service posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        List<ShadowAccessibilityService.GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        // Exactly one gesture must reach the connected service: a tap whose stroke lasts the
        // platform tap timeout.
        assertEquals(1, gestures.size());
        assertEquals(android.view.ViewConfiguration.getTapTimeout(), gestures.get(0).description().getStroke(0).getDuration());
    }

    @Test
    public void shortcutServiceLongPressesTheFocusAndOpensTheExpressMenuStyledOnItsScreen() {
        // The permission is granted before initInCallManager, which the test calls itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FocusedService service = Robolectric.setupService(FocusedService.class);
        service.onServiceConnected();
        service.initInCallManager();
        idle();
        service.inputFocus = ServiceHarness.node("android.widget.Button", "Play");

        Robolectric.buildService(ShortcutKeyService.class, new Intent("baoyi.voiceback.action.long_click")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The first gesture's stroke must outlast the long-press timeout to count as a long press.
        long hold = shadowOf(service).getGesturesDispatched().get(0).description().getStroke(0).getDuration();
        assertTrue(hold > android.view.ViewConfiguration.getLongPressTimeout());

        ZenleRiaSettingActivity style = Robolectric.buildActivity(ZenleRiaSettingActivity.class).setup().get();
        style.findViewById(R.id.civ_express_menu_style).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);  // three columns
        // The third dialog item stores 3 columns; finding the default of 1 would show the choice
        // was not saved.
        assertEquals(3, boyhood().getInt("express_menu_columns", 1));

        // The menu opened later by the shortcut service is laid out with the three columns chosen
        // on the style screen.
        Robolectric.buildService(ShortcutKeyService.class, new Intent("baoyi.voiceback.action.express_menu")).create().startCommand(0, 1);
        idle();
        assertTrue(service.getZenleRia().isDialogShowing());
        GridView menu = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(3, menu.getNumColumns());
    }

    /** The keyboard shortcut screen switched to the default keymap through its list. */
    private static PreferenceFragment openDefaultKeymap(ScreenReaderService service) {
        // The keyboard shortcut screen's settings fragment sits in android.R.id.content. Item 1 of
        // the keymap dialog selects the default keymap, after which the service's store must be a
        // DefaultBindingStore. The fragment is fetched again afterwards so the caller gets the one
        // holding the content at that point.
        KeyboardShortcutPreferencesActivity screen = Robolectric.buildActivity(KeyboardShortcutPreferencesActivity.class).setup().get();
        idle();
        PreferenceFragment keymap = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        click((ListView) keymap.getView().findViewById(android.R.id.list), keymap.findPreference("pref_select_keymap"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(service.getHotkeyManager().getStore() instanceof DefaultBindingStore);
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the shortcut's dialog, presses the key with the modifiers and confirms. */
    private static void enterCombo(PreferenceFragment keymap, KeyboardShortcutDialogPreference shortcut, int modifiers, int keyCode) {
        // The key is sent as one ACTION_DOWN event with down and event times 0 and no repeat, its
        // meta state carrying the modifiers; the positive button then confirms it.
        click((ListView) keymap.getView().findViewById(android.R.id.list), shortcut);
        AlertDialog dialog = (AlertDialog) shortcut.getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, modifiers));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void keyboardShortcutChangedOnItsScreenThenTheKeymapReset() {
        ScreenReaderService service = ServiceHarness.connect();
        PreferenceFragment keymap = openDefaultKeymap(service);
        KeyboardShortcutDialogPreference nextItem = (KeyboardShortcutDialogPreference) keymap.findPreference("br_next_item");
        enterCombo(keymap, nextItem, KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_X);
        // The expected value comes from the same combine call. It must match the live store, a new
        // DefaultBindingStore reading what was saved, and the summary shown on the preference.
        long altShiftX = HotkeyManager.combine(KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_X);
        assertEquals(altShiftX, service.getHotkeyManager().getStore().getBinding("br_next_item"));
        assertEquals(altShiftX, new DefaultBindingStore(app).getBinding("br_next_item"));
        assertEquals(service.getHotkeyManager().formatCombo(altShiftX), nextItem.getSummary());

        // Reset asks for confirmation, which is answered with the positive button.
        click((ListView) keymap.getView().findViewById(android.R.id.list), keymap.findPreference("pref_reset_keymap"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After reset, the live store, the saved store and the summary all return to the default
        // combo read from a new store.
        long defaultCombo = new DefaultBindingStore(app).getDefaultBinding("br_next_item");
        assertEquals(defaultCombo, service.getHotkeyManager().getStore().getBinding("br_next_item"));
        assertEquals(defaultCombo, new DefaultBindingStore(app).getBinding("br_next_item"));
        assertEquals(service.getHotkeyManager().formatCombo(defaultCombo), nextItem.getSummary());
    }

    @Test
    public void keyCombinationWithoutCtrlOrAltIsRefused() {
        ScreenReaderService service = ServiceHarness.connect();
        PreferenceFragment keymap = openDefaultKeymap(service);
        KeyboardShortcutDialogPreference nextItem = (KeyboardShortcutDialogPreference) keymap.findPreference("br_next_item");
        // Shift with X has neither Ctrl nor Alt, so the binding read here must stay unchanged and
        // a toast must explain why.
        long before = service.getHotkeyManager().getStore().getBinding("br_next_item");
        enterCombo(keymap, nextItem, KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_X);
        assertEquals(before, service.getHotkeyManager().getStore().getBinding("br_next_item"));
        // The toast text is found in the toast's view through ViewIds.toastText.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(ViewIds.toastText);
        assertEquals(app.getString(R.string.keycombo_invalid), message.getText().toString());
    }

    @Test
    public void permissionActivityStartedByTheServiceAsksForPhoneStateAndInitsCalls() {
        ScreenReaderService service = ServiceHarness.connect();
        // Connecting the service starts PermissionActivity as its first activity, which is then
        // built from that intent.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, requested[0]);

        // The permission is granted on the application before the result with request code 1
        // arrives. After that result the service has an in-call manager and the activity finishes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(1, requested, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(service.getInCallManager());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPhoneStateLeavesCallsOff() {
        ScreenReaderService service = ServiceHarness.connect();
        // The activity is built without the service's intent. A denied result leaves no in-call
        // manager and still finishes the activity.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, requested, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(service.getInCallManager());
        assertTrue(activity.isFinishing());
    }
}
