/*
 * Tests the Speaker: how its priority argument picks the engine's queue mode, what interrupt and
 * mute do, and which status values reach the status callback. It also checks the path taken when
 * the speech rate differs from 1, where text is synthesized and played through AudioTrack. Further
 * tests cover long text split into pieces, the hint spoken after a focus, and the keyboard echo of
 * characters and words. Each test connects a fresh service and, where the engine matters, starts
 * the shadow engine with startEngine.
 */
package speech;

import static com.wellelor.screenreader_huawei.ServiceHarness.lastSpoken;
import static com.wellelor.screenreader_huawei.ServiceHarness.node;
import static com.wellelor.screenreader_huawei.ServiceHarness.startEngine;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speech.SpeechJobsTest.focus;

import android.media.AudioFormat;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.settings.PreferenceSettings;
import tts.DefaultPrefsProvider;

/** The speech queue's rules, the hint that follows spoken focus, and the keyboard echo. */
@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {

    @Test
    public void queueModesInterruptHoldAndMute() {
        ScreenReaderService service = ServiceHarness.connect();
        ShadowTextToSpeech tts = startEngine();
        Speaker speaker = service.getSpeechController();
        List<Integer> statuses = new ArrayList<>();

        // "one" is spoken with 2 as its second argument; the next utterance, spoken with 0, is
        // then queued behind it with QUEUE_ADD instead of interrupting it.
        speaker.speak("one", 2, 0, null, null, null, statuses::add, null);
        speaker.speak("two", 0, 0, null, null, null, statuses::add, null);
        assertEquals("an uninterruptible utterance makes the next wait", TextToSpeech.QUEUE_ADD, tts.getQueueMode());
        // interrupt(false) leaves both utterances in place, so no status is reported yet.
        speaker.interrupt(false);
        assertTrue(statuses.isEmpty());
        // Priority 3 flushes the queue: both earlier utterances report status 3 at once, while the
        // third's own status comes only after the main looper runs.
        speaker.speak("three", 3, 0, null, null, null, statuses::add, null);
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        assertEquals(asList(3, 3), statuses);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the third utterance finish, adding status 4.
        assertEquals(asList(3, 3, 4), statuses);

        speaker.setMuted(true);
        // While muted, a normal utterance is not spoken and reports status 5 to its callback.
        speaker.speak("four", 0, 0, null, null, null, statuses::add, null);
        assertEquals(Integer.valueOf(5), statuses.get(3));
        // The five-argument overload with 4 as its third argument still reaches the engine while
        // muted.
        speaker.speak("five", 0, 4, null, null);
        assertEquals("five", tts.getLastSpokenText());
    }

    @Test
    public void utteranceAtAnotherRateIsPlayedToItsEndThenQueuedLongTextIsSynthesized() {
        ScreenReaderService service = ServiceHarness.connect();
        ShadowTextToSpeech tts = startEngine();
        // A rate of "1.5" makes the speaker hand text to synthesizeToFile instead of speaking it
        // directly.
        DefaultPrefsProvider.getSharedPreferences(service).edit()
                .putString(service.getString(R.string.pref_speech_rate_key), "1.5").commit();
        Speaker speaker = service.getSpeechController();
        // The id is read before speak because the test uses it as the id of the "Hi" utterance
        // when it drives the progress listener below.
        String id = String.valueOf(speaker.nextUtteranceId());
        speaker.speak("Hi", 0, 0, null, null);
        assertEquals("Hi", tts.getLastSynthesizeToFileText());
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every byte written to any AudioTrack is collected so the test can check what was played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        // A quarter second of 16 kHz speech that is silent but for its last 10 ms.
        byte[] said = new byte[8000];
        for (int i = 7681; i < said.length; i += 2) {
            said[i] = 0x40;
        }
        UtteranceProgressListener engine = tts.getUtteranceProgressListener();
        // The listener is driven as an engine would: synthesis begins at 16000 Hz, 16-bit, mono,
        // the audio arrives in one call, then the utterance is done.
        engine.onBeginSynthesis(id, 16000, AudioFormat.ENCODING_PCM_16BIT, 1);
        engine.onAudioAvailable(id, said);
        engine.onDone(id);
        boolean endPlayed = false;
        // Any nonzero byte in the played output can only come from the final 10 ms, so this checks
        // that the end of the utterance was played and not cut off.
        for (byte b : played.toByteArray()) {
            endPlayed |= b != 0;
        }
        assertTrue(endPlayed);

        speaker.speak("This is a sentence, longer than twenty four chars", 1, 0, null, null);
        // With priority 1, the first piece handed to synthesis is the text up to and including the
        // first comma and its space.
        assertEquals("This is a sentence, ", tts.getLastSynthesizeToFileText());
    }

    @Test
    public void hintFollowsTheSpokenFocus() {
        ScreenReaderService service = ServiceHarness.connect();
        ShadowTextToSpeech tts = startEngine();
        AccessibilityNodeInfo send = node("android.widget.Button", "Send");
        send.setClickable(true);
        focus(service, send);
        // The hint comes after the focus text with a delay; idling one second lets it reach the
        // engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Double tap to activate", tts.getLastSpokenText());
        // The hint is not what the user repeats or copies.
        assertEquals("Button, Send", lastSpoken(service).toString());
    }

    /**
     * Builds a text-changed event on an edit box: before and after text, the index where the
     * change starts, and the counts of characters added and removed.
     */
    private static AccessibilityEvent typed(String before, String after, int from, int added, int removed) {
        AccessibilityEvent event = SpeechJobsTest.event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, null);
        event.setClassName("android.widget.EditText");
        event.setBeforeText(before);
        event.getText().add(after);
        event.setFromIndex(from);
        event.setAddedCount(added);
        event.setRemovedCount(removed);
        return event;
    }

    @Test
    public void keyboardEchoesCharactersThenWords() {
        ScreenReaderService service = ServiceHarness.connect();
        service.onAccessibilityEvent(typed("", "H", 0, 1, 0));
        // One added uppercase letter is echoed as "capital" and the letter.
        assertEquals("capital H", lastSpoken(service).toString());
        service.onAccessibilityEvent(typed("H", "H,", 1, 1, 0));
        // An added punctuation mark is echoed by its name.
        assertEquals("comma", lastSpoken(service).toString());
        service.onAccessibilityEvent(typed("H,", "H", 1, 0, 1));
        // A removed character is echoed by its name followed by "removed".
        assertEquals("comma removed", lastSpoken(service).toString());

        // Keyboard echo "2" switches to word echo, so a single letter alone adds nothing: the last
        // spoken text is still "comma removed".
        PreferenceSettings.getSharedPreferences(service).edit()
                .putString(service.getString(R.string.pref_keyboard_echo_key), "2").commit();
        service.onAccessibilityEvent(typed("H", "Hi", 1, 1, 0));
        assertEquals("comma removed", lastSpoken(service).toString());
        service.onAccessibilityEvent(typed("Hi", "Hi ", 2, 1, 0));
        // Typing a space completes the word, and "Hi" is spoken.
        assertEquals("Hi", lastSpoken(service).toString());
    }
}
