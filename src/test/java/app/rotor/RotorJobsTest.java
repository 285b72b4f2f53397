package app.rotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.wellelor.screenreader.services.ShortcutKeyService;
import com.wellelor.screenreader_huawei.FocusFindingNode;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.settings.PreferenceSettings;
import app.zenleria.ZenleRiaAdapter;
import rotor.RotorView;

/** The express menu and the rotor, opened on the running service, and what their entries run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FocusFindingNode.class)
public class RotorJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenReaderService service;
    private AccessibilityNodeInfo button;

    @Before
    public void connect() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service = ServiceHarness.connect();
        idle(6000); // the in-call manager, which the menu waits for, comes 5 s after connecting
        button = ServiceHarness.node("android.widget.Button", "OK");
        button.setAccessibilityFocused(true);
        ServiceHarness.showTree(service, ServiceHarness.node("android.widget.FrameLayout", null, button));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the express menu as the express-menu shortcut does. */
    private static AlertDialog openMenu() {
        Robolectric.buildService(ShortcutKeyService.class, new Intent("baoyi.voiceback.action.express_menu"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View view, Class<T> type, CharSequence text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the express-menu entry with the label, and lets what it started run. */
    private void pick(String label) {
        GridView grid = find(openMenu().getWindow().getDecorView(), GridView.class, null);
        ZenleRiaAdapter entries = (ZenleRiaAdapter) grid.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItem(i).text.equals(label)) {
                grid.performItemClick(null, i, i);
                idle(1000);
                return;
            }
        }
        fail("no entry " + label);
    }

    @Test
    public void expressMenuEntryRunsItsFunction() {
        service.announce("Hello", 0, 0);
        AlertDialog menu = openMenu();
        assertTrue(menu.isShowing());
        assertNotNull(find(menu.getWindow().getDecorView(), TextView.class, "Express menu"));

        find(menu.getWindow().getDecorView(), TextView.class, "Copy last spoken").performClick();
        idle(1000);

        assertFalse(menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: Hello", ServiceHarness.lastSpoken(service).toString());
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void rotorTurnedToAnEntryRunsIt() {
        PreferenceSettings.putString(app, "gesture_menu_style", "0");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "Buy milk"));
        service.openZenleRia();

        RotorView rotor = (RotorView) overlays().get(0);
        assertEquals("Rotor", ServiceHarness.lastSpoken(service).toString());
        int index = -1;
        for (int i = 0; i < rotor.getFunction().size(); i++) {
            if (rotor.getFunction().get(i).getLabel().equals("Read clipboard")) {
                index = i;
            }
        }
        // Sector i spans the angles i..i+1 steps clockwise from 3 o'clock; the finger goes to its middle.
        double angle = Math.toRadians(360.0 / rotor.getFunction().size() * (index + 0.5));
        float cx = app.getResources().getDisplayMetrics().widthPixels / 2f;
        float cy = app.getResources().getDisplayMetrics().heightPixels / 2f;
        float r = Math.min(cx, cy) * 0.7f;
        touch(rotor, MotionEvent.ACTION_DOWN, cx + r, cy);
        touch(rotor, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle));
        touch(rotor, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle));
        idle(1000);

        assertFalse(service.getZenleRia().isRotorShowing());
        assertEquals("Buy milk", ServiceHarness.lastSpoken(service).toString());
    }

    @Test
    public void switchEntriesFlipTheirSettingAndSayTheNewState() {
        Object[][] entries = {{"Single tap mode", "single_tap", R.string.rotor_single_tap_mode_on, R.string.rotor_single_tap_mode_off},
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
            assertEquals(app.getString((Integer) entry[was ? 3 : 2]), ServiceHarness.lastSpoken(service).toString());
        }
        // Sounds are on; the entry turns the gesture sounds off, and the service reads them so.
        pick("Sounds");
        assertFalse(service.getFeedbackController().isAuditoryEnabled());
        assertFalse(service.userSettings.gestureSound);
        assertEquals("Sounds off", ServiceHarness.lastSpoken(service).toString());
    }
}
