/*
 * Drives the express menu and the rotor of a connected ScreenReaderService under Robolectric, and
 * checks what each entry does to the clipboard, settings, speech and started activities. Before
 * each test the service shows a frame holding an OK button and a "Hello world" text, and the
 * cursor sits on the button; a fresh speech controller and an engine shadow are put in place.
 * Menus are opened through ShortcutKeyService's express-menu intent, and entries are picked by
 * label through the grid's adapter. The rotor is found among the window manager's views and is
 * stepped with keys or turned with touch gestures. The main looper is idled after each action so
 * that posted work runs before the checks.
 */
package app.rotor;

import static com.wellelor.screenreader_huawei.ServiceHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.huawei.accessibility.ailib.AiTestBase;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.TextLine;
import com.huawei.screenrecorder.activities.SurfaceControlEx;
import com.wellelor.rotor.function.HuaweiObstacleAvoidance;
import com.wellelor.screenreader.activity.RotorActivity;
import com.wellelor.screenreader.labeling.LabelDialogWrapperActivity;
import com.wellelor.screenreader.activity.ScreenReaderSettingsActivity;
import com.wellelor.screenreader.activity.ZenleRiaSettingActivity;
import com.wellelor.rotor.zenleria.ZenleRiaItemView;
import com.wellelor.screenreader.services.ShortcutKeyService;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.settings.PreferenceSettings;
import app.settings.StorageContextHelper;
import app.zenleria.ZenleRiaAdapter;
import cursor.CursorGranularity;
import rotor.RotorView;
import speech.SpeechController;
import tts.EventHandler;
import tts.Logger;

/**
 * The express menu and the rotor, opened on the running service of a device with the AI features,
 * and what their entries run.
 */
@Config(shadows = ServiceHarness.SystemNode.class)
public class RotorJobsTest extends AiTestBase {
    private ScreenReaderService service;
    /**
     * The focused node in every test; the node-entry tests change it in place after it has been
     * shown.
     */
    private AccessibilityNodeInfo button;
    private AccessibilityNodeInfo text;
    private ShadowTextToSpeech tts;

