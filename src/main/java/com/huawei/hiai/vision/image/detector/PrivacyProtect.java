/*
 * Runs privacy-protect detection on an image file read from a path and delivers a
 * PrivacyProtectResult, either by filling the caller's object or through a VisionCallback. detect
 * calls prepare(), builds a Bundle from the configuration with the decoded bitmap and the name
 * prefix, and passes it to getResult with a 20000 ms VisionParam built on a lock and condition
 * made for that call. The binder callback from getPrivacyProtectResultCallBack parses the returned
 * JSON into a shared result object; in sync mode it also records the error code in a one-element
 * array and signals the condition. detect then reads that code and copies the shared object into
 * the caller's result. convertResult never returns null and falls back to an empty result.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.huawei.hiai.vision.visionkit.image.detector.PrivacyProtectConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.PrivacyProtectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * For privacy protect API.
 */
public class PrivacyProtect extends VisionBase {
    private static final String TAG = "PrivacyProtect";

    /**
     * checkImage accepts a bitmap only when width and height are both strictly between 0 and
     * 32767, so exactly 32767 is rejected.
     */
    private static final int MAX_IMAGE_SIZE = 32767;

    private static final int API_ID = 659518;

    /**
     * Timeout in milliseconds that detect passes to getResult through VisionParam.
     */
    private static final int MAX_DETECT_TIME = 20000;

    private PrivacyProtectConfiguration mPrivacyProtectConfiguration;

    /**
     * Constructor.
     * @param context the application context
     */
    public PrivacyProtect(Context context) {
        super(context);
        mPrivacyProtectConfiguration = new PrivacyProtectConfiguration.Builder().build();
    }

    /**
     * Constructor.
     * @param context the application context
     * @param privacyProtectConfiguration the config of this detect
     */
    public PrivacyProtect(Context context, PrivacyProtectConfiguration privacyProtectConfiguration) {
        super(context);
        mPrivacyProtectConfiguration = privacyProtectConfiguration;
    }

