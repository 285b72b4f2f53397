/*
 * Checks under Robolectric that EventQueue keeps only recent events of a type while holding their
 * arrival order, and that a flag of the RecentFlags singleton reads true once and only shortly
 * after it is set.
 */
package accessibility.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EventQueueAndFlagsTest {

    private static AccessibilityEvent event(int type, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        // The text marks each event, so the order in which the queue gives them back can be read
        // from getText().
        event.getText().add(text);
        return event;
    }

    @Test
    public void queueKeepsTheNewestTwoEventsOfATypeAndTheOrder() {
        EventQueue queue = new EventQueue();
        queue.offer(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, "a"));
        queue.offer(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "click"));
        queue.offer(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, "b"));
        queue.offer(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, "c"));

        // Of the three focus events, the first (a) is expected to be gone, while the click offered
        // between them keeps its place before b and c.
        assertEquals("[click]", queue.next().getText().toString());
        assertEquals("[b]", queue.next().getText().toString());
        assertEquals("[c]", queue.next().getText().toString());
        assertNull(queue.next());
        assertTrue(queue.isEmpty());
    }

    @Test
    public void recentFlagIsSeenOnceAndOnlyShortlyAfterItIsSet() {
        RecentFlags flags = RecentFlags.getInstance();
        flags.setFlag(6);
        assertTrue(flags.checkAndClearRecentFlag(6));
        assertFalse(flags.checkAndClearRecentFlag(6));

        flags.setFlag(15);
        // Moves Robolectric's clock 1500 ms on, past the recent window, so the later read must be
        // false.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertFalse(flags.checkAndClearRecentFlag(15));
        assertFalse(flags.checkAndClearRecentFlag(2));
    }
}
