/*
 * Holds TTS settings in one process-wide instance created on first use by getInstance. The fields
 * are plain, so each setter just stores its value for later reads.
 */
package tts;

public class TtsConfig {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance; the
     * lock is taken only while instance is still null.
     */
    private volatile static TtsConfig instance;

    private TtsConfig() {
    }

    public static TtsConfig getInstance() {
        if (instance == null) {
            synchronized (TtsConfig.class) {
                if (instance == null) {
                    instance = new TtsConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Defaults: stream type 1, priority 3, rate 1.0, auto play on, and both ducking and focus
     * ignoring off.
     */
    private int streamType = 1;

    private int threadPriority = 3;

    private boolean ignoreFocus = false;

    private float speechRate = 1.0f;

    private boolean autoPlay = true;

    private boolean ducking = false;

    /**
     * 自动播放开关
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isDucking() {
        return ducking;
    }

    public void setDucking(boolean ducking) {
        this.ducking = ducking;
    }

    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }


    public float getSpeechRate() {
        return speechRate;
    }

    public void setIgnoreFocus(boolean ignoreFocus) {
        this.ignoreFocus = ignoreFocus;
    }

    public boolean isIgnoreFocus() {
        return ignoreFocus;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private boolean deviceSupportAi = false;

    private int level = 0;

    private int style = 0;

    private boolean speakElementIds = false;

    public void setDeviceSupportAi(boolean deviceSupportAi) {
        this.deviceSupportAi = deviceSupportAi;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setSpeakElementIds(boolean speakElementIds) {
        this.speakElementIds = speakElementIds;
    }
}
