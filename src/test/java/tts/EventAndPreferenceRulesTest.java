/*
 * Tests the helpers that event handlers and settings use. EventTextUtil must join an event's text,
 * fall back to its description and match event masks. DefaultPrefsProvider must read booleans,
 * floats and ints, falling back to resource defaults when a value is missing or unreadable.
 */
package tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the event handlers and the service's settings rest on (their users, the in-call
 * gesture handler, the explore-by-touch overlay and the service, build only with the service).
 */
@RunWith(RobolectricTestRunner.class)
public class EventAndPreferenceRulesTest {

    @Test
    public void eventTextJoinsItemsElseDescriptionElseNull() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.getText().add("Incoming call");
        event.getText().add("");
        event.getText().add("Mum");
        event.setContentDescription("ignored");
        // The empty item is skipped and the others are joined with a space; the content
        // description is ignored while the event has text.
        assertEquals("Incoming call Mum", EventTextUtil.getEventText(event).toString());

        event.getText().clear();
        // With no text items the content description is used instead.
        assertEquals("ignored", EventTextUtil.getEventText(event).toString());

        // No text at all is null, so the in-call handler drops its stale text.
        event.setContentDescription(null);
        // With neither text nor description the result is null.
        assertNull(EventTextUtil.getEventText(event));
    }

    @Test
    public void eventMaskTakesOnlyItsTypes() {
        int mask = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        AccessibilityEvent change = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        // The event matches when its type is one of the bits in the mask; a click is not in this
        // mask.
        assertTrue(EventTextUtil.matchesEventMask(change, mask));
        assertFalse(EventTextUtil.matchesEventMask(
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED), mask));

        // A content change counts as a state-description change only once that change type is set
        // on it.
        assertFalse(EventTextUtil.isStateDescriptionChange(change));
        change.setContentChangeTypes(AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION);
        assertTrue(EventTextUtil.isStateDescriptionChange(change));
    }

    @Test
    public void preferenceReadsFallBackToResourceDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        SharedPreferences prefs = DefaultPrefsProvider.getPreferences(context);

        // With nothing stored, the boolean comes from the resource default, which is true here.
        assertTrue(DefaultPrefsProvider.getBoolean(prefs, res,
                R.string.pref_explore_by_touch_key, R.bool.pref_explore_by_touch_default));
        // The value is written under the key string looked up from resources, so the next read
        // sees false instead of the default.
        DefaultPrefsProvider.putBoolean(prefs, res, R.string.pref_explore_by_touch_key, false);
        assertFalse(DefaultPrefsProvider.getBoolean(prefs, res,
                R.string.pref_explore_by_touch_key, R.bool.pref_explore_by_touch_default));

        // List preferences keep numbers as text; an unreadable value gives the resource default.
        assertEquals(1.0f, DefaultPrefsProvider.getFloat(prefs, res,
                R.string.pref_speech_rate_key, R.string.pref_speech_rate_default), 0f);
        prefs.edit().putString(res.getString(R.string.pref_speech_rate_key), "1.5")
                .putString(res.getString(R.string.pref_speech_volume_key), "loud").commit();
        assertEquals(1.5f, DefaultPrefsProvider.getFloat(prefs, res,
                R.string.pref_speech_rate_key, R.string.pref_speech_rate_default), 0f);
        // "loud" cannot be read as a number, so the volume falls back to its resource default of
        // 100.
        assertEquals(100, DefaultPrefsProvider.getInt(prefs, res,
                R.string.pref_speech_volume_key, R.string.pref_speech_volume_default));
    }
}
