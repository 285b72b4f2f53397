/*
 * Base capture pipeline: subclasses open a device in internalStart, fill mBufs in readBuf and
 * close it in internalStop. start opens the device and submits a read loop to TaskExecutor. The
 * loop passes each filled buffer to the listener until the running flag is cleared or a read
 * returns nothing, then counts down the latch. stop clears the flag, waits up to 1 s on that
 * latch, then calls internalStop.
 */
package com.huawei.accessibility.ailib.hiai.asr;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/*
音频流输入抽象类，采集音频流，并将音频数据回调给客户
 */
public abstract class AudioSource {
    private static final String TAG = "AudioSource";
    // 1000ms
    private static final int THREAD_WAIT_TIME_MAX_MS = 1_000;
    // 1个线程
    private static final int DEFAULT_COUNT = 1;
    /**
     * Allocated by a subclass in initData; the listener receives this same array every time, and
     * the next read overwrites it.
     */
    protected byte[] mBufs = null;
    protected int mMinBufSize = 0;
    private AudioSourceListener mListener = null;
    /**
     * Written by start and stop on the caller's thread and read by the loop on a pool thread.
     */
    private AtomicBoolean mIsThreadRunning = new AtomicBoolean(false);
    /**
     * Count 1 while a loop is running; the loop counts it down when it exits.
     */
    private CountDownLatch mCountLatch;

    public void initData() {
    }

    /**
     * 音频流采集错误码
     */
    public static class AudioSourceErrCode {
        /**
         * 成功
         */
        public static final int ERR_CODE_SUCC = 0;
        /**
         * 失败
         */
        public static final int ERR_CODE_FAIL = -1;
        /**
         * 设备冲突
         */
        public static final int ERR_CODE_CONFLICT = -2;
        /**
         * 音频读取结束
         */
        public static final int ERR_CODE_READ_FILE_END = -4;
    }

    public interface AudioSourceListener {
        /**
         * 音频数据
         *
         * @param buffer 音频数r据
         */
        void onBuffer(byte[] buffer);

        /**
         * 音频流异常
         *
         * @param errCode 返回值（AudioSourceErrCode）
         */
        void onError(int errCode);
    }

    public void setListener(AudioSourceListener listener) {
        mListener = listener;
    }

    /**
     * 启动音频流
     */
    public int start() {
        Log.i(TAG, "start audio source");
        // A latch still at 1 means a loop is live, so a second start is refused.
        if (mCountLatch != null && mCountLatch.getCount() != 0) {
            Log.i(TAG, "already start audio source");
            return AudioSourceErrCode.ERR_CODE_CONFLICT;
        }
        // On failure the listener gets the code and no read thread starts.
        final int ret = internalStart();
        if (ret != AudioSourceErrCode.ERR_CODE_SUCC) {
            Log.e(TAG, "start audio source failed");
            if (mListener != null) {
                mListener.onError(ret);
            }
            return ret;
        }
        // The latch and the flag are set before submitting, so the loop sees itself as running
        // from its first check.
        mCountLatch = new CountDownLatch(DEFAULT_COUNT);
        mIsThreadRunning.set(true);
        TaskExecutor.getInstance().submit(() -> readAudioData());
        return AudioSourceErrCode.ERR_CODE_SUCC;
    }

    public abstract int internalStart();

    public abstract void internalStop();

    public abstract int readBuf();

    private void readAudioData() {
        while (mIsThreadRunning.get()) {
            // A count of zero or less ends the loop and is reported as ERR_CODE_READ_FILE_END,
            // whatever caused it.
            if (mListener != null && readBuf() > 0) {
                // Re-checked after the blocking read so data read after stop is not delivered.
                if (mIsThreadRunning.get()) {
                    mListener.onBuffer(mBufs);
                }
            } else {
                if (mListener != null) {
                    mListener.onError(AudioSourceErrCode.ERR_CODE_READ_FILE_END);
                }
                break;
            }
        }
        // Releases a stop that is waiting on the latch.
        if (mCountLatch != null) {
            mCountLatch.countDown();
        }
        Log.i(TAG, "read audio data exit");
    }

    /**
     * 停止音频流
     */
    public void stop() {
        Log.i(TAG, "stop audio source");
        try {
            // If the loop has already exited, stop skips the wait and goes straight to
            // internalStop.
            if (mIsThreadRunning.get()) {
                mIsThreadRunning.set(false);
                Log.i(TAG, "interrupt read audio data thread");
                if (mCountLatch != null) {
                    // The wait is bounded: after 1 000 ms, stop goes on even if the loop is still
                    // blocked in readBuf.
                    mCountLatch.await(THREAD_WAIT_TIME_MAX_MS, TimeUnit.MILLISECONDS);
                    Log.i(TAG, "mCountLatch wait end");
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        } finally {
            // In finally so the device is closed even if the wait is interrupted.
            internalStop();
        }
    }
}