    @Before
    public void connect() {
        // Granted before connect, so the service starts with phone-state access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service = ServiceHarness.connect();
        idle(6000); // the in-call manager, which the menu waits for, comes 5 s after connecting
        button = ServiceHarness.node("android.widget.Button", "OK");
        text = ServiceHarness.node("android.widget.TextView", "Hello world");
        ServiceHarness.showTree(service, ServiceHarness.node("android.widget.FrameLayout", null, button, text));
        // The cursor starts on the OK button, so next-item reading and the node entries act
        // relative to it.
        service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(button), EventHandler.EMPTY_CALLBACK);
        // Runs the tasks already due without moving the clock, so the cursor change settles.
        idle(0);
        // What the rotor's functions say goes through the service's speech controller; what the
        // cursor says when focus comes back after the menu does not.
        replace("speechController", new SpeechController(service, service, service.getFeedbackController(), true));
        tts = ServiceHarness.startEngine();
    }

    /** What the engine was last given, also the menus' own words that are not kept as last spoken. */
    private String said() {
        return tts.getLastSpokenText();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the express menu as the express-menu shortcut does. */
    private static AlertDialog openMenu() {
        // startCommand(0, 1) passes no flags and start id 1. The idle that follows lets the
        // service show its dialog, which getLatestDialog then returns.
        Robolectric.buildService(ShortcutKeyService.class, new Intent("baoyi.voiceback.action.express_menu"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the express-menu entry with the label, and lets what it started run. */
    private void pick(String label) {
        pick(openMenu(), label);
    }

    private void pick(AlertDialog menu, String label) {
        // The menu's entries sit in a GridView whose adapter holds their labels.
        GridView grid = find(menu.getWindow().getDecorView(), GridView.class, null);
        ZenleRiaAdapter entries = (ZenleRiaAdapter) grid.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItem(i).text.equals(label)) {
                // The click goes through the grid's item-click path with no row view, using the
                // position as both index and id. The second of idling then lets the entry's posted
                // work run.
                grid.performItemClick(null, i, i);
                idle(1000);
                return;
            }
        }
        // An unknown label fails the test at once instead of leaving the menu open.
        fail("no entry " + label);
    }

    @Test
    public void expressMenuEntryRunsItsFunction() {
        service.announce("Hello", 0, 0);
        // The hint is announced after Hello, yet Copy last spoken is expected to copy Hello, so
        // the hint must not count as last spoken.
        service.announce("Double tap to activate", 1, 2); // the focused item's hint
        AlertDialog menu = openMenu();
        assertTrue(menu.isShowing());
        assertNotNull(find(menu.getWindow().getDecorView(), TextView.class, "Express menu"));

        // Here the entry is clicked as its own TextView instead of through pick, which covers the
        // view's own click path.
        find(menu.getWindow().getDecorView(), TextView.class, "Copy last spoken").performClick();
        idle(1000);

        assertFalse(menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: Hello", ServiceHarness.lastSpoken(service).toString());
    }

    /** The rotor on the screen, if one is. */
    private RotorView rotor() {
        // Robolectric's window manager shadow lists every view added as a window. The rotor is one
        // such view, so null means it was closed.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof RotorView) {
                return (RotorView) view;
            }
        }
        return null;
    }

    @Test
    public void cancelledMenuDropsItsSpeechSnapshot() {
        service.announce("Hello", 0, 0);
        AlertDialog menu = openMenu();
        menu.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1000);
        // The menu held Hello from when it opened; after the cancel, Later must replace it.
        service.announce("Later", 0, 0);
        assertEquals("Later", service.getSpeechSettings().getLastSpokenText());
    }

    private void touch(View view, int action, float x, float y) {
        // Each event gets down time 0 and the current uptime as its event time; only the action
        // and the position change between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void press(int keyCode) {
        // Down, then up, each through processKeyEvent, make up one key press.
        service.processKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        service.processKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Draws the rotor, which says the selected entry, and returns what was said. */
    private String drawRotor() {
        rotor().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return said();
    }

    @Test
    public void rotorStepsWithKeys() {
        // The rotor tests set this style first; the express-menu tests leave it as it is.
        PreferenceSettings.putString(app, "gesture_menu_style", "0");
        service.announce("Meeting at noon", 0, 0);
        service.showZenleRia(true);
        // The rotor is a ring: up from no entry is the last one, down from there the first.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Rotor items", drawRotor());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Read from top", drawRotor());
        for (int i = 0; i < 3; i++) {
            // From the first entry, three volume-down presses are expected to land on Copy last
            // spoken.
            press(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals("Copy last spoken", drawRotor());
        // Enter runs the selected entry, which closes the rotor and copies what was last
        // announced.
        press(KeyEvent.KEYCODE_ENTER);
        idle(1000);
        assertNull(rotor());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meeting at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        service.showZenleRia(true);
        // Back closes the rotor with nothing run, and the closing message goes straight to the
        // engine.
        press(KeyEvent.KEYCODE_BACK);
        assertNull(rotor());
        assertEquals(app.getString(R.string.rotor_closed), said());
    }

    @Test
    public void rotorOpenedByKeySaysTheCancelHintEachTime() {
        PreferenceSettings.putString(app, "gesture_menu_style", "0");
        service.showZenleRia(true);
        // Opened by key, the rotor's first draw says the cancel hint instead of an entry.
        assertEquals(app.getString(R.string.cancel_button_text), drawRotor());
        press(KeyEvent.KEYCODE_BACK);

        service.showZenleRia(true);
        // Reopened after Back, the rotor says the hint again, not only the first time it opens.
        assertEquals(app.getString(R.string.cancel_button_text), drawRotor());
    }

    @Test
    public void rotorTurnedToAnEntryRunsIt() {
        PreferenceSettings.putString(app, "gesture_menu_style", "0");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "Buy milk"));
        service.openZenleRia();

        RotorView rotor = rotor();
        // Opened through openZenleRia, the rotor says its own name rather than the cancel hint.
        assertEquals("Rotor", said());
        int index = -1;
        // Finds the sector index of Read clipboard; if the label appeared twice, the later index
        // would be kept.
        for (int i = 0; i < rotor.getFunction().size(); i++) {
            if (rotor.getFunction().get(i).getLabel().equals("Read clipboard")) {
                index = i;
            }
        }
        turnTo(rotor, index);

        assertFalse(service.getZenleRia().isRotorShowing());
        // Read clipboard speaks the clip that was set above, through the service.
        assertEquals("Buy milk", ServiceHarness.lastSpoken(service).toString());
    }

    @Test
    public void rotorLeftOnItsLastEntryCanBeTouchedAfterAnEntryIsTurnedOff() {
        PreferenceSettings.putString(app, "gesture_menu_style", "0");
        service.openZenleRia();
        RotorView rotor = rotor();
        // Turning to the last sector runs the last entry and leaves the rotor on it.
        turnTo(rotor, rotor.getFunction().size() - 1);
        // commit() writes at once, so the rotor reopened next builds its list without Read
        // clipboard, as entryTurnedOffInRotorSettingsLeavesTheRotor checks through the settings
        // screen.
        StorageContextHelper.getDeviceStorageContext(app).getSharedPreferences("rotor_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("Read clipboard", false).commit();

        service.openZenleRia();
        // A touch at 85 percent of the width and half the height lands on the rotor's right side;
        // the next draw is expected to say Rotor.
        touch(rotor(), MotionEvent.ACTION_DOWN, rotor().getWidth() * 0.85f, rotor().getHeight() / 2f);

        assertEquals("Rotor", drawRotor());
    }

    @Test
    public void switchEntriesFlipTheirSettingAndSayTheNewState() {
        // Each row holds the menu label, the preference key it flips, the message for turning on
        // and the message for turning off.
        Object[][] entries = {
                {"Single tap mode", "single_tap", R.string.rotor_single_tap_mode_on, R.string.rotor_single_tap_mode_off},
                {"Audio focus", "audio_focus", R.string.open_fouse_sound, R.string.close_fouse_sound},
                {"List positions", "speak_list_info", R.string.open_list_speak, R.string.close_list_speak},
                {"Full-screen list mode", "list_mode_in_fullscreen", R.string.open_list_mode_in_fullscreen,
                        R.string.close_list_mode_in_fullscreen},
                {"Read emoji", "speak_emoji", R.string.speak_emoji_on, R.string.speak_emoji_off}};
        for (Object[] entry : entries) {
            String key = (String) entry[1];
            boolean was = PreferenceSettings.getBoolean(app, key);
            pick((String) entry[0]);
            assertEquals(key, !was, PreferenceSettings.getBoolean(app, key));
            // The expected message follows the old value. A key that was true becomes false and
            // expects column 3; for example, speak_emoji true gives speak_emoji_off.
            assertEquals(app.getString((Integer) entry[was ? 3 : 2]), ServiceHarness.lastSpoken(service).toString());
        }
        // Sounds are on; the entry turns the gesture sounds off, and the service reads them so.
        pick("Sounds");
        assertFalse(service.getFeedbackController().isAuditoryEnabled());
        assertFalse(service.userSettings.gestureSound);
        assertEquals("Sounds off", ServiceHarness.lastSpoken(service).toString());
    }

    @Test
    public void settingEntriesOpenTheirScreens() {
        pick("Settings");
        // getNextStartedActivity returns and removes the earliest start not yet read, so each
        // check sees only the start from its own pick.
        assertEquals(ScreenReaderSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pick("Rotor items");
        assertEquals(RotorActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceEntriesChangeTheServiceState() {
        // Word granularity is set first, so Default reading has something to reset.
        service.getCursorController().setFocusMode(CursorGranularity.WORD, false, null);
        pick("Default reading");
        assertSame(CursorGranularity.DEFAULT, service.getCursorController().getFocusMode());
        // The curtain entry is named after what it will do.
        pick(app.getString(R.string.shortcut_enable_screen_guard));
        assertTrue(service.getDimScreenController().isDimmingEnabled());
        // Once dimming is on, the same entry carries the disable label.
        pick(app.getString(R.string.shortcut_disable_screen_guard));
        assertFalse(service.getDimScreenController().isDimmingEnabled());
        pick("Pause touch exploration");
        assertEquals("Touch exploration paused", ServiceHarness.lastSpoken(service).toString());
        pick("Suspend screen reader");
        assertTrue(service.isSuspended());
        assertEquals("Screen reader suspended", ServiceHarness.lastSpoken(service).toString());
    }

    @Test
    public void nodeEntriesWorkOnTheFocusedNode() {
        // The label dialog gets the view id as resource_name, so the focused button needs one;
        // FocusNodeViewer speaks label_not_possible for a node without it.
        button.setViewIdResourceName("com.example.app:id/ok");
        pick("Add label");
        Intent label = shadowOf(app).getNextStartedActivity();
        assertEquals(LabelDialogWrapperActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("com.example.app:id/ok", label.getStringExtra("resource_name"));
        pick("Edit menu");
        // The focused node is a button, not an edit field, so the edit menu is refused aloud.
        assertEquals("The focused item is not an edit field", ServiceHarness.lastSpoken(service).toString());
        pick("Links");
        assertEquals("No links", ServiceHarness.lastSpoken(service).toString());
        pick("Screen search");
        assertTrue(service.isTutorialShowing());
        // A node with actions of its own gets the node-actions entry, which lists them to perform.
        button.addAction(new AccessibilityNodeInfo.AccessibilityAction(1001, "Archive"));
        pick(app.getString(R.string.shortcut_show_node_actions));
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Archive", actions.getListView().getAdapter().getItem(0));
        shadowOf(actions).clickOnItem(0);
        idle(1000);
        // After item 0 is clicked, ServiceHarness.actions is expected to list 1001 as performed on
        // the button.
        assertTrue(ServiceHarness.actions(button).contains(1001));
    }

    @Test
    public void readingEntriesStartTheirReading() {
        pick("Read from next item");
        assertTrue(service.getFullScreenReadController().isActive());
        // The cursor began on OK, so reading from the next item starts at Hello world, the frame's
        // next node.
        assertEquals("Hello world", service.getCursorController().getCursor().getText());
        // Reading is stopped before the next pick, so each entry starts its own run.
        service.getFullScreenReadController().stop();
        pick("Read from top");
        assertTrue(service.getFullScreenReadController().isActive());
        assertEquals("OK", service.getCursorController().getCursor().getText());
        service.getFullScreenReadController().stop();
        // What was said before the menu opened is said again.
        service.announce("Hello", 0, 0);
        AlertDialog menu = openMenu();
        // Speech after the menu opened, such as its own title, must not replace what Repeat last
        // repeats.
        service.announce("Express menu", 0, 0);
        // Reuses the menu opened above, so the snapshot taken when it opened is the one used.
        pick(menu, "Repeat last");
        assertEquals("Hello", ServiceHarness.lastSpoken(service).toString());
    }

    @Test
    public void dialogEntriesStoreTheChoice() {
        pick("Speak notifications");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing a radio button stores its mode at once and closes the dialog; this mode is
        // stored as 2.
        find(dialog.getWindow().getDecorView(), RadioButton.class, "Only with the screen off").performClick();
        assertEquals("2", PreferenceSettings.getString(app, "speak_notification_state"));
        assertFalse(dialog.isShowing());

        pick("One-handed mode");
        // Item 1 of the one-handed dialog is expected to write right into the global
        // single_hand_mode setting.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("right", Settings.Global.getString(app.getContentResolver(), "single_hand_mode"));
        // On, the entry turns it off at once.
        pick("One-handed mode");
        assertEquals("", Settings.Global.getString(app.getContentResolver(), "single_hand_mode"));
        // The off message is read from the engine, since it is not kept as last spoken.
        assertEquals("One-handed mode off", said());
    }

    @Test
    public void logEntriesAreListedInLogMode() {
        // Log entries appear only while Logger is enabled; the finally block turns it off again so
        // later tests get the normal menu.
        Logger.setEnabled(true);
        try {
            pick("Log focused node");
            assertEquals("Print node info finished.", ServiceHarness.lastSpoken(service).toString());
            pick("Log windows");
            assertEquals("Print node tree finished.", ServiceHarness.lastSpoken(service).toString());
        } finally {
            Logger.setEnabled(false);
        }
    }

    private void replace(String field, Object value) {
        try {
            // The field is private to ScreenReaderService, so it is reached by reflection; a
            // missing or inaccessible field fails the test as an AssertionError.
            Field f = ScreenReaderService.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(service, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> rotorLabels() {
        service.openZenleRia();
        List<String> labels = new ArrayList<>();
        for (RotorItem item : rotor().getFunction()) {
            labels.add(item.getLabel());
        }
        // resetAndHide closes the rotor, so each call starts from a fresh one.
        service.getZenleRia().resetAndHide();
        return labels;
    }

    @Test
    public void entryTurnedOffInRotorSettingsLeavesTheRotor() {
        PreferenceSettings.putString(app, "gesture_menu_style", "0");
        assertTrue(rotorLabels().contains("Read clipboard"));

        RotorActivity settings = Robolectric.buildActivity(RotorActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.rotor_list);
        View row = (View) find(list, TextView.class, "Read clipboard").getParent();
        // Clicking the row turns the entry's check box off; getPositionForView gives the row's
        // adapter position.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Scrolled away and back, the row still shows what was chosen.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        row = (View) find(list, TextView.class, "Read clipboard").getParent();
        // Rows are reused on scroll, so the box is read from the row found again, not from the one
        // that was clicked.
        assertFalse(find(row, CheckBox.class, null).isChecked());
        // The confirm button saves the choice and finishes the screen.
        settings.findViewById(R.id.rotor_setting).performClick();

        assertTrue(settings.isFinishing());
        List<String> labels = rotorLabels();
        assertFalse(labels.contains("Read clipboard"));
        // Other entries stay, so only the chosen entry was removed.
        assertTrue(labels.contains("Read from top"));
    }

    @Test
    public void expressMenuTakesItsStyleFromItsSettings() {
        ZenleRiaSettingActivity settings = Robolectric.buildActivity(ZenleRiaSettingActivity.class).setup().get();
        settings.findViewById(R.id.civ_express_menu_style).performClick();
        // Item 2 of the style dialog gives the three-column grid checked below; the next click
        // applies it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        settings.findViewById(R.id.container_up_to_execute).performClick();

        GridView grid = find(openMenu().getWindow().getDecorView(), GridView.class, null);
        assertEquals(3, grid.getNumColumns());
        // An entry is run when the finger exploring the menu lifts off it.
        ZenleRiaItemView entry = find(grid, ZenleRiaItemView.class, "Read clipboard");
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With touch exploration on, entries react to hover events the way they would to an
        // exploring finger.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        entry.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_ENTER, entry));
        entry.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_EXIT, entry));
        idle(1000);
        // The clipboard is empty in this test, so Read clipboard says clip_board_empty.
        assertEquals(app.getString(R.string.clip_board_empty), ServiceHarness.lastSpoken(service).toString());
    }

    /** Puts the finger down at 3 o'clock and lifts it in the middle of the entry's sector. */
    private void turnTo(RotorView rotor, int index) {
        // Sector i spans the angles i..i+1 steps clockwise from 3 o'clock.
        double angle = Math.toRadians(360.0 / rotor.getFunction().size() * (index + 0.5));
        // Worked example: with eight entries and index 2, the angle is 45 × 2.5 = 112.5 degrees;
        // on a 1080 × 1920 display, cx = 540, cy = 960 and r = 378.
        float cx = app.getResources().getDisplayMetrics().widthPixels / 2f;
        float cy = app.getResources().getDisplayMetrics().heightPixels / 2f;
        float r = Math.min(cx, cy) * 0.7f;
        // Screen y grows downward, so a positive sine moves the finger down, and angles run
        // clockwise from the press at 3 o'clock.
        touch(rotor, MotionEvent.ACTION_DOWN, cx + r, cy);
        touch(rotor, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle));
        touch(rotor, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle));
        idle(1000);
    }

    private static MotionEvent hover(int action, View view) {
        // Hovers at the view's center with the touchscreen as source, as touch exploration
        // delivers such events.
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }

    @Test
    public void aiEntriesDescribeTheFocusedNode() {
        // The captured screen is a blank 1080 × 2000 bitmap, and the button's bounds give the
        // region of the focused node within it.
        SurfaceControlEx.setScreen(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888));
        button.setBoundsInScreen(new Rect(0, 100, 1080, 200));
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_ocr_enabled", 1);
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_image_description_enabled", 1);
        // The text detector is made to return one block holding the line EXIT, and the caption
        // result carries a JSON text field.
        VisionBase.setResult(TextDetector.class, new Text("", Collections.singletonList(
                new TextBlock(Collections.singletonList(new TextLine("EXIT"))))));
        Bundle caption = new Bundle();
        caption.putString("accessibility", "{\"text\":\"a green sign\"}");
        VisionBase.setResult(656421, caption);

        pick("Text recognition");
        assertEquals("EXIT", ServiceHarness.lastSpoken(service).toString());
        pick("Image description");
        // The trailing comma is part of the expected description as spoken.
        assertEquals("a green sign,", ServiceHarness.lastSpoken(service).toString());
        // This device cannot avoid obstacles, so the entry leaves it off.
        pick("Obstacle avoidance");
        assertFalse(HuaweiObstacleAvoidance.obstacleAvoidanceActive);
    }
}
