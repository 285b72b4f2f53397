/*
 * Runs place-landmark detection on a bitmap and hands back either a list of PlaceLandMark objects
 * or a JSON result. There are two entry points: the deprecated detect(Frame, IVisionCallback),
 * which returns a JSONObject, and detect(VisionImage, List, VisionCallback), which returns an int
 * code. After prepare() succeeds, each checks sPluginServiceFlag and may hand the work to the
 * other, converting the result between JSON and list form through detectNew/convertLandmarkResult
 * or detectOld/convertResult. With the plugin flag set, detectEngineStart puts the bitmap in a
 * Bundle and waits through getResult. The binder callback from getCallBack routes into onSuccess,
 * which fills a per-call list and then either calls the user callback or signals the waiting
 * thread. Two configurations are kept: mConfiguration feeds the non-plugin Frame path, while
 * mVisionConfiguration sets the process mode and the request Bundle.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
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
import com.huawei.hiai.vision.visionkit.image.detector.CloudPlaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMark;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMarkConfiguration;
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

public class PlaceLandMarkDetector extends VisionBase {
    /**
     * checkImage compares against this and MIN_WIDTH, so an image under 300 pixels on either side
     * is rejected with code 200.
     */
    private static final int MIN_HEIGHT = 300;

    private static final int MIN_WIDTH = 300;

    private static final String TAG = "PlaceLandMarkDetector";

    /**
     * Stays null until setPlaceLandMarkConfiguration is called, and the non-plugin Frame path then
     * returns code 200 instead of calling the service.
     */
    private PlaceLandMarkConfiguration mConfiguration;

    /**
     * Built with default settings. A process mode of 0 makes the VisionImage detect return -2, and
     * getParam() supplies the Bundle that carries the bitmap.
     */
    private CloudPlaceLandMarkConfiguration mVisionConfiguration = new CloudPlaceLandMarkConfiguration.Builder().build();

    public PlaceLandMarkDetector(Context context) {
        super(context);
    }

    /**
     * Passes the frame's bitmap to the VisionImage detect with no callback, so the landmarks land
     * in the local list. A non-zero code comes back as a result-code JSON. On success the list is
     * serialised through convertLandmarkResult and parsed back into a JSONObject, and a parse
     * failure becomes code 101.
     */
    private JSONObject detectNew(Frame frame) {
        List<PlaceLandMark> placeLandMarks = new ArrayList();
        int ret = detect(VisionImage.fromBitmap(frame.getBitmap()), placeLandMarks, null);
        if (ret != 0) {
            HiAILog.e(TAG, "detect from plugin interface failed. result: " + ret);
            return assemblerResultCode(ret);
        }
        AnnotateResult annotateResult = convertLandmarkResult(placeLandMarks);
        try {
            HiAILog.i(TAG, "detect from plugin interface successfully");
            return new JSONObject(annotateResult.getResult());
        } catch (JSONException e) {
            HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getLocalizedMessage());
            return assemblerResultCode(101);
        }
    }

    /**
     * Wraps the image's bitmap in a Frame and calls the deprecated JSON detect with no callback,
     * then reads its code through getResultCode. An error is passed to onError when a callback
     * exists and is returned in both cases. On success the converted list goes to the callback if
     * one exists, or is appended to the caller's list otherwise, and the method returns 0.
     */
    private int detectOld(VisionImage image, List<PlaceLandMark> placeLandMarks, VisionCallback<List<PlaceLandMark>> landMarkCallback) {
        int ret;
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject result = detect(frame, null);
        ret = getResultCode(result);
        if (ret != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + ret);
            if (landMarkCallback == null) {
                return ret;
            }
            landMarkCallback.onError(ret);
            return ret;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (landMarkCallback == null) {
            placeLandMarks.addAll(convertResult(result));
            ret = 0;
        } else {
            landMarkCallback.onResult(convertResult(result));
            ret = 0;
        }
        return ret;
    }

    /**
     * Both sides must be at least 300, so 300x300 passes and 300x299 fails.
     */
    protected boolean checkImage(VisionImage image) {
        return image.getBitmap().getHeight() >= MIN_HEIGHT && image.getBitmap().getWidth() >= MIN_WIDTH;
    }

    /**
     * Produces {"resultCode":0,"placeLandMarks":"<array>"}. The list is stored as a JSON string
     * rather than a nested array, which is the form convertResult reads back with getString. If a
     * JSONException occurs, the result is set to null.
     */
    public AnnotateResult convertLandmarkResult(List<PlaceLandMark> placeLandMarks) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", 0);
            jsonObject.put("placeLandMarks", gson.toJson(placeLandMarks));
            annotateResult.setResult(jsonObject.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertLandmarkResult convert json error: " + e.getLocalizedMessage());
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Returns an empty list for a null object, a missing "placeLandMarks" key, an empty string or
     * a JSONException. Otherwise Gson parses the string value into a list.
     */
    public List<PlaceLandMark> convertResult(JSONObject object) {
        List<PlaceLandMark> placeLandMarks;
        if (object == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        } else if (!object.has("placeLandMarks")) {
            HiAILog.e(TAG, "convertResult no placeLandMark result ");
            return Collections.emptyList();
        } else {
            Gson gson = getGson();
            try {
                String jsonStr = object.getString("placeLandMarks");
                if (TextUtils.isEmpty(jsonStr)) {
                    HiAILog.d(TAG, "There is no value in the object(result)");
                    return Collections.emptyList();
                }
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // PlaceLandMark elements.
                placeLandMarks = (List) gson.fromJson(jsonStr, new TypeToken<List<PlaceLandMark>>() {
                }.getType());
                return placeLandMarks;
            } catch (JSONException e) {
                HiAILog.e(TAG, "get json string error: " + e.getLocalizedMessage());
                placeLandMarks = Collections.emptyList();
            }
        }
        return placeLandMarks;
    }

    /**
     * Chooses the bitmap from checkFrame's code, then runs prepare(). If the plugin flag is set,
     * it delegates to detectNew. Otherwise it sends the bitmap to the service with a Feature that
     * holds the detect type and mConfiguration as JSON. On the service path the bitmap is recycled
     * on every exit, including failures.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        Bitmap bitmap;
        HiAILog.d(TAG, "PlaceLandMarkDetector detect");
        int checkCode = checkFrame(frame);
        int status;
        // Code 211 selects the frame's target bitmap and 210 the plain bitmap. Any other check
        // code is returned as the result.
        if (checkCode == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkCode == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkCode);
        }
        status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "PlaceLandMarkDetector Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        } else if (sPluginServiceFlag) {
            return detectNew(frame);
        } else {
            Gson gson = getGson();
            try {
                Feature feature = new Feature();
                feature.addDetectType(131097);
                if (this.mConfiguration != null) {
                    feature.setParameters(gson.toJson(this.mConfiguration));
                    AnnotateResult annotateResult = this.service.visionDetectImage(bitmap, feature, callback);
                    recyclerBitmap(frame, bitmap);
                    // A missing AnnotateResult and a null payload are both reported as code 101.
                    if (annotateResult == null || annotateResult.getResult() == null) {
                        HiAILog.e(TAG, "detect error: result is null");
                        return assemblerResultCode(101);
                    }
                    return new JSONObject(annotateResult.getResult());
                }
                HiAILog.e(TAG, "mConfiguration IS NULL,please setPlaceLandMarkConfiguration");
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(200);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException error: " + e.getLocalizedMessage());
            } catch (JSONException e2) {
                HiAILog.e(TAG, "JSONException error: " + e2.getLocalizedMessage());
            }
            // Reached only after a RemoteException or JSONException in the service call or the
            // JSON parse.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(101);
        }
    }

    /**
     * Builds a lock, a condition and a result list for this call alone, and shares them with the
     * binder callback. The bitmap goes under "bitmap_input" in both process modes, since the
     * branch only changes the log output. getResult waits up to 5000 ms. Only on code 0 are the
     * collected landmarks copied into the caller's list.
     */
    public int detectEngineStart(VisionImage image, List<PlaceLandMark> placeLandMarks, VisionCallback<List<PlaceLandMark>> callback) {
        Bitmap bitmap = image.getBitmap();
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        List<PlaceLandMark> asyncLandMarkResult = new ArrayList();
        IHiAIVisionCallback landmarkCallBack = getCallBack(asyncLandMarkResult, lock, callback, condition);
        Bundle bundle = this.mVisionConfiguration.getParam();
        if (this.mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            HiAILog.d(TAG, "target bitmap is" + bitmap.getWidth() + " * " + bitmap.getHeight());
            bundle.putParcelable("bitmap_input", bitmap);
        } else {
            HiAILog.d(TAG, "in mode detect");
            bundle.putParcelable("bitmap_input", bitmap);
        }
        boolean isAsync = callback != null;
        // isAsync follows whether the caller gave a callback. VisionParam carries the lock, the
        // condition and the 5000 ms limit that getResult uses for waiting.
        int waitResultCode = getResult(isAsync, bundle, this.mVisionConfiguration.getProcessMode(), landmarkCallBack, new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS));
        HiAILog.d(TAG, "waitResultCode = " + waitResultCode);
        if (waitResultCode == 0) {
            for (PlaceLandMark placeLandMark : asyncLandMarkResult) {
                placeLandMarks.add(placeLandMark);
            }
        }
        return waitResultCode;
    }

    /**
     * A single request built with the same id that getAPIID returns.
     */
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest request = new PluginRequest(656445);
        List<PluginRequest> requestList = new ArrayList(1);
        requestList.add(request);
        return requestList;
    }

    /**
     * Returns early when the bundle or its "cloud_result" string is missing. Otherwise it parses
     * the string, appends each landmark to the shared list, and then passes the list to the user
     * callback or signals the waiting thread. On a JSONException it only logs, notifying neither.
     */
    public void onSuccess(Bundle bundle, List<PlaceLandMark> asyncLandMarkResult, Lock callbackLock, VisionCallback<List<PlaceLandMark>> landMarkCallback, Condition condition) {
        if (bundle == null || bundle.getString("cloud_result") == null) {
            HiAILog.e(TAG, "result is null!");
            return;
        }
        List<PlaceLandMark> result;
        String resultStr = bundle.getString("cloud_result");
        try {
            result = convertResult(new JSONObject(resultStr));
            if (result == null) {
                HiAILog.e(TAG, "result is null!");
                return;
            }
            for (PlaceLandMark placeLandMark : result) {
                asyncLandMarkResult.add(placeLandMark);
                HiAILog.d(TAG, "placeLandMark data = " + placeLandMark.toString());
            }
            if (landMarkCallback != null) {
                landMarkCallback.onResult(asyncLandMarkResult);
                return;
            } else {
                signal(callbackLock, condition);
                return;
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json result failed! " + e.getLocalizedMessage());
        }
    }

    public CloudPlaceLandMarkConfiguration getConfiguration() {
        HiAILog.d(TAG, "PlaceLandMarkDetector getConfiguration");
        return this.mVisionConfiguration;
    }

    /**
     * Checks run in this order: process mode 0 gives -2, a null image gives 200, a
     * checkVisionImage code other than 210 is returned, null outputs give 200, undersized images
     * give 200, and a prepare failure returns its status. Every failure except the
     * both-outputs-null case is also sent to onError when a callback exists. After the checks, the
     * plugin flag chooses detectEngineStart or detectOld.
     */
    public int detect(VisionImage image, List<PlaceLandMark> placeLandMarks, VisionCallback<List<PlaceLandMark>> landMarkCallback) {
        if (this.mVisionConfiguration.getProcessMode() == 0) {
            if (landMarkCallback != null) {
                landMarkCallback.onError(-2);
            }
            return -2;
        }
        HiAILog.i(TAG, "PlaceLandMark detector unsing plugin interface");
        if (image == null) {
            HiAILog.e(TAG, "PlaceLandMark detect: image is null");
            if (landMarkCallback != null) {
                landMarkCallback.onError(200);
            }
            return 200;
        }
        int checkStatus = checkVisionImage(image);
        HiAILog.d(TAG, "checkVisionImage code = " + checkStatus);
        if (checkStatus != 210) {
            if (landMarkCallback != null) {
                landMarkCallback.onError(checkStatus);
            }
            return checkStatus;
        } else if (placeLandMarks == null && landMarkCallback == null) {
            HiAILog.e("PlaceLandMarkDetector", "placeLandMarks and landMarkCallback is null");
            return 200;
        } else if (checkImage(image)) {
            int status = prepare();
            HiAILog.d(TAG, "PlaceLandMarkDetector prepare result = " + status);
            if (status != 0) {
                if (landMarkCallback != null) {
                    landMarkCallback.onError(status);
                }
                return status;
            } else if (!sPluginServiceFlag) {
                return detectOld(image, placeLandMarks, landMarkCallback);
            } else {
                return detectEngineStart(image, placeLandMarks, landMarkCallback);
            }
        } else {
            HiAILog.e(TAG, "PlaceLandMark detector Input illegal");
            if (landMarkCallback != null) {
                landMarkCallback.onError(200);
            }
            return 200;
        }
    }

    protected int getAPIID() {
        HiAILog.d(TAG, "PlaceLandMarkDetector getAPIID is 656445");
        return 656445;
    }

    /**
     * Creates the binder stub that the engine calls. onResult forwards to onSuccess with the
     * shared list, lock and condition. onError goes to the user callback if there is one, and
     * otherwise signals so that the waiting getResult wakes. onInfo only logs.
     */
    public IHiAIVisionCallback getCallBack(final List<PlaceLandMark> asyncLandMarkResult, final Lock callbackLock, final VisionCallback<List<PlaceLandMark>> landMarkCallback, final Condition condition) {
        return new IHiAIVisionCallback.Stub() {
            public void onResult(Bundle bundle) {
                HiAILog.i(PlaceLandMarkDetector.TAG, "PlaceLandMarkDetector onResult");
                PlaceLandMarkDetector.this.onSuccess(bundle, asyncLandMarkResult, callbackLock, landMarkCallback, condition);
            }

            public void onError(int errorCode) {
                HiAILog.e(PlaceLandMarkDetector.TAG, "PlaceLandMarkDetector onError");
                if (landMarkCallback != null) {
                    landMarkCallback.onError(errorCode);
                } else {
                    PlaceLandMarkDetector.this.signal(callbackLock, condition);
                }
            }

            public void onInfo(Bundle bundle) {
                HiAILog.d(PlaceLandMarkDetector.TAG, "PlaceLandMarkDetector onInfo");
            }
        };
    }

    /**
     * The same value that the deprecated path adds to its Feature as the detect type.
     */
    public int getEngineType() {
        return 131097;
    }

    public void setConfiguration(CloudPlaceLandMarkConfiguration configuration) {
        this.mVisionConfiguration = configuration;
    }

    /**
     * Needed before the deprecated Frame detect can reach the service on the non-plugin path.
     */
    public void setPlaceLandMarkConfiguration(PlaceLandMarkConfiguration configuration) {
        this.mConfiguration = configuration;
    }
}
