/*
 * Runs plate detection on a bitmap through the vision engine and turns the JSON string under
 * "plate_data" into a PlateResult. detect validates the image, prepares the engine, puts the
 * bitmap into the Bundle from PlateDetectConfiguration and calls getResult. The binder callback
 * from getPlateResultCallBack shares a per-call lock, condition, result holder and one-element
 * code array with detect. Without a user callback, detect waits up to MAX_DETECT_TIME, checks the
 * stored code and copies the result into the caller's PlateResult. With a user callback, results
 * and errors go straight to that callback.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.PlateDetectConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.PlateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlateDetector extends VisionBase {
    private static final int API_ID = 659517;

    private static final int MAX_DETECT_TIME = 20000;

    /**
     * Width and height must lie strictly between 0 and this value; checkImage repeats the same
     * number as a literal.
     */
    private static final int MAX_IMAGE_SIZE = 32767;

    private static final String TAG = "PlateDetector";

    /**
     * Its process mode decides whether the target bitmap or the original is sent, and getParam()
     * supplies the request Bundle.
     */
    private PlateDetectConfiguration mPlateDetectConfiguration;

    public PlateDetector(Context context) {
        super(context);
        this.mPlateDetectConfiguration = new PlateDetectConfiguration.Builder().build();
    }

    public PlateDetector(Context context, PlateDetectConfiguration configuration) {
        super(context);
        this.mPlateDetectConfiguration = configuration;
    }

    /**
     * Fails unless checkVisionImage gives 210 and both sides lie in 1..32766, so an image 32767
     * pixels wide is rejected.
     */
    private boolean checkImage(VisionImage image) {
        HiAILog.d(TAG, "checkImage method start");
        if (checkVisionImage(image) != 210) {
            return false;
        }
        Bitmap srcMap = image.getBitmap();
        int imageWidth = srcMap.getWidth();
        int imageHeight = srcMap.getHeight();
        return imageWidth > 0 && imageWidth < 32767 && imageHeight > 0 && imageHeight < 32767;
    }

    /**
     * Never returns null. A null string, a Gson syntax or parse error, or a null from Gson (as for
     * an empty string) yields an empty PlateResult.
     */
    private PlateResult convertResult(String result) {
        if (result == null) {
            HiAILog.e(TAG, "Result object is null");
            return new PlateResult();
        }
        try {
            PlateResult plateResult = getGson().fromJson(result, PlateResult.class);
            return plateResult == null ? new PlateResult() : plateResult;
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "convert json error");
            return new PlateResult();
        } catch (JsonParseException e2) {
            HiAILog.e(TAG, "parse json error");
            return new PlateResult();
        }
    }

    /**
     * Needs at least one of plateResult or the callback. Validation and prepare failures go
     * through the built callback's onError, so a user callback hears of them too, and a
     * RemoteException from that call is only logged. Result codes are then checked in order: a
     * non-zero code from getResult, then any code stored by onError, and only after both is the
     * data copied.
     */
    public int detect(VisionImage image, final PlateResult plateResult, final VisionCallback<PlateResult> plateDetectCallBack) {
        HiAILog.d(TAG, "detect plate in plugin");
        if (plateResult == null && plateDetectCallBack == null) {
            return 200;
        }
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // A one-element array lets the anonymous callback write its error code back where detect
        // can read it after waking.
        int[] resultCodeArr = new int[1];
        PlateResult asyncPlateResult = new PlateResult();
        IHiAIVisionCallback callback = getPlateResultCallBack(asyncPlateResult, plateDetectCallBack, lock, condition, resultCodeArr);
        try {
            if (!checkImage(image)) {
                HiAILog.d(TAG, "check Image start");
                callback.onError(200);
                return 200;
            }
            int status = prepare();
            if (status != 0) {
                HiAILog.d(TAG, "prepareResult is error");
                callback.onError(status);
                return status;
            }
        } catch (RemoteException exception) {
            HiAILog.e(TAG, "onError exception: " + exception.getMessage());
        }
        Bundle bundle = this.mPlateDetectConfiguration.getParam();
        // Process mode 1 sends getTargetBitmap(image); every other mode sends the image's own
        // bitmap.
        bundle.putParcelable("bitmap_input", this.mPlateDetectConfiguration.getProcessMode() == 1 ? getTargetBitmap(image) : image.getBitmap());
        boolean isAsync = plateDetectCallBack != null;
        int waitResultCode = getResult(isAsync, bundle, this.mPlateDetectConfiguration.getProcessMode(), callback, new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS));
        if (waitResultCode != 0) {
            return waitResultCode;
        }
        // Holds the code that onError stored in synchronous mode, and 0 after onResult.
        if (resultCodeArr[0] != 0) {
            HiAILog.e(TAG, "resultCodes[0] = " + resultCodeArr[0]);
            return resultCodeArr[0];
        }
        // Copies into the caller's object rather than replacing it, so the caller's reference sees
        // the result.
        plateResult.copyData(asyncPlateResult);
        return 0;
    }

    /**
     * A single request for API_ID.
     */
    protected List<PluginRequest> getPluginRequest() {
        HiAILog.d(TAG, "getPluginRequest method start");
        PluginRequest request = new PluginRequest(getAPIID());
        List<PluginRequest> requestList = new ArrayList(1);
        requestList.add(request);
        return requestList;
    }

    public PlateDetectConfiguration getConfiguration() {
        return this.mPlateDetectConfiguration;
    }

    /**
     * In onResult, the stored code is reset to 0 and the parsed "plate_data" is copied into the
     * shared holder. The holder then goes to the user callback, or signalAll is called under the
     * lock so the waiting getResult returns. In onError the code goes to the user callback, or in
     * synchronous mode it is stored and the waiter is signalled the same way. onInfo does nothing.
     */
    private IHiAIVisionCallback getPlateResultCallBack(final PlateResult asyncPlateResult, final VisionCallback<PlateResult> plateDetectCallBack, final Lock callbackLock, final Condition condition, final int[] resultCodeArr) {
        final boolean isAsync = plateDetectCallBack != null;
        return new IHiAIVisionCallback.Stub() {
            public void onResult(Bundle bundle) {
                HiAILog.d(PlateDetector.TAG, "get palte onResult");
                resultCodeArr[0] = 0;
                String result = bundle.getString("plate_data");
                asyncPlateResult.copyData(PlateDetector.this.convertResult(result));
                if (isAsync) {
                    plateDetectCallBack.onResult(asyncPlateResult);
                    return;
                }
                // signalAll must be called while holding the lock, and releasing it in finally
                // keeps the waiter from blocking on a lock that is never freed.
                callbackLock.lock();
                try {
                    condition.signalAll();
                } finally {
                    HiAILog.d(PlateDetector.TAG, "detect plate callback unlock onResult");
                    callbackLock.unlock();
                }
            }

            public void onError(int errCode) {
                HiAILog.d(PlateDetector.TAG, "detect plate vision callback onError");
                if (isAsync) {
                    plateDetectCallBack.onError(errCode);
                    return;
                }
                resultCodeArr[0] = errCode;
                callbackLock.lock();
                try {
                    condition.signalAll();
                } finally {
                    HiAILog.d(PlateDetector.TAG, "onError detect plate callback unlock");
                    callbackLock.unlock();
                }
            }

            public void onInfo(Bundle bundle) {
            }
        };
    }

    protected int getAPIID() {
        return API_ID;
    }

    protected int getEngineType() {
        return 131106;
    }

    public void setConfiguration(PlateDetectConfiguration configuration) {
        this.mPlateDetectConfiguration = configuration;
    }
}