    private boolean checkImage(VisionImage image) {
        HiAILog.d(TAG, "checkImage method start");
        // Only check code 210 moves on to the size test; any other code rejects the image.
        int check = checkVisionImage(image);
        if (check != 210) {
            return false;
        } else {
            Bitmap img = image.getBitmap();
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();
            return imgWidth > 0 && imgWidth < MAX_IMAGE_SIZE && imgHeight > 0 && imgHeight < MAX_IMAGE_SIZE;
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        HiAILog.d(TAG, "getPluginRequest method start");
        // The request is keyed by the same value getAPIID returns, so changing API_ID changes it
        // too.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * Gson yields null for empty input, so an empty string maps to a fresh empty result, as do
     * null and malformed JSON.
     */
    private PrivacyProtectResult convertResult(String result) {
        PrivacyProtectResult privacyProtectResult;
        if (result == null) {
            HiAILog.e(TAG, "Result object is null");
            return new PrivacyProtectResult();
        }

        try {
            privacyProtectResult = getGson().fromJson(result, PrivacyProtectResult.class);
            if (privacyProtectResult == null) {
                HiAILog.e(TAG, "parsed result is null");
                return new PrivacyProtectResult();
            }
        } catch (JsonSyntaxException exception) {
            HiAILog.e(TAG, "convert json error");
            return new PrivacyProtectResult();
        } catch (JsonParseException e) {
            HiAILog.e(TAG, "parse json error");
            return new PrivacyProtectResult();
        }
        return privacyProtectResult;
    }

    /**
     * detect image
     * @param imgPath image path in app context
     * @param fileNamePrefix image name to detect(without format)
     * @param result privacy protect result
     * @param callback privacy protect result vision callback
     * @return result code
     */
    public int detect(String imgPath, String fileNamePrefix, PrivacyProtectResult result,
            VisionCallback<PrivacyProtectResult> callback) {
        HiAILog.d(TAG, "privacy protect in plugin");
        // At least one output is required; with neither, 200 comes back before the engine is
        // touched.
        if (result == null && callback == null) {
            HiAILog.d(TAG, "privacy protect : AIRESULT_INPUT_ILLEGAL");
            return 200;
        }
        boolean isAsync = (callback != null);
        final Lock privacyProtectLock = new ReentrantLock();
        final Condition privacyProtectCondition = privacyProtectLock.newCondition();
        // The one-element array lets the anonymous callback hand an error code back to this
        // thread; it stays 0 unless onError writes to it in sync mode.
        final int[] resultCodes = new int[1];
        PrivacyProtectResult asyncPrivacyProtectResult = new PrivacyProtectResult();
        IHiAIVisionCallback icvCallback = getPrivacyProtectResultCallBack(asyncPrivacyProtectResult, callback,
                privacyProtectLock, privacyProtectCondition, resultCodes);
        int status;
        try {
            status = prepare();
            if (status != 0) {
                HiAILog.d(TAG, "prepareResult is error");
                // Sending the failure through icvCallback means an async caller hears it via
                // onError, while a sync caller simply gets the status returned.
                icvCallback.onError(status);
                return status;
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "onError exception: " + e.getMessage());
        }
        Bundle param = mPrivacyProtectConfiguration.getParam();
        // BitmapFactory.decodeFile returns null for a path it can't read or decode, and that null
        // goes into the Bundle as is.
        param.putParcelable("bitmap_input", getBitmap(imgPath));
        param.putString("privacy_protect_img_name", fileNamePrefix);
        int result2 = getResult(isAsync, param, mPrivacyProtectConfiguration.getProcessMode(), icvCallback,
                new VisionParam(privacyProtectLock, privacyProtectCondition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS));
        // Example: if getResult returns 0 but the service called onError with code E in sync mode,
        // E is returned and result is left unchanged.
        if (result2 == 0) {
            if (resultCodes[0] != 0) {
                HiAILog.e(TAG, "resultCodes[0] = " + resultCodes[0]);
                return resultCodes[0];
            }
            // Fills the caller's object from the shared result through copyData.
            result.copyData(asyncPrivacyProtectResult);
        }
        return result2;
    }

    private Bitmap getBitmap(String imgPath) {
        return BitmapFactory.decodeFile(imgPath);
    }

    private IHiAIVisionCallback getPrivacyProtectResultCallBack(PrivacyProtectResult asyncPrivacyProtectResult,
            VisionCallback<PrivacyProtectResult> privacyProtectResultVisionCallback, Lock privacyProtectLock,
            Condition privacyProtectCondition, int[] resultCodes) {
        // Async mode is worked out from the callback again here, matching detect's own isAsync.
        boolean isAsync = (privacyProtectResultVisionCallback != null);
        IHiAIVisionCallback.Stub visionCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) {
                HiAILog.d(TAG, "get privacy protect onResult");
                // Resetting the code to 0 lets a result that arrives after an earlier error count
                // as success.
                resultCodes[0] = 0;
                String json = data.getString("privacy_protect_data");
                asyncPrivacyProtectResult.copyData(convertResult(json));
                HiAILog.d(TAG, "asyncPrivacyProtectResult size: "
                        + asyncPrivacyProtectResult.getPrivacyRects().size());
                if (isAsync) {
                    // The async caller receives the shared result object itself.
                    privacyProtectResultVisionCallback.onResult(asyncPrivacyProtectResult);
                } else {
                    // Signalling under the lock wakes any thread waiting on this condition, which
                    // detect has handed to getResult.
                    privacyProtectLock.lock();
                    try {
                        privacyProtectCondition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "privacy protect callback unlock onResult");
                        privacyProtectLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int errorcode) {
                HiAILog.d(TAG, "privacy protect vision callback onError");
                if (isAsync) {
                    privacyProtectResultVisionCallback.onError(errorcode);
                } else {
                    // The code is written before the signal, so the woken thread finds it when
                    // detect reads resultCodes.
                    resultCodes[0] = errorcode;
                    privacyProtectLock.lock();
                    try {
                        privacyProtectCondition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "onError privacy protect callback unlock");
                        privacyProtectLock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle data) {

            }
        };
        return visionCallback;
    }

    @Override
    public PrivacyProtectConfiguration getConfiguration() {
        return mPrivacyProtectConfiguration;
    }

    public void setConfiguration(PrivacyProtectConfiguration privacyProtectConfiguration) {
        mPrivacyProtectConfiguration = privacyProtectConfiguration;
    }

    @Override
    protected int getAPIID() {
        return API_ID;
    }

    @Override
    protected int getEngineType() {
        return 131108;
    }
}
