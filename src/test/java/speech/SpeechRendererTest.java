/*
 * Renders one second of a 200 Hz tone through SpeechRenderer at rates 2.0 and 0.5, and checks that
 * the output's length scales by 1/rate while its pitch, measured by zero crossings per second,
 * stays near 400.
 */
package speech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import tts.SpeechRenderer;

/** The renderer changes the length of speech by the rate and keeps its pitch. */
public class SpeechRendererTest {

    /** Renders one second of a 200 Hz tone in chunks; gives {seconds out, zero crossings a second}. */
    private static double[] render(float rate) {
        // 16000 Hz, one channel: one second is 16000 samples, or 32000 bytes.
        SpeechRenderer renderer = new SpeechRenderer(16000, 1);
        renderer.setSpeechRate(rate);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[2000];
        byte[] buffer = new byte[4096];
        for (int i = 0; i < 16000; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 200 * i / 16000));
            // Each sample is written low byte first into the 1000-sample chunk, at byte 2 × (i mod
            // 1000).
            chunk[2 * (i % 1000)] = (byte) sample;
            chunk[2 * (i % 1000) + 1] = (byte) (sample >> 8);
            // The chunk is fed each time its 1000 samples are full, so one second goes in as 16
            // feeds of 2000 bytes.
            if (i % 1000 == 999) {
                renderer.feed(chunk, chunk.length);
                // All available output is drained after every feed, so nothing stays buffered
                // between feeds.
                for (int n; (n = renderer.read(buffer, buffer.length)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        byte[] pcm = out.toByteArray();
        int crossings = 0;
        // Byte i − 1 is the high byte of the previous sample and byte i + 1 that of the current
        // one; a change of sign between them counts one zero crossing.
        for (int i = 2; i + 1 < pcm.length; i += 2) {
            if ((pcm[i - 1] < 0) != (pcm[i + 1] < 0)) {
                crossings++;
            }
        }
        // 32000 bytes per second of 16-bit mono audio at 16 kHz.
        double seconds = pcm.length / 32000.0;
        return new double[] {seconds, crossings / seconds};
    }

    @Test
    public void speedChangesAndPitchStays() {
        double[] fast = render(2.0f);
        assertEquals(0.5, fast[0], 0.05);
        // A 200 Hz tone crosses zero twice a cycle, 400 times a second, so about 400 means the
        // pitch is unchanged.
        assertEquals(400, fast[1], 20);
        double[] slow = render(0.5f);
        assertEquals(2.0, slow[0], 0.1);
        assertEquals(400, slow[1], 20);
    }
}
