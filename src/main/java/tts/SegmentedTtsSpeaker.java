/*
 * Speaks text through a TextToSpeech engine, and when the speech rate is not 1.0 it plays the
 * audio itself. In that mode the engine synthesizes to files, and the PCM it reports in
 * onAudioAvailable goes through a SpeechRenderer set to the rate and then into an AudioTrack.
 * Longer text is split first around phone numbers and URLs, then into pieces of about 25
 * characters at break characters, and each onDone or onError starts synthesis of the next piece.
 * The first piece keeps the caller's utterance ID and later ones get IDs starting with seg_, which
 * are kept from the wrapped listener, so it sees one start and one done per utterance. At rate 1.0
 * speak hands the text straight to the engine and callbacks pass through.
 */
package tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SegmentedTtsSpeaker extends UtteranceProgressListener {

    // 匹配电话号码和网址
    private static final Pattern LINK_PATTERN = Pattern.compile(buildLinkPattern());
    /**
     * The wrapped listener; it receives callbacks for whole utterances, not for seg_ segments.
     */
    private UtteranceProgressListener listener;
    /**
     * Only when this is true does shutdown also shut down the engine.
     */
    private boolean ownsTts = false;
    private boolean accessibilityUsage, ttsUnavailable;
    /**
     * True from onBeginSynthesis until the last segment's onDone. A speak call that arrives while
     * it is true only queues its segments onto the running chain.
     */
    private boolean synthesizing = false;
    private TextToSpeech tts;
    private SpeechRenderer renderer;
    private float speechRate;
    private AudioTrack track;
    private String cacheDirPath;
    /**
     * Pieces still to be synthesized, in speaking order; onDone and onError take them from the
     * head.
     */
    private LinkedList<Segment> segments = new LinkedList<>();
    private String utteranceId;
    /**
     * Copy of the caller's params, reused for every chained segment; it is set only when text gets
     * split.
     */
    private Bundle params;
    /**
     * Output files in creation order; each finished, failed or stopped utterance deletes the
     * oldest one.
     */
    private LinkedList<File> files = new LinkedList<>();
    /**
     * Format the track is built for. onBeginSynthesis replaces it with what the engine reports and
     * rebuilds the track when they differ.
     */
    private int sampleRate = 16000, encoding = AudioFormat.ENCODING_PCM_16BIT, channelMode
            = 1;


    /**
     * creates a new segmented text to speech speaker
     *
     * @param context            the context
     * @param tts                the tts engine
     * @param ownsTts            whether the speaker owns the tts engine
     * @param speechRate         the speech rate
     * @param accessibilityUsage whether or not the audio track should use the accessibility usage
     */
    public SegmentedTtsSpeaker(Context context, TextToSpeech tts, boolean ownsTts, float
            speechRate, boolean accessibilityUsage) {
        this.tts = tts;
        this.ownsTts = ownsTts;
        ttsUnavailable = isTtsUnavailable(tts);
        this.speechRate = speechRate;
        this.accessibilityUsage = accessibilityUsage;
        tts.setOnUtteranceProgressListener(this); // 设置引擎的合成监听器为当前的监听器
        initCacheDir(context); // 初始化合成引擎输出音频的存放目录
        // Builds a track and renderer only if the rate already differs from 1.0.
        refreshAudioTrack();
    }

    private SpeechRenderer createRenderer(float speechRate) {
        // Built for the current sampleRate and one channel. resetAudioTrack clears it, so a format
        // change gets a fresh renderer.
        SpeechRenderer renderer = new SpeechRenderer(sampleRate, 1);
        renderer.setSpeechRate(speechRate);
        return renderer;
    }

    private AudioTrack createAudioTrack() {
        int channels = getChannelMask();
        // At least 1024 bytes, even when the platform minimum is smaller or is a negative error
        // code.
        int buffer = Math.max(1024, AudioTrack.getMinBufferSize(sampleRate, channels, encoding));
        android.media.AudioTrack.Builder builder = new android.media.AudioTrack.Builder();
        AudioAttributes.Builder b = new android.media.AudioAttributes.Builder();
        b.setUsage(accessibilityUsage ? AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY
                : AudioAttributes.USAGE_MEDIA).setContentType
                (AudioAttributes.CONTENT_TYPE_SPEECH);
        builder.setAudioAttributes(b.build());

        android.media.AudioFormat.Builder formatBuilder = new android.media.AudioFormat.Builder();
        // The track always uses 16-bit PCM; the encoding field is only compared in
        // onBeginSynthesis.
        formatBuilder.setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate)
                .setChannelMask(channels);

        AudioTrack track = builder.setAudioFormat(formatBuilder.build()).setBufferSizeInBytes
                (buffer).setTransferMode(AudioTrack.MODE_STREAM).build();

        // A track that fails to initialize is released and null is returned in its place.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            track = null;
        } else {
            track.setVolume(1.0f);
        }
        return track;
    }

    private void deleteOldestFile() {
        if (files != null) {
            try {
                // Takes the file off the queue, then deletes it. On an empty queue removeFirst
                // throws and the exception is ignored, so an extra call does nothing.
                files.removeFirst().delete();
            } catch (Exception ignored) {
            }
        }
    }

    public static File getTempDir(Context context) {
        // Device-protected storage can be used before the user unlocks the device.
        Context safeContext = ContextCompat.createDeviceProtectedStorageContext(context);
        return new File(safeContext.getCacheDir(), "temptts");
    }

    private static String buildLinkPattern() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        /* 移动电话号码 */
        builder.append("(\\+\\d{1,3}[- ]?)?((\\d{6,11})|(\\d{1,3}[ -]\\d{1,4}[ -]\\d{1,4}))");
        builder.append(")|(");
        /* 固定电话号码 */
        builder.append("(\\+\\d{1,3}[- ]?)?([\\(]\\d{3,4}[\\)][ -])((\\d{1,4}[ -]\\d{1,4})|(\\d{2,5}))");
        builder.append(")|(");
        /* 整串url */
        builder.append("(([a-zA-z]+://)|(www+\\.))[^\\s]*");
        builder.append(")");
        return builder.toString();
    }

    private void refreshAudioTrack() {
        // Runs only at a rate other than 1.0. An existing renderer is kept, which is why
        // resetAudioTrack clears it before calling here.
        if (shouldPlayLocally()) {
            track = createAudioTrack();
            if (renderer == null)
                renderer = createRenderer(speechRate);
        }
    }

    private void resetAudioTrack() {
        if (track != null) {
            track.release();
            track = null;
        }
        renderer = null;

        refreshAudioTrack();
    }

    private void writeSynthesized(AudioTrack track, byte[] buffer) {
        // The output buffer is twice the input size, at least 1024 bytes. read is called until it
        // returns nothing, so one fed buffer may be written in several pieces. Example: 4096 input
        // bytes use an 8192-byte output buffer.
        byte[] output = new byte[Math.max(1024, buffer.length * 2)];
        renderer.feed(buffer, buffer.length);
        int count;
        do {
            count = renderer.read(output, output.length);
            if (count > 0)
                track.write(output, 0, count);
        }
        while (count > 0);
    }

    private void initCacheDir(Context context) {
        File folder = getTempDir(context);
        // mkdir creates only the last directory, so the cache directory above it must already
        // exist.
        if (!folder.exists())
            folder.mkdir();

        cacheDirPath = folder.getAbsolutePath();
    }

    /**
     * 将输入的字符串根据 LINK_PATTERN 切割成电话号码/网址片段和其余文本片段
     *
     * @param str 输入的字符串
     * @return 按原顺序排列的片段列表
     */
    private ArrayList<String> splitAroundLinks(String str) {
        // Example: "call 5551234567 now" gives "call ", "5551234567" and " now". Text before,
        // between and after matches is kept, and an empty or null string gives an empty list.
        ArrayList<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        Matcher linkMatcher = LINK_PATTERN.matcher(str);
        int lastEnd = 0;
        while (linkMatcher.find()) {
            final String group = linkMatcher.group();
            int start = linkMatcher.start();
            if (lastEnd != start) {
                String text = str.substring(lastEnd, start);
                result.add(text);
            }
            result.add(group);
            lastEnd = linkMatcher.end();
        }
        if (lastEnd != str.length()) {
            result.add(str.substring(lastEnd));
        }
        return result;
    }

    /**
     * Appends segments for one piece of text, and addR true gives the first segment the bare
     * utterance ID. Text under 24 characters becomes one segment unless it is all whitespace.
     * Longer text is cut after the last break character within about 24 characters of the segment
     * start, or after 25 characters if there is none. Example: 30 characters with no break give
     * segments of 25 and 5 characters.
     */
    public void addSegments(String text, boolean addR) {
        int length = text.length();
        if (length < 24) {
            if (TextUtils.getTrimmedLength(text) == 0) {
                return;
            }
            Segment segment = new Segment();
            segment.text = text;
            // 如果是首段，则与本次 speak 的 utteranceId 保持一致
            if (addR) {
                segment.segmentId = utteranceId;
            } else {
                segment.segmentId = String.format("%s%d_%s", "seg_", segments.size() + 1,
                        utteranceId);
            }
            segments.add(segment);
            return;
        }
        int lastR = 0;
        int criterion = 24;
        while (lastR < length) {
            // Keeps the search start inside the text.
            if (criterion >= text.length()) {
                criterion = text.length() - 1;
            }
            char ch = text.charAt(criterion);
            // Walks back to the nearest break character after lastR; reaching lastR means none was
            // found.
            while (!isBreakChar(ch) && criterion > lastR) {
                ch = text.charAt(--criterion);
            }
            // No break was found, so the cut moves 24 characters forward and the segment is 25
            // characters long unless clamped.
            if (lastR == criterion)
                criterion += 24;
            if (criterion >= text.length()) {
                criterion = text.length() - 1;
            }
            int end = criterion + 1;
            // What is left fits in one segment, so it takes everything to the end, whether or not
            // it ends on a break.
            if (text.length() - lastR <= 24) {
                end = text.length();
            }
            String m = text.substring(lastR, end);
            Segment segment = new Segment();
            segment.text = m;
            // 如果是首段，则与本次 speak 的 utteranceId 保持一致
            if (addR) {
                segment.segmentId = utteranceId;
                addR = false;
            } else {
                // Example: with two segments already queued and utteranceId u1 this gives
                // seg_3_u1. The ID still contains utteranceId, which onAudioAvailable and onDone
                // check for.
                segment.segmentId = String.format("%s%d_%s", "seg_", segments.size() + 1,
                        utteranceId);
            }
            segments.add(segment);
            // Next search starts 23 characters past the new lastR, because criterion sits one
            // before end.
            criterion += 24;
            lastR = end;
        }
    }

    public void shutdown() {
        // The engine is shut down only if this speaker owns it, but the track and renderer are
        // always released; reinitialize relies on this.
        if (ownsTts) {
            if (tts != null) {
                tts.shutdown();
                tts = null;
                ownsTts = false;
            }
        }
        if (track != null) {
            track.release();
            track = null;
        }
        renderer = null;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onAudioAvailable(String s, byte[] bytes) {
        super.onAudioAvailable(s, bytes);

        // Segment audio is kept from the wrapped listener, so it sees only data reported under
        // non-seg_ IDs, such as the first segment's.
        if (listener != null) {
            // 转发非分段的语音数据到上层
            if (!s.startsWith("seg_")) {
                listener.onAudioAvailable(s, bytes);
            }
        }

        // 属于当前朗读的回调，将音频数据提取出来，写入到播放器播放
        if (shouldPlayLocally() && synthesizing && s.contains(utteranceId)) {
            try {
                writeSynthesized(track, bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onBeginSynthesis(String s, int sampleRateInHz, int audioFormat, int channelCount) {
        super.onBeginSynthesis(s, sampleRateInHz, audioFormat, channelCount);

        // A format different from the track's rebuilds track and renderer before any audio of this
        // utterance is written.
        if (shouldPlayLocally()) {
            if (sampleRate != sampleRateInHz ||
                    encoding != audioFormat ||
                    channelMode != channelCount) {
                sampleRate = sampleRateInHz;
                encoding = audioFormat;
                channelMode = channelCount;
                resetAudioTrack();
            }
            synthesizing = true;
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                return;
            }
            // The track is started once per run, and onDone stops it after the last segment.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                track.play();
            }
        }
        if (listener != null) {
            // 转发非分段的合成开始到上层
            if (!s.startsWith("seg_")) {
                listener.onBeginSynthesis(s, sampleRateInHz, audioFormat, channelCount);
            }
        }
    }

    @Override
    public void onDone(String s) {
        if (shouldPlayLocally()) {
            // s.contains(utteranceId)说明回调属于当前朗读
            if (s.contains(utteranceId)) {
                // Chains the next segment: it is synthesized with QUEUE_ADD into the oldest queued
                // file and is removed from the queue after the call.
                Segment segment = segments.peek();
                // 如果还有待合成的分段则继续合成，否则合成结束
                if (segment != null) {
                    // 合成分段内容
                    params.putInt("queue_type", TextToSpeech.QUEUE_ADD);
                    params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, segment.segmentId);
                    tts.synthesizeToFile(segment.text, params, files.peek(), segment.segmentId);
                    segments.removeFirst();
                    return;
                }
                // Last segment done: the chain ends here, and the listener is told once, under the
                // utterance ID rather than the segment's ID.
                synthesizing = false;
                if (track != null) {
                    // The end of the utterance that the renderer still holds is played first.
                    renderer.flush();
                    // An empty feed drains what flush pushed out of the renderer before the track
                    // is stopped.
                    writeSynthesized(track, new byte[0]);
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        track.stop();
                    }
                }

                if (listener != null) {
                    listener.onDone(utteranceId);
                }
                deleteOldestFile();
            } else {
                // A callback from an earlier utterance only deletes its file.
                deleteOldestFile();
            }
        } else {
            // At rate 1.0 the engine's IDs pass through unchanged.
            if (listener != null) {
                listener.onDone(s);
            }
        }
    }

    @Override
    public void onError(String s) {
        // At a rate other than 1.0 a failed segment does not end the utterance. The next segment
        // is started and the error is not reported, so the listener learns of a failure only when
        // no segments remain.
        if (shouldPlayLocally()) {
            Segment segment = segments.peek();
            // 如果还有待合成的分段则继续合成
            if (segment != null) {
                params.putInt("queue_type", TextToSpeech.QUEUE_ADD);
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, segment.segmentId);
                tts.synthesizeToFile(segment.text, params, files.peek(), segment.segmentId);
                segments.removeFirst();
                return;
            }
        }

        if (listener != null) {
            listener.onError(s);
        }
        deleteOldestFile();
    }

    @Override
    public void onStart(String s) {
        // 转发非分段的合成开始
        if (s == null || !s.startsWith("seg_")) {
            if (listener != null) {
                listener.onStart(s);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onStop(String s, boolean b) {
        super.onStop(s, b);

        if (shouldPlayLocally()) {
            if (track != null) {
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    track.stop();
                }
            }
            if (listener != null) {
                listener.onStop(s, b);
            }
            deleteOldestFile();
        } else if (listener != null) {
            listener.onStop(s, b);
        }
    }

    /**
     * sets the rate of the speech
     *
     * @param rate the selected rate
     */
    public void setSpeechRate(float rate) {
        // Exact comparison. Only a change switches between engine playback at rate 1.0 and local
        // playback, building or releasing the track and renderer to match.
        if (rate != speechRate) {
            speechRate = rate;

            if (shouldPlayLocally()) {
                if (track == null) {
                    track = createAudioTrack();
                }
                renderer = createRenderer(speechRate);
            } else {
                renderer = null;
                if (track != null) {
                    track.release();
                    track = null;
                }
            }
        }
    }

    /**
     * Same setup as the constructor, done after shutdown; the accessibility usage and the listener
     * carry over.
     */
    public void reinitialize(Context context, TextToSpeech tts, boolean ownsTts, float speechRate) {
        shutdown();
        this.tts = tts;
        this.ownsTts = ownsTts;
        ttsUnavailable = isTtsUnavailable(tts);
        this.speechRate = speechRate;
        tts.setOnUtteranceProgressListener(this);
        initCacheDir(context);
        refreshAudioTrack();
    }

    /**
     * Returns the engine's result for the first synthesis call, SUCCESS when the text is empty or
     * only queued, or ERROR on any exception.
     */
    public int speak(CharSequence text, int queue, Bundle params, String utteranceId) {
        this.utteranceId  = utteranceId;
        // 如果不需要在本地播放，则直接使用合成引擎进行播放
        if (!shouldPlayLocally()) {
            return tts.speak(text, queue, params, utteranceId);
        }

        // 更改本地播放的音频播放器的音量
        if (track != null) {
            // The volume from params is applied to the track, because the engine's own output is
            // not played in this mode.
            float volume = 1.0f;
            if (params != null) {
                volume = params.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
            }
            track.setVolume(volume);
        }
        try {
            // Any mode other than QUEUE_ADD drops queued segments and stops the engine before the
            // new text starts.
            if (queue != TextToSpeech.QUEUE_ADD) {
                synthesizing = false;
                segments.clear();
                tts.stop(); // 停掉合成引擎
                tts.speak("", queue, null, null); // 平滑停止引擎
            }

            // Empty text reports done at once, with no onStart before it.
            if (TextUtils.isEmpty(text)) {
                if (listener != null) {
                    listener.onDone(utteranceId);
                }
                return TextToSpeech.SUCCESS;
            }
            // 在输出目录中根据时间创建文件，准备将后面合成的语音写入
            File file = new File(cacheDirPath, String.valueOf(System.currentTimeMillis()));
            files.add(file);

            // Text of up to 24 characters goes to the engine in one call under the caller's ID.
            if (text.length() <= 24) {
                return tts.synthesizeToFile(text, params, file, utteranceId);
            }
            // params must be non-null here, and the copy is reused for every chained segment.
            this.params = params.deepCopy(); // 将发给合成引擎的参数进行备份
            // 如果文本太长，先按电话号码/网址切割，再分段合成
            ArrayList<String> groups = splitAroundLinks(text.toString());
            boolean addR = true;
            // Only the first group starts with addR true, so only the first segment gets the bare
            // utterance ID.
            for (int i = 0; i < groups.size(); i++) {
                if (i == 0) {
                    addR = true;
                } else {
                    addR = false;
                }
                addSegments(groups.get(i), addR);
            }
            // If a run is already going, the new segments wait for its onDone chain.
            if (!synthesizing) {
                // 首先取出第一段进行合成，后续的在合成结束回调触发后再进行合成下一段
                Segment segment = segments.removeFirst();
                File segFile = file;
                return tts.synthesizeToFile(segment.text, params, segFile, segment.segmentId);
            }
        } catch (Exception ignored) {
            return TextToSpeech.ERROR;
        }
        return TextToSpeech.SUCCESS;
    }

    /**
     * sets whether or not the audio track should use the accessibility usage
     *
     * @param enabled whether the audio track should use the accessibility usage
     */
    public void setAccessibilityUsage(boolean enabled) {
        // The usage attribute is fixed when a track is built, so the old track is released and a
        // new one built.
        if (accessibilityUsage != enabled) {
            accessibilityUsage = enabled;
            if (track != null)
                track.release();
            refreshAudioTrack();
        }
    }

    // 当前始终视为可用
    private boolean isTtsUnavailable(TextToSpeech tts) {
        return false;
    }

    private int getChannelMask() {
        switch (channelMode) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
            default:
                // Any other channel count gives 0.
                return 0;
        }
    }

    private boolean shouldPlayLocally() {
        // Local playback is used for any rate other than exactly 1.0.
        return speechRate != 1.0f && !ttsUnavailable;
    }

    /**
     * 根据分段条件，判断是否是断开字符
     *
     * @param ch 字符
     * @return 是否是断开字符
     */
    public boolean isBreakChar(char ch) {
        final String BREAKS = "\n" // 换行
                + "," // 逗号
                + "，" // 逗号（中文）
                + "。" // 句号（中文）
                + ";" // 分号
                + "；" // 分号（中文）
                + "？" // 问号（中文）
                + "?" // 问号
                + "！" // 感叹号（中文）
                + "!" // 感叹号
                + " "; // 空格
        return BREAKS.indexOf(ch) != -1;
    }

    /**
     * Sets speaker listener
     *
     * @param listener Listener
     */
    public void setListener(UtteranceProgressListener listener) {
        this.listener = listener;
    }

    /**
     * One pending piece of text, with the ID it is synthesized under.
     */
    private class Segment {

        public String text;
        public String segmentId;

    }
}
