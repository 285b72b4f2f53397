/*
 * Process-wide singleton that keeps the camera and VQA session state in atomic flags and forwards
 * speech to an injected speaker. speak checks those flags for every request: unforced speech is
 * dropped while VQA processing is on, and forced speech goes out only in camera mode. Clearing the
 * processing flag, either directly or through setAnswering(false), calls stopAll, which sends an
 * empty forced utterance and hides both covers through CoverShowHelper, so speech and covers end
 * together.
 */
package aihelper;

import android.util.Log;

import com.huawei.accessibility.telrozo.interfaces.IAiContentSpeaker;

import java.util.concurrent.atomic.AtomicBoolean;

import telrozo.util.CommonUtils;

public class AnnounceHelper {
    private static final String TAG = "AnnounceHelper";

    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built instance.
     */
    public volatile static AnnounceHelper sInstance = null;

    public IAiContentSpeaker sSpeaker;
    public AtomicBoolean sInCamera = new AtomicBoolean(false);
    public AtomicBoolean sIsVqaSpeaking = new AtomicBoolean(false);
    public AtomicBoolean sInVqa = new AtomicBoolean(false);
    public AtomicBoolean sIsAnswering = new AtomicBoolean(false);
    public AtomicBoolean sIsVqaProcess = new AtomicBoolean(false);
    public AtomicBoolean sIsActive = new AtomicBoolean(false);
    public AtomicBoolean ttsReady = new AtomicBoolean(false);
    /** Whether the camera app is bound to RequestPreviewService. */
    public AtomicBoolean sIsServiceBound = new AtomicBoolean(false);

    public AnnounceHelper() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AnnounceHelper getInstance() {
        if (sInstance == null) {
            synchronized (AnnounceHelper.class) {
                if (sInstance == null) {
                    sInstance = new AnnounceHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Forced, so it passes the VQA-processing check, but it still reaches the speaker only in
     * camera mode; its empty text sets the speaking flag to false.
     */
    public final void endSpeak() {
        speak("", "EndSpeak", true);
    }

    public void setSpeaker(IAiContentSpeaker speaker) {
        sSpeaker = speaker;
    }

    /**
     * The checks run in this order. With processing on and forceSpeak false, the call is dropped.
     * A missing speaker clears the speaking flag. Forced speech outside camera mode returns
     * without touching the flag. Otherwise the flag becomes true only for non-empty text.
     */
    public void speak(String text, String utteranceId, boolean forceSpeak) {
        Log.i(TAG, "speak: " + sIsVqaProcess.get() + " " + forceSpeak + " " + (text == null));
        if (sIsVqaProcess.get() && !forceSpeak) {
            Log.i(TAG, "speak: vqa not allow interrupt");
            return;
        }
        if (sSpeaker == null) {
            Log.e(TAG, "speak: speaker is null");
            sIsVqaSpeaking.set(false);
            return;
        }
        if (forceSpeak && !sInCamera.get()) {
            Log.d(TAG, "speak: not in camera mode");
            return;
        }
        Log.i(TAG, "speak: text is empty --> " + CommonUtils.isEmpty(text));
        sIsVqaSpeaking.set(!CommonUtils.isEmpty(text));
        sSpeaker.speak(text, utteranceId);
    }

    public void setSpeaking(boolean isSpeaking) {
        sIsVqaSpeaking.set(isSpeaking);
    }

    public boolean isSpeaking() {
        return sIsVqaSpeaking.get();
    }

    public void setVqaProcessing(boolean processing) {
        sIsVqaProcess.set(processing);
        if (!processing) {
            stopAll();
        }
    }

    public void stopAll() {
        endSpeak();
        CoverShowHelper.getInstance().hideCovers();
    }

    public void setActive(boolean active) {
        sIsActive.set(active);
    }

    /**
     * Entering VQA turns processing on before the flag is set; leaving VQA leaves processing
     * unchanged.
     */
    public void setInVqa(boolean inVqa) {
        if (inVqa) {
            setVqaProcessing(true);
        }
        sInVqa.set(inVqa);
    }

    public void setInCamera(boolean inCamera) {
        sInCamera.set(inCamera);
    }

    public boolean isInCamera() {
        return sInCamera.get();
    }

    public boolean isInVqa() {
        Log.i(TAG, "getVqaStatus: sIsInVqa " + sInVqa.get());
        return sInVqa.get();
    }

    public boolean isActive() {
        return sIsActive.get();
    }

    public boolean isVqaProcessing() {
        Log.i(TAG, "getVqaProcessStatus: sIsVqaProcess " + sIsVqaProcess.get());
        return sIsVqaProcess.get();
    }

    /**
     * Ending an answer clears processing, which runs stopAll. The speaking flag is then cleared
     * here even when endSpeak did not reach the speaker because camera mode was off.
     */
    public void setAnswering(boolean answering) {
        if (!answering) {
            setVqaProcessing(false);
        }
        sIsAnswering.set(answering);
        sIsVqaSpeaking.set(answering);
    }

    public boolean isAnswering() {
        return sIsAnswering.get();
    }

    public void setServiceBound(boolean bound) {
        sIsServiceBound.set(bound);
    }

    public void setTtsReady(boolean ttsReady) {
        this.ttsReady.set(ttsReady);
    }

    public boolean isTtsReady() {
        return ttsReady.get();
    }
}
