/*
 * Runs video analysis through a plugin service. detect checks the video and the configuration,
 * prepares the engine, builds an input Bundle from the configuration and the callback, and passes
 * it to getResult together with a binder callback. stopDetect and decreaseDetect send stop
 * requests through super.stop. currentType (0 idle, 1 detect, 2 continue) allows only one continue
 * run at a time and allows stops only while a run is active. A present mCvCallback marks an
 * unfinished detect and makes a second detect fail with -7. setVideoConfiguration must be called
 * before any entry point, because each one reads mVisionConfiguration.
 */
package com.huawei.hiai.vision.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.video.VideoAnalysisConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoAnalyzeResult;
import com.huawei.hiai.vision.visionkit.video.VideoParsing;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频分析
 * <br/>目前支持视频语义和视频摘要两种能力
 */
@TargetApi(24)
public class VideoAnalyzer extends VisionBase {
    private static final String TAG = "VideoAnalyzer";
    /**
     * currentType value for a plain detect; CONTINUE_TYPE marks a continue run.
     */
    private static final int DETECT_TYPE = 1;
    private static final int CONTINUE_TYPE = 2;
    private static final int PLUGIN_ID = 662533;
    /**
     * Used with TimeUnit.MINUTES, so a synchronous detect waits at most 20 minutes for the engine
     * callback.
     */
    private static final int VIDEO_MAX_TIME = 20;
    /**
     * These bounds are passed to checkVideoValid, and a video is accepted only when that call
     * returns 210.
     */
    private static final int VIDEO_LENGTH_LIMIT_MAX = 3600000;
    private static final int VIDEO_LENGTH_LIMIT_MIN = 0;
    /**
     * Progress value reported when an onInfo bundle carries no "progress_callback" entry.
     */
    private static final float DEFAULT_PROCESS = 1.0F;
    /**
     * Written by detect and by the binder callbacks, which may run on other threads, so it is
     * volatile; 0 means no run is active.
     */
    private volatile int currentType = 0;

    /**
     *  record visionCallback onError and result
     */
    private volatile Optional<IHiAIVisionCallback> mCvCallback = Optional.empty();

    private VideoAnalysisConfiguration mVisionConfiguration;

    public VideoAnalyzer(Context context) {
        super(context);
    }

    /**
     * Sets the video configuration.
     *
     * @param configuration video configuration
     */
    public void setVideoConfiguration(VideoAnalysisConfiguration configuration) {
        // A null configuration is replaced with the builder's defaults, so the field is never set
        // to null here.
        if (configuration == null) {
            HiAILog.d(TAG, "setVideoConfiguration configuration is null ");
            mVisionConfiguration = new VideoAnalysisConfiguration.Builder().build();
            return;
        }
        mVisionConfiguration = configuration;
    }

