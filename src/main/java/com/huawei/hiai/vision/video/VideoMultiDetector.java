/*
 * Sends a video path and a JSON form of the VideoMultiConfiguration to the vision service and
 * returns the service's JSON reply. convertResult then turns single keys of that reply into typed
 * lists with Gson. detect stores the video path in mPath, so the no-argument stopDetect can cancel
 * that same path. Failures are returned as JSON built by assemblerResultCode, with the code 200,
 * the video check code, the prepare code, or 101. prepare first binds the service through
 * initVisionService, so stopDetect returns false until a prepare has bound it.
 */
package com.huawei.hiai.vision.video;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMultiDetector extends VisionBase {

    private static final String TAG = "VideoMultiDetector";

    private static final int FEATURE_MAP_SIZE = 4;

    /**
     * Associates the four result keys that getTokenType also handles with integer codes.
     */
    private static final Map<String, Integer> FEATURE_MAP = new HashMap<String, Integer>(FEATURE_MAP_SIZE){
        {
            put("faces", 327682);
            put("facefeatures", 327683);
            put("faceCluster", 327684);
            put("aestheticsScoreList", 327685);
        }
    };

    private String mPath;

    private VideoMultiConfiguration mConfiguration;

    public VideoMultiDetector(Context context) {
        super(context);
        // Set in the constructor, before prepare runs, so that the base class sees the flag when
        // it connects.
        mPrivatePluginServiceFlag = true;
    }

    /**
     * set configuration
     *
     * @param configuration VideoMultiConfiguration
     */
    public void setVideoMultiConfiguration(VideoMultiConfiguration configuration) {
        this.mConfiguration = configuration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest videoAnalysePluginId = new PluginRequest(658503);
        List<PluginRequest> pluginRequests = new ArrayList<>();
        pluginRequests.add(videoAnalysePluginId);
        return pluginRequests;
    }

    @Override
    public int getEngineType() {
        return 327690;
    }

    @Override
    public int prepare() {
        HiAILog.i(TAG, "detect");
        // If the vision service cannot be bound, 521 is returned and the base preparation is
        // skipped.
        if (!initVisionService(getContext())) {
            return 521;
        }
        return super.prepare();
    }

    /**
     * Returns null for a null result or empty key, an absent key, a key without a known type, an
     * empty value, or unreadable JSON. Otherwise the string value is parsed with the type from
     * getTokenType; for example, "faces" gives a List of VideoFaceGroup. T is not checked, so the
     * caller must ask for the type that matches the key.
     */
    public <T> T convertResult(JSONObject result, String key) {
        if (result == null || TextUtils.isEmpty(key)) {
            HiAILog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!result.has(key)) {
            HiAILog.i(TAG, "no key for " + key);
            return null;
        }
        Gson gson = getGson();
        try {
            String resultTemp = result.getString(key);
            Type token = getTokenType(key);

            if (token == null) {
                HiAILog.i(TAG, "unsupported type " + key);
                return null;
            }

            if (TextUtils.isEmpty(resultTemp)) {
                HiAILog.d(TAG, "There is no video face in the object(result)");
                return null;
            }

            return gson.fromJson(resultTemp, token);
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The three face keys share one element type, aestheticsScoreList maps to AestheticsScore
     * lists, and any other key yields null.
     */
    private Type getTokenType(String key) {
        Type token = null;
        HiAILog.d(TAG, "getTokenType: " + token);
        switch(key) {
            case "faces":
            case "faceCluster":
            case "facefeatures":
                token = new TypeToken<List<VideoFaceGroup>>() {
                }.getType();
                break;
            case "aestheticsScoreList":
                token = new TypeToken<List<AestheticsScore>>() {
                }.getType();
                break;
            default:
                break;
        }
        return token;
    }

    /**
     * detect result
     *
     * @param video    video input
     * @param callback IVisionCallback, may be null
     * @return return JSONObject whose values are serializable objects
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public JSONObject detect(Video video, IVisionCallback callback) {
        HiAILog.i(TAG, "detect");
        // Checks run in this order: configuration (200), task list (200), video check, then engine
        // preparation.
        if (mConfiguration == null) {
            HiAILog.e(TAG, "configuration null");
            return assemblerResultCode(200);
        }

        List<String> taskList = mConfiguration.getTaskList();
        if (taskList == null || taskList.size() == 0) {
            HiAILog.e(TAG, "task list is empty");
            return assemblerResultCode(200);
        }

        int checkResult = checkVideo(video);
        // checkVideo returns 210 for a valid video; any other code is returned to the caller
        // unchanged.
        if (checkResult != 210) {
            HiAILog.e(TAG, "video invalid");
            return assemblerResultCode(checkResult);
        }

        int result = prepare();
        if (result != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + result);
            // The callback is optional. A prepare failure is also sent to it, and a
            // RemoteException from that delivery is only logged.
            if (callback != null) {
                try {
                    callback.onDetectedError(new ErrorResult(result));
                } catch (RemoteException asyncError) {
                    HiAILog.e(TAG, "detector throws RemoteException");
                }
            }
            return assemblerResultCode(result);
        }

        try {
            Feature request = new Feature();
            // The detect type is the same value that getEngineType returns.
            request.addDetectType(327690);
            // 附加配置参数
            request.setParameters(getGson().toJson(mConfiguration));
            // The path is recorded before the service call, so the no-argument stopDetect can
            // target this video.
            mPath = video.getPath();
            AnnotateResult annotateResult = service.visionDetectVideo(mPath, request, callback);
            // A missing reply or result string is reported as 101, the same code used for remote
            // and JSON failures below.
            if (annotateResult == null || annotateResult.getResult() == null) {
                HiAILog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }

            return new JSONObject(annotateResult.getResult());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "VideoMultiDetect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        return assemblerResultCode(101);
    }

    /**
     * @return stopDetect result
     */
    public boolean stopDetect() {
        // Returns false when no detect has recorded a path.
        if (!TextUtils.isEmpty(mPath)) {
            return stopDetect(new String[]{mPath});
        }

        return false;
    }

    /**
     * @param path path
     * @return stopDetect result
     */
    @SuppressWarnings("WeakerAccess")
    public boolean stopDetect(String[] path) {
        HiAILog.i(TAG, "stopDetect");
        if (service == null) {
            HiAILog.e(TAG, "service null");
            return false;
        }

        try {
            Feature request = new Feature();
            request.addDetectType(327690);
            // The service's own boolean is returned; a RemoteException yields false.
            return service.visionStopDetectVideo(path, request);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "stop detect error: " + e.getMessage());
            return false;
        }

    }

    @Override
    protected int getAPIID() {
        return 658503;
    }

}
