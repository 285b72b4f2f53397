/*
 * Receives video analysis events and relays them to the caller's VisionCallback, if one was given.
 * The resultCode array is shared with VideoAnalyzer: onError writes the code into slot 0, and
 * detect and stopDetect read that slot afterwards. isAsync is true exactly when cb is non-null,
 * and only then are errors and progress forwarded. onResult does nothing here, so subclasses
 * override it to receive results.
 */
package com.huawei.hiai.vision.video;

import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.video.VideoAnalyzeResult;

/**
 * Video callback
 */
public abstract class AnalyzerCallback<T> implements VisionCallback<VideoAnalyzeResult> {
    private static final String TAG = "VideoAnalyzer";

    private boolean isAsync;

    private boolean isOnContinue;

    private Bundle videoParameter;

    private int[] resultCode;

    private int videoType;

    private VisionCallback<T> cb;

    /**
     * Uses videoType 0, which detect sends as "video_parsing_type".
     */
    public AnalyzerCallback(boolean isOnContinue, Bundle videoParameter, int[] resultCode, VisionCallback<T> cb) {
        this(isOnContinue, videoParameter, resultCode, cb, 0);
    }

    public AnalyzerCallback(boolean isOnContinue, Bundle videoParameter, int[] resultCode, VisionCallback<T> cb,
            int videoType) {
        // A null cb selects synchronous mode, where detect waits on a lock instead of relying on
        // callbacks.
        this.isAsync = cb != null;
        this.isOnContinue = isOnContinue;
        this.videoParameter = videoParameter;
        this.resultCode = resultCode;
        this.cb = cb;
        this.videoType = videoType;
    }

    @Override
    public void onError(int errorCode) {
        HiAILog.e(TAG, "onError");
        // Slot 0 is written even in synchronous mode, so detect can return this code after its
        // wait ends.
        resultCode[0] = errorCode;
        if (isAsync) {
            cb.onError(errorCode);
        }
    }

    @Override
    public void onProcessing(float percentage) {
        if (isAsync) {
            cb.onProcessing(percentage);
        }
    }

    /**
     * 获取同步或异步标识
     *
     * @return isAsync
     */
    boolean getAsync() {
        return isAsync;
    }

    /**
     * 获取是否为滚动解析标识
     *
     * @return isOnContinue
     */
    boolean getOnContinue() {
        return isOnContinue;
    }

    /**
     * Gets the result code value.
     *
     * @return int[]
     */
    int[] getResultCode() {
        return resultCode;
    }

    /**
     * Gets the video parameter value.
     *
     * @return Bundle
     */
    Bundle getVideoParameter() {
        return videoParameter;
    }

    /**
     * get the videoType
     *
     * @return int
     */
    int getVideoType() {
        return videoType;
    }

    /**
     * Does nothing by default; results reach the caller only through a subclass override.
     */
    @Override
    public void onResult(VideoAnalyzeResult result) {
    }
}