    /**
     * Detects the video.
     *
     * @param video          Video input
     * @param visionCallback VisionCallback of VideoAnalyzeResult Type
     * @return 0: Success <br>
     * -7: A previous detect is still running. <br>
     * 101: A continue detect is already running. <br>
     * 200: The input video is invalid or the configured detect type list is empty. <br>
     * Other values: error codes of engine preparation or detection. <br>
     * @throws IOException throws IOException
     */
    public  <T> int detect(Video video, AnalyzerCallback<T> visionCallback) throws IOException {
        HiAILog.e(TAG, "VideoAnalyzer detect");
        // Each failing check has already called visionCallback.onError before its code is returned
        // here.
        int checkResult = getCheckCode(video, visionCallback);
        if (checkResult != 0) {
            return checkResult;
        }
        VideoAnalyzeResult videoResult = new VideoAnalyzeResult();
        // A new lock and condition are created for each call and shared with the binder callback,
        // which signals them once the synchronous wait can end.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // Storing the callback marks a detect as running until onResult or onError clears it.
        mCvCallback = Optional.ofNullable(getCallback(videoResult, visionCallback, lock, condition));
        Bundle input = mVisionConfiguration.getParam();
        input.putBoolean("video_decrease_type", video.isDecrease());
        // true means a continue run is already active; the stored callback is cleared so that a
        // later detect does not fail with -7.
        if (getInputBundle(video, visionCallback, input)) {
            HiAILog.e(TAG, "getInputBundle == true");
            clearMemberCallback();
            return 101;
        }
        // Slot 0 is reset so that an error code left by an earlier run is not returned for this
        // one.
        visionCallback.getResultCode()[0] = 0;
        VisionParam param = new VisionParam(lock, condition, VIDEO_MAX_TIME, TimeUnit.MINUTES);
        int stopResult = getResult(visionCallback.getAsync(), input, mVisionConfiguration.getProcessMode(),
                mCvCallback.get(), param);
        int[] resultCode = visionCallback.getResultCode();
        // getResult succeeded, but the binder's onError recorded an engine error in slot 0 through
        // the callback, so that code is returned instead.
        if (stopResult == 0 && resultCode[0] != 0) {
            HiAILog.e(TAG, "final result");
            clearMemberCallback();
            return resultCode[0];
        }
        // 700 is returned without an onError call; every other nonzero code clears the running
        // state and is also reported to the callback.
        if (stopResult != 0 && stopResult != 700) {
            clearMemberCallback();
            HiAILog.e(TAG, "onResultCode final result");
            visionCallback.onError(stopResult);
        }
        return stopResult;
    }

    /**
     * Checks run in this order: input validity (200), an unfinished earlier detect (-7), then
     * engine preparation. Only input that passes all three returns 0.
     */
    private <T> int getCheckCode(Video video, AnalyzerCallback<T> visionCallback) throws IOException {
        HiAILog.e(TAG, "getCheckCode");
        // video length test
        if (video == null || video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN)
                != 210 || mVisionConfiguration.getDetectTypeList() == null
                || mVisionConfiguration.getDetectTypeList().isEmpty()) {
            HiAILog.e(TAG, "input error!");
            visionCallback.onError(200);
            return 200;
        }

        if (mCvCallback.isPresent()) {
            HiAILog.e(TAG, "isPresent error!");
            visionCallback.onError(-7);
            return -7;
        }

