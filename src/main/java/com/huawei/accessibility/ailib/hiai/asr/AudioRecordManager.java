/*
 * Manages the single active AudioSource. startAudioRecord stops any current source, builds a new
 * CodeSource with the given listener and starts it. stopAudioRecord stops the source and drops it.
 * The instance is a lazily created singleton.
 */
package com.huawei.accessibility.ailib.hiai.asr;

import android.util.Log;

/*
录音资源管理，负责初始化录音资源以及管理录音资源
 */
public class AudioRecordManager {
    private static final String TAG = "AudioRecordManager";
    private AudioSource mSource;

    public void startAudioRecord(AudioSource.AudioSourceListener listener) {
        Log.d(TAG, "startAudioRecord");
        // stopAudioRecord leaves mSource null, so a non-null listener always gets a freshly
        // initialized CodeSource.
        stopAudioRecord();
        if (mSource == null && listener != null) {
            Log.d(TAG, "create CodeSource recorder");
            mSource = new CodeSource();
            mSource.initData();
            mSource.setListener(listener);
        }
        if (mSource.start() == AudioSource.AudioSourceErrCode.ERR_CODE_SUCC) {
            Log.d(TAG, "start audio record success");
        }
    }

    public void stopAudioRecord() {
        Log.d(TAG, "stopAudioRecord");
        if (mSource != null) {
            mSource.stop();
            // Dropping the reference matters because CodeSource releases its AudioRecord on stop
            // and cannot be restarted.
            mSource = null;
        }
    }

    public static AudioRecordManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static class SingletonHolder {
        private static final AudioRecordManager INSTANCE = new AudioRecordManager();

        private SingletonHolder() {
        }

        static AudioRecordManager getInstance() {
            return INSTANCE;
        }
    }
}
