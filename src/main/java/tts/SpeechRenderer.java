package tts;

import java.io.ByteArrayOutputStream;

/**
 * Changes the speed of 16-bit PCM speech without changing its pitch: PCM is fed in and read back
 * at the speech rate. Segments of 30 ms are taken from the input every 20 ms times the rate and
 * laid 20 ms apart, each cross-faded over 10 ms into the one before at the offset (within 5 ms)
 * where the two match best, so the waveform keeps its period.
 */
public class SpeechRenderer {
    private final int channels;
    private final int overlap;
    private final int search;
    private float speechRate = 1.0f;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] output = new byte[0];
    private int outputPos;
    /** Input samples not yet consumed (interleaved), and their count in frames. */
    private short[] input = new short[0];
    private int inputFrames;
    /** Where the next segment is taken from, in frames of input. */
    private double position;
    /** The last overlap frames of the previous segment, faded out into the next one. */
    private short[] tail;

    public SpeechRenderer(int sampleRate, int channels) {
        this.channels = Math.max(1, channels);
        overlap = Math.max(1, sampleRate / 100);
        search = overlap / 2;
    }

    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }

    public void feed(byte[] pcm, int length) {
        if (speechRate == 1.0f) {
            pending.write(pcm, 0, length);
            return;
        }
        append(pcm, length);
        render();
    }

    /**
     * Ends an utterance: the input still held back is rendered, followed by up to two segments of
     * silence, and the next feed starts afresh.
     */
    public void flush() {
        if (tail != null || inputFrames > 0) {
            int frames = 3 * overlap + search + (int) Math.ceil(2 * overlap * speechRate);
            append(new byte[2 * channels * frames], 2 * channels * frames);
            render();
        }
        inputFrames = 0;
        position = 0;
        tail = null;
    }

    private void append(byte[] pcm, int length) {
        int samples = length / 2;
        int used = inputFrames * channels;
        if (used + samples > input.length) {
            short[] grown = new short[Math.max(input.length * 2, used + samples)];
            System.arraycopy(input, 0, grown, 0, used);
            input = grown;
        }
        for (int i = 0; i < samples; i++) {
            input[used + i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        inputFrames += samples / channels;
    }

    private void render() {
        int segment = 3 * overlap;
        double hop = 2 * overlap * speechRate;
        while (position + search + segment <= inputFrames) {
            int start = (int) position;
            if (tail != null) {
                start = bestMatch(start);
                for (int i = 0; i < overlap * channels; i++) {
                    float fade = (float) (i / channels) / overlap;
                    write(Math.round(tail[i] * (1 - fade) + input[start * channels + i] * fade));
                }
            } else {
                for (int i = 0; i < overlap * channels; i++) {
                    write(input[start * channels + i]);
                }
            }
            for (int i = overlap * channels; i < 2 * overlap * channels; i++) {
                write(input[start * channels + i]);
            }
            tail = new short[overlap * channels];
            System.arraycopy(input, (start + 2 * overlap) * channels, tail, 0, tail.length);
            position += hop;
        }
        // Drops the input no later segment can reach.
        int drop = Math.max(0, Math.min((int) position - search, inputFrames));
        if (drop > 0) {
            System.arraycopy(input, drop * channels, input, 0, (inputFrames - drop) * channels);
            inputFrames -= drop;
            position -= drop;
        }
    }

    /** The start near the given one whose first overlap frames are most like the tail. */
    private int bestMatch(int start) {
        int best = start;
        double bestScore = -Double.MAX_VALUE;
        for (int candidate = Math.max(0, start - search); candidate <= start + search; candidate++) {
            double product = 0;
            double energy = 1;
            for (int i = 0; i < overlap * channels; i++) {
                int sample = input[candidate * channels + i];
                product += (double) sample * tail[i];
                energy += (double) sample * sample;
            }
            double score = product / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private void write(int sample) {
        sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
        pending.write(sample & 0xff);
        pending.write((sample >> 8) & 0xff);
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