        int ret = prepare();
        if (ret != 0) {
            HiAILog.e(TAG, "prepare error!");
            visionCallback.onError(ret);
            return ret;
        }
        return 0;
    }

    /**
     * Returns true only when a continue run is requested while another continue run is active. A
     * plain detect sets DETECT_TYPE unconditionally, even over a running continue.
     */
    private <T> boolean getInputBundle(Video video, AnalyzerCallback<T> visionCallback, Bundle input) {
        if (visionCallback.getOnContinue()) {
            // The caller's video parameters are added before the busy check, so they are in the
            // bundle even when this method returns true.
            input.putBundle("video_analyze", visionCallback.getVideoParameter());
            HiAILog.i(TAG, "continue begin currentType:" + currentType);
            if (currentType == CONTINUE_TYPE) {
                visionCallback.onError(101);
                return true;
            }
            currentType = CONTINUE_TYPE;
        } else {
            currentType = DETECT_TYPE;
        }
        // set parameter
        input.putBoolean("video_continue_type", visionCallback.getOnContinue());
        input.putString("video_input", video.getPath()); // video path
        input.putInt("video_parsing_type", visionCallback.getVideoType());
        return false;
    }

    /**
     * Logs each configured detect type that has no entry in the result map.
     */
    private void checkResult(SparseArray<Object> result) {
        mVisionConfiguration.getDetectTypeList().forEach(type -> {
            if (result.get(type) == null) {
                HiAILog.e(TAG, "do not get " + type.toString() + "result");
            }
        });
    }

    /**
     * Turns the engine's result Bundle into a map keyed by the configured detect types. Type 1
     * reads "video_semantic" and type 2 reads "video_parsing"; a missing bundle is stored as null,
     * so the key is still present. For example, with types [1, 2] and only "video_semantic"
     * present, the map is {1: VideoSemantic, 2: null}. Other types are logged and left out.
     */
    private SparseArray<Object> getObjectSparseArray(Bundle data) {
        SparseArray<Object> outputData = new SparseArray<>();
        List<Integer> detectTypeList = mVisionConfiguration.getDetectTypeList();
        HiAILog.d(TAG, "detectTypeList-" + detectTypeList.toString());
        for (Integer type : detectTypeList) {
            switch (type) {
                case 1:
                    HiAILog.d(TAG, "mCvCallback set null now!VideoAnalysisConstraint.VIDEO_SEMANTIC:" + (data.getBundle(
                            "video_semantic") == null));
                    if (data.getBundle("video_semantic") == null) {
                        outputData.put(type, null);
                    } else {
                        outputData.put(type, VideoSemantic.fromBundle(data.getBundle("video_semantic")));
                    }
                    break;
                case 2:
                    HiAILog.d(TAG, "mCvCallback set null now!VideoAnalysisConstraint.VIDEO_PARSING:" + (data.getBundle(
                            "video_parsing") == null));
                    if (data.getBundle("video_parsing") == null) {
                        outputData.put(type, null);
                    } else {
                        outputData.put(type, VideoParsing.fromBundle(data.getBundle("video_parsing")));
                    }
                    break;
                default:
                    HiAILog.e(TAG, "getObjectSparseArray error:" + type);
            }
        }
        return outputData;
    }

    /**
     * For synchronous callers, lock and condition are signalled only after the callback has been
     * notified, so the waiting detect sees the final slot-0 value.
     */
    private <T> IHiAIVisionCallback getCallback(VideoAnalyzeResult videoResult, AnalyzerCallback<T> visionCallback,
            Lock lock, Condition condition) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) {
                // currentType and the stored callback are cleared before conversion, so a new
                // detect can start as soon as the result has been delivered.
                currentType = 0;
                HiAILog.i(TAG, "onResult currentType: 0");
                clearMemberCallback();
                SparseArray<Object> result =  getObjectSparseArray(data);
                // The shared videoResult and the object passed to the caller are built from the
                // same map.
                videoResult.setResultMap(result);
                visionCallback.getResultCode()[0] = 0;
                visionCallback.onResult(new VideoAnalyzeResult(result));
                if (!visionCallback.getAsync()) {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) {
                currentType = 0;
                HiAILog.e(TAG, "videoAnalyser: onError,currentType: 0");
                // AnalyzerCallback.onError writes errorCode into slot 0, which detect and
                // stopDetect read after their calls return.
                visionCallback.onError(errorCode);
                clearMemberCallback();
                if (!visionCallback.getAsync()) {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle info) {
                HiAILog.d(TAG, "videoAnalyser: onInfo");
                // get the progress to callback
                float percentage;
                // A bundle without a progress entry reports 1.0.
                percentage = info.getFloat("progress_callback", DEFAULT_PROCESS);
                visionCallback.onProcessing(percentage);
            }
        };
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    @Override
    protected int getAPIID() {
        return PLUGIN_ID;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Requests only the video analysis plugin, under the same id that getAPIID returns.
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        PluginRequest videoAnalysePluginId = new PluginRequest(PLUGIN_ID);
        pluginRequests.add(videoAnalysePluginId);
        return pluginRequests;
    }

    /**
     * stopDetect video
     * <br/>1 the async stop method, the result will be passed through callback.
     * <br/>2 the async and sync method are mutually exclusive.
     *
     * @param video    Video input
     * @param callback Please pass the same AnalyzerCallback object when calling
     *                 <code>detect()</code>
     * @return 0: The operation succeeds.<br>
     * 101: No detect is running.<br>
     * 200: The input video is invalid or the configured detect type list is empty.<br>
     * Other values: error codes reported by the engine.<br>
     * @throws IOException throws IOException
     */
    public <T> int stopDetect(Video video, AnalyzerCallback<T> callback) throws IOException {
        // video length test
        if (video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN)
                != 210 || mVisionConfiguration.getDetectTypeList() == null
                || mVisionConfiguration.getDetectTypeList().isEmpty()) {
            callback.onError(200);
            return 200;
        }
        HiAILog.i(TAG, "stopDetect currentType:" + currentType);
        // Only 1 (detect) or 2 (continue) is accepted; while idle the call fails with 101.
        if (currentType != DETECT_TYPE && currentType != CONTINUE_TYPE) {
            callback.onError(101);
            return 101;
        }
        // The stop request reuses the configuration's parameters and adds stop_type 1 and
        // video_decrease false, which separates it from decreaseDetect.
        Bundle input = mVisionConfiguration.getParam();
        // set parameter
        input.putString("video_input", video.getPath()); // video path
        input.putInt("stop_type", 1);
        input.putBoolean("video_decrease", false);
        VideoAnalyzeResult videoResult = new VideoAnalyzeResult();
        int[] resultCode = callback.getResultCode();
        resultCode[0] = 0;
        // Replaces the stored callback with a new stub bound to this callback, without a lock, so
        // the engine's reply to the stop follows the same result and error path as detect.
        mCvCallback = Optional.ofNullable(getCallback(videoResult, callback, null, null));
        int result = super.stop(input, mCvCallback.get());
        if (resultCode[0] != 0) {
            HiAILog.i(TAG, "stopDetect error:" + result + " resultCode:" + resultCode[0]);
        }
        // The engine return value is only logged. The method returns whatever slot 0 holds when
        // stop returns: 0 unless the stub's onError has already written a code through the
        // callback.
        return resultCode[0];
    }

    /**
     * Stops the running detect in decrease mode; on success the callback receives a null result.
     *
     * @param video    Video input
     * @param callback Please pass the same AnalyzerCallback object when calling
     *                 <code>detect()</code>
     * @return 0: The operation succeeds.<br>
     * 101: No detect is running.<br>
     * 200: The input video is invalid or the configured detect type list is empty.<br>
     * Other values: error codes reported by the engine.<br>
     * @throws IOException throws IOException
     */
    public <T> int decreaseDetect(Video video, AnalyzerCallback<T> callback) throws IOException {
        // video length test
        if (video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN)
                != 210 || mVisionConfiguration.getDetectTypeList() == null
                || mVisionConfiguration.getDetectTypeList().isEmpty()) {
            callback.onError(200);
            return 200;
        }
        HiAILog.i(TAG, "decreaseDetect currentType:" + currentType);
        if (currentType != DETECT_TYPE && currentType != CONTINUE_TYPE) {
            callback.onError(101);
            return 101;
        }
        Bundle input = mVisionConfiguration.getParam();
        // set parameter
        input.putString("video_input", video.getPath()); // video path
        input.putInt("stop_type", 1);
        input.putBoolean("video_decrease", true);
        input.putBoolean("video_decrease_type", video.isDecrease());
        // Starts at -1, so if stop returns before either stub method has run, -1 is passed to
        // callback.onError and returned.
        int[] resultCode = new int[]{-1};
        // The local stub leaves currentType and mCvCallback unchanged, so the running detect stays
        // registered.
        int result = super.stop(input, new IHiAIVisionCallback.Stub() {
            @Override
            public void onError(int errorCode) {
                resultCode[0] = errorCode;
                HiAILog.i(TAG, "decreaseDetect:onError");
            }

            @Override
            public void onResult(Bundle data) {
                resultCode[0] = 0;
                // On success the caller receives a null result rather than converted data.
                callback.onResult(null);
                HiAILog.i(TAG, "decreaseDetect:onResult");
            }

            @Override
            public void onInfo(Bundle info) {
            }
        });
        if (resultCode[0] != 0) {
            HiAILog.i(TAG, "decreaseDetect error:" + result + " resultCode:" + resultCode[0]);
            callback.onError(resultCode[0]);
        }
        return resultCode[0];
    }

    /**
     * Emptying the optional lets the next detect pass the -7 check in getCheckCode.
     */
    private void clearMemberCallback() {
        if (mCvCallback.isPresent()) {
            HiAILog.d(TAG, "mCvCallback set null now!");
            mCvCallback = Optional.empty();
        }
    }
}
