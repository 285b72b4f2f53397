/*
 * Runs human pose estimation on a bitmap through the vision service and returns body skeletons,
 * either into a caller's list or through a callback. The VisionImage detect checks the image and
 * calls prepare(), then branches on VisionBase.sPluginServiceFlag. When the flag is set,
 * runPoseEstimation builds a parameter Bundle and a binder callback and hands both to getResult.
 * When it is clear, detectOld goes through the deprecated Frame detect, which scales the bitmap to
 * 256x256, calls service.visionDetectImage and returns JSON. That Frame detect forwards back to
 * detectNew when the flag is set, and convertResult and detectNew translate between the JSON form
 * and BodySkeletons lists. mVisionConfiguration drives the Bundle, while
 * mPoseEstimationConfiguration is read only by the Frame path.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.BodySkeletons;
import com.huawei.hiai.vision.visionkit.image.detector.PeConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.PoseEstimationConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class PoseEstimationDetector extends VisionBase {
    private static final String TAG = "PoseEstimationDetector";

    /**
     * Together with RESIZED_HEIGHT this size is used both for the Frame path's scaled copy and for
     * the 14-point model in getRunBundle, so changing it affects both paths.
     */
    private static final int RESIZED_WIDTH = 256;

    private static final int RESIZED_HEIGHT = 256;

    /**
     * Supplies the detect type, model and process mode that getRunBundle and runPoseEstimation
     * read, so it must not be null when detect runs; setConfiguration replaces it without a check.
     */
    private PeConfiguration mVisionConfiguration;

    /**
     * Starts null and is created by setOldPeDefaultConfig on the first Frame detect; later calls
     * only overwrite its width and height, so other settings passed to
     * setPoseEstimationConfiguration are kept.
     */
    private PoseEstimationConfiguration mPoseEstimationConfiguration = null;

    public PoseEstimationDetector(Context context) {
        super(context);
        mVisionConfiguration = new PeConfiguration.Builder().build();
    }

    public PoseEstimationDetector(Context context, PeConfiguration visionConfiguration) {
        super(context);
        mVisionConfiguration = visionConfiguration;
    }

    @Override
    protected int getAPIID() {
        return 657438;
    }

    @Override
    public int getEngineType() {
        return 131102;
    }

    @Override
    public PeConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    public void setConfiguration(PeConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // The first argument equals the value getAPIID returns; the request is wrapped in a
        // one-element list.
        PluginRequest pluginRequest = new PluginRequest(657438, 1000012202);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * detect for new framework.
     *
     * @param images the input image.
     * @param result the result list.
     * @param callback the callback.
     * @return the status code of the detect.
     */
    public int detect(VisionImage images, List<BodySkeletons> result,
            VisionCallback<List<BodySkeletons>> callback) {
        HiAILog.d(TAG, "doPoseEstimation");
        if (callback != null) {
            callback.onError(-2);
            return -2;
        }

        if (null == images) {
            HiAILog.e(TAG, "PoseEstimation detect: image is null");
            return 200;
        }
        // Only check code 210 lets detection continue; any other code goes back to the caller
        // unchanged.
        int checkFrameResult = checkVisionImage(images, false);
        HiAILog.e(TAG, "checkFrameResult code = " + checkFrameResult);
        if (checkFrameResult != 210) {
            return checkFrameResult;
        }
        Bitmap srcBitmap = images.getBitmap();
        // prepare() must succeed before sPluginServiceFlag is read, because the flag picks the
        // engine path; on failure the source bitmap is recycled, so the caller's image can't be
        // used afterwards.
        int status = prepare();
        if (0 != status) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status: " + status);
            recycleBitmap(srcBitmap);
            return status;
        }
        // With the flag clear, detectOld drives the deprecated Frame detect and converts its JSON
        // back into skeletons.
        if (!VisionBase.sPluginServiceFlag) {
            HiAILog.i(TAG, "Old engine is available");
            return detectOld(images, result, callback);
        }

        return runPoseEstimation(result, callback, srcBitmap);
    }

    private int detectOld(VisionImage images, List<BodySkeletons> result,
            VisionCallback<List<BodySkeletons>> callback) {
        HiAILog.d(TAG, "doPoseEstimation Old");
        Frame inputFrame = new Frame();
        inputFrame.setBitmap(images.getBitmap());
        JSONObject detectResults = detect(inputFrame, null);
        int errorCode = getResultCode(detectResults);
        if (errorCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + errorCode);
            if (callback != null) {
                callback.onError(errorCode);
            }
            return errorCode;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // A zero code with a null object still yields 101, the same code the Frame detect returns
        // when the service gives no result.
        if (detectResults == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return 101;
        } else if (callback == null) {
            result.addAll(convertResult(detectResults));
        } else {
            callback.onResult(convertResult(detectResults));
        }
        return 0;
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skipping null or already recycled bitmaps makes repeated calls harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private Bundle getRunBundle(Bitmap srcBitmap,
            IHiAIVisionCallback icvCallback) {
        Bundle extraParam = new Bundle();
        // Width and height are recorded before any scaling below, so a 1080x1920 input puts 1080
        // and 1920 in the Bundle even when the 14-point model is given a 256x256 bitmap.
        extraParam.putInt("fix_width", srcBitmap.getWidth());
        extraParam.putInt("fix_height", srcBitmap.getHeight());

        // Detect type 1 sets the one-frame flag to true; every other value, including 0, sets it
        // to false.
        if (mVisionConfiguration.getDetectType() == 1) {
            extraParam.putBoolean("pe_yoga_if_one_frame", true);
        } else {
            extraParam.putBoolean("pe_yoga_if_one_frame", false);
        }

        // The 14-point model takes a bitmap scaled to 256x256.
        if (mVisionConfiguration.getDetectModel() == 14) {
            srcBitmap = Bitmap.createScaledBitmap(srcBitmap, RESIZED_WIDTH, RESIZED_HEIGHT, false);
            extraParam.putInt("pe_point_num", 14);
        } else {
            extraParam.putInt("pe_point_num", 20);
        }
        extraParam.putParcelable("bitmap_input", srcBitmap);
        // Process mode 1 is written as 1 and every other value as 0, while runPoseEstimation still
        // passes the raw mode to getResult.
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            extraParam.putInt("process_mode", 1);
        } else {
            HiAILog.d(TAG, "in mode detect");
            extraParam.putInt("process_mode", 0);
        }
        return extraParam;
    }

    /**
     * Builds the binder callback for both modes: results are parsed into asyncResults, then given
     * to the caller's callback in async mode, or used to wake the waiting thread in sync mode
     * through the lock and condition that runPoseEstimation also puts in VisionParam.
     */
    private IHiAIVisionCallback getVisionCallback(final boolean isAsync,
            final List<BodySkeletons> asyncResults,
            final VisionCallback<List<BodySkeletons>> poseEstimationVisionCallBack,
            final Lock poseEstimationCallbackLock,
            final Condition poseEstimationCondition) {
        IHiAIVisionCallback.Stub icvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) {
                HiAILog.d(TAG, "PoseEstimationDetector onResult");
                if (data != null) {
                    String poseEstimationJson = data.getString("pe_json");
                    // Gson returns null for a null or empty pe_json string, and the check below
                    // turns that into no added skeletons; malformed JSON is not caught here.
                    List<BodySkeletons> resultSkeletons = GsonUtil.getGson().fromJson(poseEstimationJson,
                            new TypeToken<List<BodySkeletons>>() {
                            }.getType());
                    if (resultSkeletons != null) {
                        asyncResults.addAll(resultSkeletons);
                    }
                } else {
                    HiAILog.i(TAG, "Bundle is null in pose estimation detector!");
                }
                // The wake-up happens even when data is null, so a sync caller resumes with
                // whatever asyncResults holds, possibly nothing.
                if (isAsync) {
                    poseEstimationVisionCallBack.onResult(asyncResults);
                } else {
                    signal(poseEstimationCallbackLock, poseEstimationCondition);
                }
            }

            @Override
            public void onError(int err) {
                HiAILog.d(TAG, "PoseEstimationDetector onError");
                if (isAsync) {
                    poseEstimationVisionCallBack.onError(err);
                } else {
                    signal(poseEstimationCallbackLock, poseEstimationCondition);
                }
            }

            @Override
            public void onInfo(Bundle data) {
                HiAILog.d(TAG, "PoseEstimationDetector onInfo");
            }
        };
        HiAILog.d(TAG, "PoseEstimationDetector icvCallback" + icvCallback);
        return icvCallback;
    }

    private int runPoseEstimation(List<BodySkeletons> result,
            VisionCallback<List<BodySkeletons>> callback, Bitmap srcBitmap) {
        // A fresh lock and condition for each call keep concurrent detections from waking each
        // other.
        final Lock poseEstimationCallbackLock = new ReentrantLock();
        final Condition poseEstimationCondition = poseEstimationCallbackLock.newCondition();
        final boolean isAsync = (callback != null);

        if (isAsync) {
            callback.onError(-2);
        }

        // The binder callback fills this list on its own thread, and it is copied into result only
        // after getResult returns 0.
        final ArrayList<BodySkeletons> asyncResults = new ArrayList<>(0);
        IHiAIVisionCallback icvCallback = getVisionCallback(isAsync, asyncResults, callback,
                poseEstimationCallbackLock, poseEstimationCondition);
        HiAILog.d(TAG, "IHiAIVisionCallback");

        Bundle extraParam = getRunBundle(srcBitmap, icvCallback);
        // The 5000 ms timeout travels to getResult together with the same lock and condition the
        // callback signals.
        VisionParam visionParam = new VisionParam(poseEstimationCallbackLock, poseEstimationCondition,
                5000, TimeUnit.MILLISECONDS);
        int errorCode = getResult(isAsync, extraParam, mVisionConfiguration.getProcessMode(), icvCallback, visionParam);

        if (errorCode == 0) {
            result.addAll(asyncResults);
            HiAILog.d(TAG, "get result");
        }
        return errorCode;
    }

    /**
     * Sets the old engine's configuration to the size of the bitmap.
     *
     * @param bitmap the input bitmap.
     */
    private void setOldPeDefaultConfig(Bitmap bitmap) {
        // Example: a 640x480 bitmap creates a 640x480 configuration on first use, and a later
        // 800x600 bitmap overwrites just those two sizes.
        if (this.mPoseEstimationConfiguration == null) {
            this.mPoseEstimationConfiguration = new PoseEstimationConfiguration(bitmap.getWidth(), bitmap.getHeight());
        } else {
            this.mPoseEstimationConfiguration.setWidth(bitmap.getWidth());
            this.mPoseEstimationConfiguration.setHeight(bitmap.getHeight());
        }
        HiAILog.i(TAG, "setOldPeDefaultConfig!");
    }

    public void setPoseEstimationConfiguration(PoseEstimationConfiguration configuration) {
        this.mPoseEstimationConfiguration = configuration;
    }

    /**
     * detect for old framework.
     *
     * @param inFrame the input frame.
     * @param callback the callback.
     * @return the detect result as a JSON object.
     */
    @Deprecated
    public JSONObject detect(Frame inFrame, IVisionCallback callback) {
        Bitmap srcBitmap, resizeBmp = null;
        int checkResult = checkFrame(inFrame);
        // Code 211 selects the frame's target bitmap and 210 its plain bitmap; any other code
        // comes back as a JSON result code without starting the engine.
        if (checkResult == 211) {
            srcBitmap = inFrame.getTargetBitmap();
        } else if (checkResult == 210) {
            srcBitmap = inFrame.getBitmap();
        } else {
            return assemblerResultCode(checkResult);
        }
        setOldPeDefaultConfig(srcBitmap);
        // Bitmap.createScaledBitmap can return the source itself when it is already 256x256, hence
        // the identity checks before each recycle below.
        resizeBmp = Bitmap.createScaledBitmap(srcBitmap, RESIZED_WIDTH, RESIZED_HEIGHT, false);
        int status = prepare();
        if (0 != status) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(inFrame, resizeBmp);
            return assemblerResultCode(status);
        }

        // check the plugin state, try it if availability is true
        if (VisionBase.sPluginServiceFlag) {
            HiAILog.i(TAG, "New engine is available");
            // On the plugin path the scaled copy is dropped, and detectNew reads the frame's
            // bitmap again, so the source must stay alive.
            if (resizeBmp != srcBitmap) {
                resizeBmp.recycle();
            }
            return detectNew(inFrame);
        } else {
            // On the old path the source is recycled once a separate scaled copy exists, since
            // only resizeBmp goes to the service.
            if (resizeBmp != srcBitmap) {
                srcBitmap.recycle();
            }
        }
        try {
            Feature feature = new Feature();
            feature.addDetectType(131102);
            // The old engine gets the configuration as JSON, sized to the source bitmap by
            // setOldPeDefaultConfig, while the image it receives is 256x256.
            feature.setParameters(getGson().toJson(mPoseEstimationConfiguration));
            AnnotateResult annotateResult = service.visionDetectImage(resizeBmp, feature, callback);
            if (annotateResult != null && annotateResult.getResult() != null) {
                JSONObject jsonObject = null;
                try {
                    // A JSONException leaves jsonObject null, so in that case the caller gets null
                    // rather than a result code.
                    jsonObject = resizeResult(new JSONObject(annotateResult.getResult()), inFrame);
                } catch (JSONException e) {
                    HiAILog.e(TAG, "get json result error: " + e.getMessage());
                }
                recyclerBitmap(inFrame, resizeBmp);
                return jsonObject;
            }
            recyclerBitmap(inFrame, resizeBmp);
            return assemblerResultCode(101);
        } catch (RemoteException e) {
            recyclerBitmap(inFrame, resizeBmp);
            return assemblerResultCode(521);
        }
    }

    /**
     * Bridges the Frame API to the VisionImage detect with no callback, packing the skeletons as a
     * JSON string under PoseEstimationResult so that convertResult can read them again.
     */
    private JSONObject detectNew(Frame inFrame) {
        VisionImage visionImage = VisionImage.fromBitmap(inFrame.getBitmap());
        ArrayList<BodySkeletons> results = new ArrayList<>(0);
        int errorCode = detect(visionImage, results, null);
        if (errorCode == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resultCode", 0);
                jsonObject.put("PoseEstimationResult",
                        GsonUtil.getGson().toJson(results).toString());
                return jsonObject;
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectNew interface convert result to json object error");
                return assemblerResultCode(errorCode);
            }

        } else {
            return assemblerResultCode(errorCode);
        }
    }

    /**
     * transform the result according to the format.
     *
     * @param result the detect result of the engine.
     * @return the body skeletons in the result.
     */
    public List<BodySkeletons> convertResult(JSONObject result) {
        // Returns an empty immutable list for a null object, a missing or empty
        // PoseEstimationResult, or unparseable JSON; it can still return null when Gson parses the
        // text to null, as with the literal string null.
        List<BodySkeletons> convertResult = null;
        if (result == null) {
            HiAILog.e(TAG, "convertResult JSONObject is null");
            return Collections.emptyList();
        } else if (!result.has("PoseEstimationResult")) {
            HiAILog.e(TAG, "convertResult no BodySkeletons result ");
            return Collections.emptyList();
        } else {
            Gson gson = getGson();
            try {
                String poseEstimationResultKey = result.getString("PoseEstimationResult");
                if (!TextUtils.isEmpty(poseEstimationResultKey)) {
                    convertResult = gson.fromJson(poseEstimationResultKey, new TypeToken<List<BodySkeletons>>() {
                    }.getType());
                } else {
                    HiAILog.d(TAG, "convertResult, no BodySkeletons in the object(result)");
                    return Collections.emptyList();
                }
            } catch (JSONException exception) {
                HiAILog.e(TAG, "convertResult, json string error: " + exception.getMessage());
                return Collections.emptyList();
            } catch (JsonSyntaxException exception) {
                HiAILog.e(TAG, "convertResult, json syntax error: " + exception.getMessage());
                return Collections.emptyList();
            }
        }
        return convertResult;
    }

    /**
     * Maps skeleton points from the scaled frame back to the original image by dividing by the
     * frame's scale and truncating; with a scale of 0.3, x = 10 becomes 33.
     */
    private JSONObject resizeResult(JSONObject result, Frame inFrame) {
        if (!inFrame.isNeedResize()) {
            return result;
        }
        List<BodySkeletons> skeletons = convertResult(result);
        // The null check covers Gson's null result; an empty list just rewrites the key as an
        // empty JSON array.
        if (skeletons == null) {
            return result;
        }
        int skeletonSize = skeletons.size();
        for (int i = 0; i < skeletonSize; i++) {
            BodySkeletons bodyskeleton = skeletons.get(i);
            List<Point> pointList = bodyskeleton.getPosition();
            int pointSize = pointList.size();
            List<Point> pointArrayList = new ArrayList<>(0);
            for (int j = 0; j < pointSize; j++) {
                pointArrayList.add(new Point((int) (pointList.get(j).x / inFrame.getScale()),
                        (int) (pointList.get(j).y / inFrame.getScale())));
            }
            bodyskeleton.setPosition(pointArrayList);
            skeletons.set(i, bodyskeleton);
        }
        Gson gson = getGson();
        try {
            // The rescaled list replaces the original string in place, so the same JSONObject is
            // returned with its contents changed.
            result.put("PoseEstimationResult", gson.toJson(skeletons));
        } catch (JSONException e) {
            HiAILog.e(TAG, "resizeResult error: " + e.getMessage());
        }
        return result;
    }
}
