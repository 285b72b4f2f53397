/*
 * Runs speech jobs through the service as the harness connects it, and provides the event and
 * focus helpers that the other speech tests import. The tests check the start-up announcement,
 * rotation, click sounds and vibration, and the BaoyiTTSService entry point. That entry point
 * speaks other apps' text only while the reader is enabled, and drops waiting text when the engine
 * fails to start. The last test checks how emoji in chat packages are spoken by name.
 */
package speech;

import static com.wellelor.screenreader_huawei.ServiceHarness.lastSpoken;
import static com.wellelor.screenreader_huawei.ServiceHarness.startEngine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.screenreader.ttsservice.BaoyiTTSService;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

import app.settings.PreferenceSettings;
import controller.FeedbackControllerImpl;

/** The speech jobs, run through the service as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    /**
     * Creates an event of the given type from package "com.example.app"; the source node is
     * attached through the Robolectric shadow only when one is given, so a null source leaves the
     * event without a node.
     */
    static AccessibilityEvent event(int type, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName("com.example.app");
        if (source != null) {
            ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        }
        return event;
    }

    /** Focuses the node as the system does and returns what was spoken for it. */
    static String focus(ScreenReaderService service, AccessibilityNodeInfo node) {
        node.setAccessibilityFocused(true);
        // String.valueOf turns a missing utterance into the string "null", so callers always get a
        // string to compare.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, node));
        return String.valueOf(lastSpoken(service));
    }

    @Test
    public void focusedNodeIsSpokenWithTextAndRoleByTheEngine() {
        ScreenReaderService service = ServiceHarness.connect();
        ShadowTextToSpeech tts = startEngine();
        // Starting the engine after connecting speaks the service-on announcement through it.
        assertEquals("Screen reader on", tts.getLastSpokenText());

        assertEquals("Button, Send", focus(service, ServiceHarness.node("android.widget.Button", "Send")));
        assertEquals("Button, Send", tts.getLastSpokenText());
        // The utterance counts as speaking until the main looper runs its completion, after which
        // isSpeaking is false.
        assertTrue(service.getSpeechController().isSpeaking());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.getSpeechController().isSpeaking());
    }

    @Test
    public void serviceStateAndRotationAreAnnounced() {
        ScreenReaderService service = ServiceHarness.connect();
        assertEquals("Screen reader on", lastSpoken(service).toString());

        Configuration landscape = new Configuration(service.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        // The orientation announcement is delayed, so the looper is advanced two seconds before
        // checking it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("Landscape", lastSpoken(service).toString());
    }

    @Test
    public void clickPlaysEarconAtTheSoundVolumeAndVibrates() throws Exception {
        ScreenReaderService service = ServiceHarness.connect();
        // The sound volume is stored as the string "0.4"; the earcon below is expected at that
        // volume as a float.
        PreferenceSettings.putString(service, "android_sound_volume", "0.4");
        AccessibilityEvent click = event(AccessibilityEvent.TYPE_VIEW_CLICKED, null);
        click.getText().add("OK");
        service.onAccessibilityEvent(click);

        // soundPool is a private field, read by reflection to reach the shadow that records each
        // playback and its volume.
        Field pool = FeedbackControllerImpl.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertEquals(0.4f, shadowOf((SoundPool) pool.get(service.getFeedbackController()))
                .getResourcePlaybacks(R.raw.view_clicked).get(0).leftVolume, 0.001f);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // The click vibrates with the pattern {0, 20}: no delay, then 20 ms.
        assertArrayEquals(new long[] {0, 20}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void ttsServiceSpeaksThroughTheRunningReader() {
        Context context = RuntimeEnvironment.getApplication();
        // Listing the reader in the enabled accessibility services is what marks it as running for
        // BaoyiTTSService.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/com.wellelor.screenreader_huawei.ScreenReaderService");
        ServiceHarness.connect();
        ShadowTextToSpeech engine = startEngine();
        BaoyiTTSService tts = Robolectric.setupService(BaoyiTTSService.class);

        // The text comes from another package and is spoken through the reader's engine because
        // the reader is enabled.
        tts.onStartCommand(new Intent().putExtra("byhd_tts_text", "Hello").putExtra("byhd_tts_source", "com.other"), 0, 1);
        assertEquals("Hello", engine.getLastSpokenText());
    }

    @Test
    public void ttsServiceRefusesOtherAppsWhileTheReaderIsOff() {
        // The reader is set up without connecting it and is not listed as enabled, so it counts as
        // off.
        ScreenReaderService service = Robolectric.setupService(ScreenReaderService.class);
        BaoyiTTSService tts = Robolectric.setupService(BaoyiTTSService.class);
        ShadowTextToSpeech engine = startEngine();

        tts.onStartCommand(new Intent().putExtra("byhd_tts_text", "Hello").putExtra("byhd_tts_source", "com.other"), 0, 1);
        // Text from another package is refused: neither the engine nor the reader speaks anything.
        assertNull(engine.getLastSpokenText());
        assertNull(lastSpoken(service));

        // Text from the service's own package is still accepted, and "?" is spoken by its name.
        tts.onStartCommand(new Intent().putExtra("byhd_tts_text", "?")
                .putExtra("byhd_tts_source", tts.getPackageName()), 0, 1);
        assertEquals("question mark", engine.getLastSpokenText());
    }

    @Test
    public void ttsServiceDropsWaitingTextWhenTheEngineFailsToStart() {
        Robolectric.setupService(ScreenReaderService.class);
        BaoyiTTSService tts = Robolectric.setupService(BaoyiTTSService.class);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        tts.onStartCommand(new Intent().putExtra("byhd_tts_text", "Hello")
                .putExtra("byhd_tts_source", tts.getPackageName()), 0, 1);
        // The engine reports a failed start, and the text that was waiting for it is dropped
        // instead of spoken.
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);
        assertNull(engine.getLastSpokenText());
    }

    @Test
    public void chatEmojiIsReadByName() {
        ScreenReaderService service = ServiceHarness.connect();
        AccessibilityEvent focused = event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, null);
        focused.setPackageName("com.tencent.mobileqq");
        focused.setClassName("android.widget.TextView");
        focused.getText().add("Hi \uD83C\uDF39");
        // In the first chat package the emoji is replaced by its name followed by an ideographic
        // comma.
        service.onAccessibilityEvent(focused);
        assertEquals("Hi rose\u3001", lastSpoken(service).toString());
        focused.setPackageName("com.tencent.mm");
        // In the second chat package text codes such as "/::)" are replaced by names in the same
        // way.
        focused.getText().set(0, "Hello /::) see you /::B");
        service.onAccessibilityEvent(focused);
        assertEquals("Hello smile\u3001 see you drool\u3001", lastSpoken(service).toString());
    }
}
