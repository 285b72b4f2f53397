/*
 * Scans an image for codes through a plugin-backed vision engine and reports an int code, filling
 * a HiCodeResult or passing the result to a VisionCallback. detect checks the input, requires
 * either a result object or a callback, runs prepare, and then calls startEngine. startEngine
 * packs the image and the current visionConfiguration into a Bundle and calls getResult. A
 * callback built for each call stores the engine's outcome in a shared one-element code array and
 * a scratch HiCodeResult, then either forwards it to the caller's callback or signals the lock and
 * condition that startEngine created. The configuration set by setDetectConfig is read on every
 * detect and by getConfiguration.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.hicode.HiCodeResult;
import com.huawei.hiai.vision.visionkit.image.detector.HiCodeConfiguration;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HiCodeScanDetector extends VisionBase {
    private static final String TAG = "HiCodeScanDetector";

    /**
     * Starts as a default-built configuration so detect works before setDetectConfig is called;
     * only a non-null argument replaces it.
     */
    private HiCodeConfiguration visionConfiguration = new HiCodeConfiguration.Builder().build();

    public HiCodeScanDetector(Context context) {
        super(context);
    }

    /**
     * Returns 0 on success, and 200 for illegal input or when both result and callback are null.
     * Otherwise it returns the nonzero code from prepare or the engine. A non-null callback
     * selects asynchronous mode.
     */
    public int detect(VisionImage image, final HiCodeResult result, final VisionCallback<HiCodeResult> callback) {
        HiAILog.i(TAG, "hiCode_detect");
        final boolean isAsync = (callback != null);
        int imgState;
        // Bitmap input goes through the base class check; other input is checked by checkImage,
        // and a rejection there returns 200 at once.
        if (null != image.getImageBitmap()) {
            imgState = checkVisionImage(image, false);
        } else {
            imgState = checkImage(image);
            if (imgState != 210) {
                HiAILog.e(TAG, "hiCode_detect format AIRESULT_INPUT_ILLEGAL");
                return 200;
            }
            HiAILog.d(TAG, "hiCode_detect format yuv_ds420_888");
        }
        // 210 marks an accepted image, 200 an illegal input
        if (imgState != 210) {
            // In async mode the caller also learns of the rejection through onError, besides the
            // return value.
            if (isAsync) {
                callback.onError(200);
            }
            HiAILog.e(TAG, "hiCode_detect AIRESULT_INPUT_ILLEGAL");
            return 200;
        }

        // Sync mode needs a result object to fill; with a callback, result may be null and
        // assignment then skips it.
        if (result == null && !isAsync) {
            HiAILog.e(TAG, "hiCode_detect result and callback is null");
            return 200;
        }
        HiAILog.d(TAG, "hiCode_detect image ok");

        // prepare must succeed before the engine starts; its nonzero code is passed back
        // unchanged.
        int prepareCode = prepare();
        if (prepareCode != 0) {
            return prepareCode;
        }
        HiAILog.d(TAG, "hiCode_detect prepare ok");

        return startEngine(image, result, callback, isAsync);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        List<PluginRequest> requests = new ArrayList<>(1);
        // One request, using the same identifier that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(656423);
        requests.add(pluginRequest);
        return requests;
    }

    public void setDetectConfig(HiCodeConfiguration configuration) {
        if (null != configuration) {
            visionConfiguration = configuration;
        } else {
            HiAILog.d(TAG, "HiCodeScanDetector setDetectConfig configuration is null ");
        }
    }

    /**
     * Accepts a bitmap that is not recycled, or metadata with nonzero width and height. For format
     * 17 it also needs a non-empty byte array or a buffer with bytes remaining, while any other
     * format passes on size alone. Example: width 640, height 480, format 17, an empty array and a
     * null buffer yield 200.
     */
    private int checkImage(VisionImage image) {
        Bitmap bitmap = image.getImageBitmap();
        if (null == bitmap) {
            VisionImageMetadata imageData = image.getMetadata();
            if ((null != imageData) && (imageData.getHeight() != 0) && (imageData.getWidth() != 0)) {
                int format = imageData.getFormat();
                // only NV21 (17) input needs its byte data checked
                if (format == 17) {
                    byte[] byteData = image.getByteArray();
                    ByteBuffer byteBuffer = image.getByteBuffer();
                    if (((null != byteData) && (byteData.length != 0))
                            || ((null != byteBuffer) && ((byteBuffer.remaining() != 0)))) {
                        return 210;
                    }
                } else {
                    return 210;
                }
            }
        } else if (!bitmap.isRecycled()) {
            return 210;
        }
        return 200;
    }

    private int startEngine(VisionImage image, HiCodeResult result,
            final VisionCallback<HiCodeResult> callback, final boolean isAsync) {
        int resultCode;
        Bundle param = visionConfiguration.getParam();
        Bitmap bitmap = image.getBitmap();

        // Without a bitmap, the raw bytes and their dimensions are sent; the byte array takes
        // precedence over the buffer.
        if (bitmap == null) {
            VisionImageMetadata imageData = image.getMetadata();
            byte[] data = image.getByteArray();
            ByteBuffer byteBuffer = image.getByteBuffer();
            if (data == null && byteBuffer != null) {
                // Reading through a duplicate leaves the caller's buffer position untouched. With
                // position 0 and limit 100, the copy is 100 bytes and the original still has 100
                // remaining.
                ByteBuffer copy = byteBuffer.duplicate();
                data = new byte[copy.remaining()];
                copy.get(data);
            }
            HiAILog.d(TAG, "target metadata width is " + imageData.getWidth()
                    + "； height is " + imageData.getHeight() + "；" + " length is " + data.length);
            param.putByteArray("byte_input", data);
            param.putInt("bitmap_width", imageData.getWidth());
            param.putInt("bitmap_height", imageData.getHeight());
        } else {
            HiAILog.d(TAG, "target bitmap is"
                    + bitmap.getWidth() + " * "
                    + bitmap.getHeight());
            param.putParcelable("bitmap_input", bitmap);
        }
        // Both input branches reach this line, so the configured mode is always sent.
        param.putInt("hiCodeModel", visionConfiguration.getModeType());
        // A fresh lock and condition for each call tie the sync callback's signal to this call
        // only; VisionParam carries them to getResult with a 5000 ms limit.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        HiCodeResult asyncResult = new HiCodeResult();
        // A one-element array lets the anonymous callback write the engine's code. It starts at 0,
        // so a zero return from getResult with no onError counts as success.
        final int[] innerCode = { 0 };
        final IHiAIVisionCallback mCallback = createVisionCallback(innerCode, lock, condition,
                asyncResult, callback);
        VisionParam params = new VisionParam(lock, condition, 5000,
                TimeUnit.MILLISECONDS);
        int resultDetect = getResult(isAsync, param, visionConfiguration.getProcessMode(), mCallback, params);
        // A nonzero getResult code wins first, then a nonzero code from onError. Otherwise the
        // scratch result is copied into the caller's result and 0 is returned.
        if (resultDetect == 0) {
            if (innerCode[0] == 0) {
                assignment(result, asyncResult);
                resultCode = resultDetect;
            } else {
                resultCode = innerCode[0];
            }
        } else {
            resultCode = resultDetect;
        }
        return resultCode;
    }

    /**
     * The result parameter here is the scratch object from startEngine, not the caller's; async
     * mode is inferred again from a non-null callback.
     */
    private IHiAIVisionCallback createVisionCallback(final int[] innerCode, final Lock lock, final Condition condition,
            final HiCodeResult result, final VisionCallback<HiCodeResult> callback) {
        final boolean isAsync = (callback != null);
        final IHiAIVisionCallback mCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result1) {
                if (result1 != null) {
                    HiAILog.d(TAG, "HiCodeScanDetector, onResult" + result1.toString());
                }
                HiCodeResult data = getGson().fromJson(
                        result1.getString("hiCode"), HiCodeResult.class);
                if (data != null) {
                    assignment(result, data);
                }
                // Marks success in the shared code before the caller is notified or startEngine is
                // woken.
                innerCode[0] = 0;
                if (isAsync) {
                    callback.onResult(data);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) {
                // The error code is stored before waking, so startEngine returns it instead of 0.
                innerCode[0] = errorCode;
                HiAILog.d(TAG, "HiCodeScanDetector, onError " + errorCode);
                if (isAsync) {
                    callback.onError(errorCode);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle result) {
                HiAILog.d(TAG, "HiCodeScanDetector, onInfo");
            }
        };
        return mCallback;
    }

    /**
     * Copies six fields from data into result; a null result is skipped, and data must be
     * non-null.
     */
    private void assignment(HiCodeResult result, HiCodeResult data) {
        if (null != result) {
            result.setCodeNum(data.getCodeNum());
            result.setZoomFactor(data.getZoomFactor());
            result.setLightenFactor(data.getLightenFactor());
            result.setCodeInfoList(data.getCodeInfoList());
            result.setLightCodeInfoList(data.getLightCodeInfoList());
            result.setDetectState(data.getDetectState());
        }
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return visionConfiguration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "HiCodeDetector getAPIID is " + 656423);
        return 656423;
    }

    @Override
    protected int getEngineType() {
        return 0;
    }
}
