/*
 * Runs one speech-recognition session at a time and forwards its text to a question-and-answer
 * handler. startAsr vibrates, starts the recognizer listening, starts microphone capture whose PCM
 * buffers are written into the recognizer, and starts a shared 60-second timer. Recognizer
 * callbacks append final results to a per-session StringBuilder, and onEnd posts that text as
 * message 103 to a QueAndAnsManager running on its own HandlerThread. initAsrEngine must run
 * before startAsr, because it creates the timer and startAsr returns without doing anything while
 * the timer is null. stopAsr, or the timer finishing, stops both listening and capture.
 */
package com.huawei.accessibility.ailib.hiai.asr;

import aihelper.AnnounceHelper;
import aihelper.CoverShowHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.telrozo.common.QaUtils;
import com.huawei.accessibility.ailib.hiai.QueAndAnsManager;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;

import telrozo.util.SafeUtils;

public class AsrHelper {
    private static final String TAG = "AsrHelper";
    /**
     * Only this onError code triggers a spoken network-error announcement; other codes are just
     * logged.
     */
    private static final int ERROR_NETWORK_TIMEOUT = 1;
    private static final int DEFAULT_CAPACITY = 16;
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile AsrHelper sAsrHelper;
    /**
     * Static and created once by initCountDownTimer, then restarted for every session.
     */
    private static CountDownTimer sCountDownTimer;
    private Context mContext;
    private Vibrator mVibrator;
    private QueAndAnsManager mQueAndAnsManager;
    private AsrRecognizer mAsrRecognizer;
    /**
     * Replaced by a fresh builder in each startListening, so every session starts with empty text;
     * it stays null until the first session.
     */
    private StringBuilder mAsrResult;
    /**
     * Cleared by stopListening and set back to true by startAsr and onEnd; while it is false,
     * onRecordStart stops the recognizer again.
     */
    private boolean mIsAsrEnabled = true;
    /**
     * Set only by a successful onInit and cleared by destroyAsrEngine; it decides whether
     * initAsrEngine calls init again.
     */
    private boolean mHasInitAsrClient = false;
    private AsrListener mAsrListener = new AsrListener() {
        @Override
        public void onAuthenticate(Bundle bundle) {
            AsrListener.super.onAuthenticate(bundle);
        }

        @Override
        public void onDeleteUserData(Bundle bundle) {
            AsrListener.super.onDeleteUserData(bundle);
        }

        @Override
        public void onServiceConnected() {
            AsrListener.super.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected() {
            AsrListener.super.onServiceDisconnected();
        }

        @Override
        public void onUpdateParams(Bundle bundle) {
            AsrListener.super.onUpdateParams(bundle);
        }

        @Override
        public void onInit(Bundle params) {
            // A missing bundle, or an error_code other than 0 (a missing key reads as -1), leaves
            // the client marked uninitialized, so the next initAsrEngine or startListening retries
            // init.
            if (params == null) {
                Log.e(TAG, "onInit: params is null");
                return;
            }
            if (params.getInt("error_code", -1) != 0) {
                Log.e(TAG, "onInit: error");
                return;
            }
            mHasInitAsrClient = true;
        }

        @Override
        public void onRecordStart() {
            Log.i(TAG, "MyAsrListener onRecordStart");
            // Covers a stop that was requested before recording actually began.
            if (!mIsAsrEnabled) {
                Log.i(TAG, "stopListening");
                mAsrRecognizer.stopListening();
            }
        }

        @Override
        public void onRecordEnd() {
            Log.i(TAG, "MyAsrListener onRecordEnd");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.i(TAG, "AsrListener onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float v) {
        }

        @Override
        public void onEvent(int i, Bundle bundle) {
        }

        @Override
        public void onLexiconUpdated(String s, int i) {
        }

        @Override
        public void onSubText(Bundle bundle) {
        }

        @Override
        public void onResults(Bundle results) {
            getAsrResult(results);
        }

        @Override
        public void onError(int error) {
            Log.e(TAG, "AsrListener onError: " + error);
            if (error == ERROR_NETWORK_TIMEOUT) {
                // Timestamp suffix gives each announcement its own request id.
                String requestId = "ASRError" + System.currentTimeMillis();
                AnnounceHelper.getInstance().setAnswering(true);
                AnnounceHelper.getInstance().speak(SafeUtils.getSafeString(mContext, R.string.network_error), requestId, true);
            }
        }

        @Override
        public void onBufferReceived(byte[] arg0) {
        }

        @Override
        public void onEnd() {
            // End of recognition hands the accumulated text to the question handler.
            sendToQueAndAns();
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle result) {
            showPartialResult(result);
        }
    };

    private AsrHelper(Context context) {
        // The singleton keeps the application context rather than the caller's context.
        mContext = context.getApplicationContext();
        mAsrRecognizer = AsrRecognizer.createAsrRecognizer(context);

        // The thread must be started before getLooper, because QueAndAnsManager processes
        // sendMessage calls on this looper.
        HandlerThread manageThread = new HandlerThread("QueAndAnsManager");
        manageThread.start();
        mQueAndAnsManager = new QueAndAnsManager(manageThread.getLooper(), context);
        // The vibrator may be unavailable; setVibrate then does nothing.
        final Object service = context.getSystemService(Context.VIBRATOR_SERVICE);
        if (service instanceof Vibrator) {
            mVibrator = (Vibrator) service;
        }
    }

    /**
     * The context is used only by the first call that creates the instance; later arguments are
     * ignored.
     */
    public static AsrHelper getInstance(Context context) {
        if (sAsrHelper == null) {
            synchronized (AsrHelper.class) {
                if (sAsrHelper == null) {
                    sAsrHelper = new AsrHelper(context);
                }
            }
        }
        return sAsrHelper;
    }

    /**
     * Static so the timer's onFinish can end the session without an instance reference.
     */
    static void stopAsrSession() {
        stopAsrHelper();
    }

    private void getAsrResult(Bundle results) {
        String resultsRecognition = QaUtils.parseResult(results, "results_recognition");
        Log.i(TAG, "AsrListener onResults: " + results + " resultsRecognition: " + resultsRecognition);
        mAsrResult.append(resultsRecognition);
    }

    public void initAsrEngine() {
        initCountDownTimer();
        // The timer is created before this check, so it exists even when the client was already
        // initialized.
        if (mHasInitAsrClient) {
            Log.i(TAG, "has init Asr client");
            return;
        }
        Log.i(TAG, "initClient: mAsrRecognizer.init(intent, mAsrListener)");
        Intent intent = new Intent();
        intent.putExtra("audio_src_type", 0);
        intent.putExtra("engine_mode", 0);
        intent.putExtra("scenario_type", 1);

        mAsrRecognizer.init(intent, mAsrListener);
    }

    public void destroyAsrEngine() {
        // The flag is cleared before the null check, so a later initAsrEngine always calls init
        // again.
        mHasInitAsrClient = false;
        if (mAsrRecognizer == null) {
            Log.e(TAG, "mAsrRecognizer is null");
            return;
        }
        mAsrRecognizer.destroy();
    }

    private void initCountDownTimer() {
        if (sCountDownTimer != null) {
            return;
        }
        // Lasts 60 000 ms with 1 000 ms ticks; ticks do nothing, and onFinish ends the session,
        // cancels the ask cover and marks TTS ready, undoing startAsr's setTtsReady(false).
        sCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "sCountDownTimer onFinish");
                stopAsrSession();
                CoverShowHelper.getInstance().cancelAskCover();
                AnnounceHelper.getInstance().setTtsReady(true);
            }
        };
    }

    private static void stopAsrHelper() {
        Log.i(TAG, "stopAsrHelper");
        if (sAsrHelper == null) {
            Log.e(TAG, "not in vqa mode");
            return;
        }
        // Stops the recognizer first, then the audio capture that feeds it.
        sAsrHelper.stopListening();
        AudioRecordManager.getInstance().stopAudioRecord();
    }

    private void resetAsrEnabled() {
        mIsAsrEnabled = true;
    }

    public void startAsr() {
        // Both must exist; the timer comes only from initAsrEngine.
        if (sCountDownTimer == null || sAsrHelper == null) {
            Log.e(TAG, "sCountDownTimer or sAsrHelper is null");
            return;
        }
        // The flag is reset first so onRecordStart does not stop the new session; capture starts
        // after listening, so buffers go to an active recognizer.
        resetAsrEnabled();
        startListening();
        writePcm();
        sCountDownTimer.start();
        AnnounceHelper.getInstance().setTtsReady(false);
    }

    /**
     * Cancelling the timer keeps a stale onFinish from stopping a later session.
     */
    public void stopAsr() {
        stopAsrHelper();
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
        }
    }

    public void stopListening() {
        Log.i(TAG, "stop: mAsrRecognizer.stopListening()");
        // The flag is cleared as well, so a recording that starts after this call is stopped in
        // onRecordStart.
        mIsAsrEnabled = false;
        mAsrRecognizer.stopListening();
    }

    /**
     * Uses a pooled Message; it is silently dropped when there is no manager.
     */
    private void sendMessage(int what, Object data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        if (mQueAndAnsManager != null) {
            mQueAndAnsManager.sendMessage(msg);
        }
    }

    private void startListening() {
        if (!mHasInitAsrClient) {
            Log.e(TAG, "startListening: Asr engine not ready");
            // init reports completion asynchronously through onInit, so the flag may still be
            // false when startListening continues below.
            initAsrEngine();
        }
        setVibrate();
        Intent startListeningIntent = new Intent();
        // Front and end VAD waits are 10 000 ms each; the 60 000 ms timeout equals the session
        // timer's length.
        startListeningIntent.putExtra("vad_front_wait_ms", 10000);
        startListeningIntent.putExtra("vad_end_wait_ms", 10000);
        startListeningIntent.putExtra("timeout_threshold_ms", 60000);
        Log.i(TAG, "AsrListener getStartIntent intent：" + startListeningIntent.getExtras());
        mAsrRecognizer.startListening(startListeningIntent);
        mAsrResult = new StringBuilder(DEFAULT_CAPACITY);
    }

    private void setVibrate() {
        if (mVibrator == null) {
            return;
        }
        // A 255 ms pulse at amplitude 255, the top of the 1–255 range VibrationEffect accepts.
        mVibrator.vibrate(VibrationEffect.createOneShot(255, 255));
    }

    private void writePcm() {
        // startAudioRecord stops any previous capture, so each session builds a new recorder.
        AudioRecordManager.getInstance().startAudioRecord(new AudioSource.AudioSourceListener() {
            @Override
            public void onBuffer(byte[] buffer) {
                if (buffer == null || mAsrRecognizer == null) {
                    Log.e(TAG, "onBuffer: buffer or recognizer is null");
                    return;
                }
                // Every buffer from the capture loop is the same reused array, passed with its
                // full length.
                mAsrRecognizer.writePcm(buffer, buffer.length);
            }

            @Override
            public void onError(int code) {
                Log.e(TAG, "onError: " + code);
            }
        });
    }

    private void showPartialResult(Bundle result) {
        // Partial results are only logged and never added to the session text.
        String partStr = QaUtils.parseResult(result, "results_partial");
        Log.i(TAG, "AsrListener onPartialResults: " + partStr);
    }

    private void sendToQueAndAns() {
        Log.i(TAG, "AsrListener onEnd");

        // Sends an empty string if no session has created the builder yet.
        sendMessage(103, mAsrResult == null ? "" : mAsrResult.toString());
        mIsAsrEnabled = true;
    }

}
