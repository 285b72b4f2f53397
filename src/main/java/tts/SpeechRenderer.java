package tts;

import java.io.ByteArrayOutputStream;

/**
 * Changes the speed of 16-bit PCM speech without changing its pitch: PCM is fed in and read back
 * at the speech rate.
 */
public class SpeechRenderer {
    private final int sampleRate;
    private final int channels;
    private float speechRate = 1.0f;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] output = new byte[0];
    private int outputPos;

    public SpeechRenderer(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }

    public void feed(byte[] pcm, int length) {
        // PENDING(#10): time-stretch by speechRate; the PCM passes unchanged for now.
        pending.write(pcm, 0, length);
    }

    /** Copies up to max bytes of rendered PCM into out; 0 when drained. */
    public int read(byte[] out, int max) {
        if (outputPos >= output.length) {
            output = pending.toByteArray();
            pending.reset();
            outputPos = 0;
        }
        int count = Math.min(max, output.length - outputPos);
        System.arraycopy(output, outputPos, out, 0, count);
        outputPos += count;
        return count;
    }
}
