/*
 * Microphone source that records 16 kHz mono 16-bit PCM from the voice-recognition input through
 * AudioRecord. The buffer size is the platform minimum, and each read fills at most that many
 * bytes. One second of audio is 16 000 samples × 2 bytes = 32 000 bytes, delivered over as many
 * reads as that size requires.
 */
package com.huawei.accessibility.ailib.hiai.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class CodeSource extends AudioSource {
    private static final String TAG = "CodecSource";
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord mRecorder;

    @Override
    public void initData() {
        try {
            // The same minimum size is used for the recorder's internal buffer and for mBufs.
            mMinBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    mMinBufSize);
            mBufs = new byte[mMinBufSize];
        } catch (IllegalArgumentException e) {
            // If the constructor throws, mRecorder stays null and internalStart returns
            // ERR_CODE_FAIL.
            Log.e(TAG, "IllegalArgumentException");
        }
    }

    @Override
    public int internalStart() {
        Log.i(TAG, "start codec source");
        String msg;
        if (mRecorder == null) {
            msg = "recorder is null";
            Log.e(TAG, msg);
            return AudioSourceErrCode.ERR_CODE_FAIL;
        }
        int state = mRecorder.getState();
        // A recorder can be constructed yet not initialized; that is treated as a plain failure.
        if (state != AudioRecord.STATE_INITIALIZED) {
            msg = "create recorder failed, state of recorder: " + state;
            Log.e(TAG, msg);
            return AudioSourceErrCode.ERR_CODE_FAIL;
        }
        msg = "start recording failed.";
        try {
            mRecorder.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, msg);
            // A start that throws and a start that does not reach RECORDSTATE_RECORDING both
            // report ERR_CODE_CONFLICT.
            return AudioSourceErrCode.ERR_CODE_CONFLICT;
        }
        int recordState = mRecorder.getRecordingState();
        if (recordState != AudioRecord.RECORDSTATE_RECORDING) {
            msg = "start recording failed, recordState of recorder: " + recordState;
            Log.e(TAG, msg);
            return AudioSourceErrCode.ERR_CODE_CONFLICT;
        }
        return AudioSourceErrCode.ERR_CODE_SUCC;
    }

    @Override
    public void internalStop() {
        Log.d(TAG, "stop codec source");
        if (mRecorder == null) {
            Log.e(TAG, "internalStop: null");
            return;
        }
        try {
            // stop throws if recording never started; the catch lets release still run.
            mRecorder.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop recording failed.");
        }
        mRecorder.release();
        // Once nulled, readBuf returns 0, which ends any running loop, and internalStart fails, so
        // this object cannot be reused.
        mRecorder = null;
    }

    @Override
    public int readBuf() {
        // Returns the byte count from AudioRecord.read, or 0 after release.
        return (mRecorder != null) ? mRecorder.read(mBufs, 0, mMinBufSize) : 0;
    }
}
