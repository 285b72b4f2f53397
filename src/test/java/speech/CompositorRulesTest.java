/*
 * Tests the wording the compositor builds for a focused node and which events the service speaks
 * or drops. Each test connects a fresh service through ServiceHarness. It then uses
 * SpeechJobsTest.focus, which marks a node focused, sends a focus event and returns what the
 * service last spoke. Role, text, state, range, collection position, empty labels and passwords
 * are checked through that one path. The last test also drives the screen on and off through the
 * ringer and screen monitor to check the dispatcher's filtering.
 */
package speech;

import static com.wellelor.screenreader_huawei.ServiceHarness.lastSpoken;
import static com.wellelor.screenreader_huawei.ServiceHarness.node;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static speech.SpeechJobsTest.event;
import static speech.SpeechJobsTest.focus;

import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the compositor words a focused node, and which events the dispatcher lets through. */
@RunWith(RobolectricTestRunner.class)
public class CompositorRulesTest {

    /**
     * Builds a node with the given class name and text, made checkable with the given state; the
     * compositor picks the role word from the class name and the state word from checked.
     */
    private static AccessibilityNodeInfo checkable(String className, String text, boolean checked) {
        AccessibilityNodeInfo node = node(className, text);
        node.setCheckable(true);
        node.setChecked(checked);
        return node;
    }

    @Test
    public void descriptionOrder() {
        ScreenReaderService service = ServiceHarness.connect();
        Compositor compositor = service.getCompositor();
        AccessibilityNodeInfo wifi = checkable("android.widget.CheckBox", "Wi-Fi", true);

        // Each order setting rearranges the same three parts: 0 (the default) gives role, text,
        // state; 1 gives state, text, role; 2 gives text, role, state.
        assertEquals("Check box, Wi-Fi, Checked", focus(service, wifi));
        compositor.setDescriptionOrder(1);
        assertEquals("Checked, Wi-Fi, Check box", focus(service, wifi));
        compositor.setDescriptionOrder(2);
        assertEquals("Wi-Fi, Check box, Checked", focus(service, wifi));
    }

    @Test
    public void roleAndStateWording() {
        ScreenReaderService service = ServiceHarness.connect();
        AccessibilityNodeInfo bluetooth = checkable("android.widget.Switch", "Bluetooth", false);
        // A disabled node gets "Disabled" after its state; an unchecked switch says "Off" while an
        // unchecked radio button says "Not checked".
        bluetooth.setEnabled(false);
        assertEquals("Switch, Bluetooth, Off, Disabled", focus(service, bluetooth));
        assertEquals("Radio button, Large, Not checked",
                focus(service, checkable("android.widget.RadioButton", "Large", false)));

        AccessibilityNodeInfo volume = node("android.widget.SeekBar", "Volume");
        // RangeInfo with type 0, minimum 0, maximum 200 and current 50 is spoken as a percentage
        // of the range: 50 out of 0 to 200 is 25 percent.
        volume.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(0, 0, 200, 50));
        assertEquals("Slider, Volume, 25 percent", focus(service, volume));

        AccessibilityNodeInfo second = node("android.widget.TextView", "Bob");
        // Row index 1 is the second row, so it is spoken as position 2; a plain text view speaks
        // no role word.
        second.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(1, 1, 0, 1, false));
        AccessibilityNodeInfo list = node("android.widget.ListView", null, node("android.widget.TextView", "Al"), second,
                node("android.widget.TextView", "Cy"));
        // The list's CollectionInfo gives 3 rows and 1 column, which supplies the "of 3" in "2 of
        // 3".
        list.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(3, 1, false));
        assertEquals("Bob, 2 of 3", focus(service, second));

        // Turning roles off removes only the role word; text and both state words stay in the same
        // order.
        service.getCompositor().setSpeakRoles(false);
        assertEquals("Bluetooth, Off, Disabled", focus(service, bluetooth));
        // A click on a checkable says its new state.
        bluetooth.setChecked(true);
        // A click event on a checkable node speaks only its new state and the disabled word, not
        // its text.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, bluetooth));
        assertEquals("On, Disabled", lastSpoken(service).toString());
    }

    @Test
    public void emptyText() {
        ScreenReaderService service = ServiceHarness.connect();
        // A node is focused first so an earlier utterance exists for the empty-text case to
        // compare with.
        focus(service, node("android.widget.TextView", "Before"));

        // A node with empty text speaks nothing, so the last spoken text stays "Before".
        assertEquals("Before", focus(service, node("android.widget.TextView", "")));
        AccessibilityNodeInfo play = node("android.widget.ImageButton", null);
        play.setClickable(true);
        // A clickable image button with no text is spoken as a button with the word "Unlabelled".
        assertEquals("Button, Unlabelled", focus(service, play));
        // A text-less container is spoken as its children's texts joined in order.
        assertEquals("Alice, Online", focus(service, node("android.widget.LinearLayout", null,
                node("android.widget.TextView", "Alice"), node("android.widget.TextView", "Online"))));
        AccessibilityNodeInfo password = node("android.widget.EditText", "secret");
        password.setPassword(true);
        // With password speaking off, the field's text "secret" is replaced by the word
        // "Password".
        service.getGlobalVariables().setSpeakPasswords(false);
        assertEquals("Edit box, Password", focus(service, password));
    }

    @Test
    public void dispatcherDropsEventsWhileTheScreenIsOff() {
        ScreenReaderService service = ServiceHarness.connect();
        // The screen-off intent is passed straight to the monitor's receiver; whatever it speaks
        // is kept to show that later events add nothing.
        service.getRingerModeAndScreenMonitor().onReceive(service, new Intent(Intent.ACTION_SCREEN_OFF));
        CharSequence screenOff = lastSpoken(service);

        focus(service, node("android.widget.TextView", "Hidden"));
        // A focus event while the screen is off is dropped, so the last spoken text is unchanged.
        assertEquals(screenOff, lastSpoken(service));
        AccessibilityEvent announcement = event(AccessibilityEvent.TYPE_ANNOUNCEMENT, null);
        announcement.getText().add("Download done");
        service.onAccessibilityEvent(announcement);
        // Announcements still pass while the screen is off and are spoken from the event's own
        // text.
        assertEquals("Download done", lastSpoken(service).toString());

        // Without self-refresh focus (the default) a focused node's own change is not spoken.
        service.getRingerModeAndScreenMonitor().onReceive(service, new Intent(Intent.ACTION_SCREEN_ON));
        AccessibilityNodeInfo clock = node("android.widget.TextView", "10:00");
        focus(service, clock);
        clock.setText("10:01");
        AccessibilityEvent change = event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, clock);
        change.setContentChangeTypes(AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT);
        service.onAccessibilityEvent(change);
        // The focused clock's text changed to "10:01", but the last spoken text is still its focus
        // text "10:00".
        assertEquals("10:00", lastSpoken(service).toString());
    }
}
