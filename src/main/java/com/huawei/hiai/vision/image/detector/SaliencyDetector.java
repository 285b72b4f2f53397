/*
 * Runs saliency detection on a bitmap through the vision plugin service, either blocking or
 * through a caller callback. detect validates the image and calls prepare, then builds the
 * parameter bundle with createInputBundle. It then passes an engine callback from
 * createVisionCallback to getResult, together with a lock, a condition and a 5000 ms limit. In
 * blocking mode the callback fills a temporary result and signals the condition, and detect then
 * copies its masks and rectangles into the caller's result. convertResult separately turns a JSON
 * reply carrying an "object" string into a SaliencyResult with Gson.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.SaliencyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class SaliencyDetector extends VisionBase {
    private static final String TAG = "SaliencyDetector";

    /**
     * Shared by every call on this detector. Callbacks set it to 0 on success and 101 on error.
     * It stays -1 until some callback has run.
     */
    private int rslt = -1;

    /**
     * One constructor fills this from the default builder; setConfiguration can replace it. Each
     * detect call reads its parameter bundle and process mode.
     */
    private SaliencyDetectConfiguration mVisionConfiguration;

    /**
     * Fallback scaled width, used only when mAbility has no "fix_width" entry; the height below
     * works the same way with "fix_height".
     */
    private static final int IMAGE_WIDTH_SIZE = 192;

    private static final int IMAGE_HEIGHT_SIZE = 192;

    /**
     * The same 5000 ms goes both into the VisionParam limit and into the bundle as
     * "saliency_max_time".
     */
    private static final int MAX_DETECT_TIME = 5000;

    public SaliencyDetector(Context context) {
        super(context);
        mVisionConfiguration = new SaliencyDetectConfiguration.Builder().build();
    }

    public SaliencyDetector(Context context, SaliencyDetectConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        return -2;
    }

    @Override
    protected int getAPIID() {
        return 656435;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Always a list with exactly one request, built from the same API id that getAPIID
        // returns.
        List<PluginRequest> ablities = new ArrayList<PluginRequest>();

        PluginRequest request = new PluginRequest(656435, 1000012202);
        ablities.add(request);

        return ablities;
    }

    public void setConfiguration(SaliencyDetectConfiguration vc) {
        this.mVisionConfiguration = vc;
    }

    /**
     * Detects salient objects in the image, synchronously when callback is null, otherwise asynchronously.
     */
    public int detect(VisionImage image, SaliencyResult result, VisionCallback<SaliencyResult> callback) {
        HiAILog.i(TAG, "saliency detector in plugin apk");

        // check if this is async or sync detector
        boolean isAsync = (callback != null);

        // check the input params
        if (210 != checkVisionImage(image, false)) {
            if (isAsync) {
                callback.onError(200);
            }
            return 200;
        }

        // check if result is valid
        if (result == null && !isAsync) {
            return 200;
        }

        // prepare: check engine installed and version match
        int status = prepare();
        // A failing prepare status is returned as is, and the callback is not told even in async
        // mode.
        if (status != 0) {
            return status;
        }

        // create a lock instance and condition instance to synchronize detection
        // operation
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // create an empty result instance first, we may need this variable to do async handling
        final SaliencyResult resultTmp = new SaliencyResult();

        // The engine callback captures the lock, the condition and resultTmp, so the sync path
        // below can read what it wrote.
        IHiAIVisionCallback iHiAICallback = createVisionCallback(isAsync, lock, condition, resultTmp, callback);

        Bundle param = mVisionConfiguration.getParam();
        // Adds the original size and a scaled copy of the bitmap to the configuration's bundle.
        createInputBundle(image, param);

        VisionParam visionParam = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        // get result from interface
        status = getResult(isAsync, param, mVisionConfiguration.getProcessMode(), iHiAICallback, visionParam);
        if (status == 0) {
            if (!isAsync) {
                // here, not change the result instance refered by external caller, just add the result for returning
                result.setObjectMasks(resultTmp.getObjectMasks());
                result.setObjectRects(resultTmp.getObjectRects());

                // The sync status depends on whether resultTmp received rectangles, not on rslt.
                // For example, a bundle holding both arrays yields 0, while a bundle missing the
                // masks array leaves resultTmp unfilled.
                status = (resultTmp.getObjectRects() != null) ? 0 : 101;
            } else {
                // if is async detector, return status here
                status = 700;
            }
        }

        return status;
    }

    private void createInputBundle(VisionImage image, Bundle param) {
        Bitmap b = image.getBitmap();
        HiAILog.d(TAG, "target bitmap is" + b.getWidth() + " * " + b.getHeight());
        // Original dimensions are stored as floats before scaling, so the engine can relate its
        // output to the full-size image.
        param.putFloat("saliency_originW", image.getBitmap().getWidth());
        param.putFloat("saliency_originH", image.getBitmap().getHeight());
        param.putInt("saliency_max_time", MAX_DETECT_TIME);

        // The aspect ratio is not kept: with default sizes, a 1920x1080 bitmap becomes 192x192.
        // The true flag asks for filtered scaling.
        b = Bitmap.createScaledBitmap(b, mAbility.getInt("fix_width", IMAGE_WIDTH_SIZE),
                mAbility.getInt("fix_height", IMAGE_HEIGHT_SIZE),
                true);

        param.putParcelable("bitmap_input", b);
    }

    /**
     * Builds the binder stub that reports engine output. In async mode it forwards to the caller's
     * callback, and in sync mode it signals the waiting condition.
     */
    private IHiAIVisionCallback createVisionCallback(boolean isAsync, final Lock l, final Condition conditionLock,
            final SaliencyResult asyncSaliencyResult, final VisionCallback<SaliencyResult> callback) {

        IHiAIVisionCallback.Stub iHiAICallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onError(int i) {
                HiAILog.d(TAG, "SaliencyDetector, onError");
                rslt = 101;
                // Async errors forward the engine's own code, while sync mode only signals; detect
                // then judges the outcome from resultTmp.
                if (isAsync) {
                    callback.onError(i);
                } else {
                    signal(l, conditionLock);
                }
            }

            @Override
            public void onResult(Bundle bundle) {
                HiAILog.d(TAG, "SaliencyDetector, onResult");
                // If the bundle or either array is missing, rslt becomes 101, the async callback
                // gets onError and the lock is signalled.
                if ((bundle == null) || (null == bundle.getFloatArray("saliency_rects")) ||
                        (null == bundle.getFloatArray("saliency_masks"))) {
                    HiAILog.e(TAG, "SaliencyDetector result is null");
                    rslt = 101; // Engine internal error
                    if (isAsync) {
                        callback.onError(101);
                    }
                    signal(l, conditionLock);

                } else {
                    // parser result
                    rslt = 0;
                    // Both arrays are copied into the shared temporary result before any signal or
                    // callback, so readers see the complete result.
                    asyncSaliencyResult.setObjectRects(bundle.getFloatArray("saliency_rects"));
                    asyncSaliencyResult.setObjectMasks(bundle.getFloatArray("saliency_masks"));

                    if (isAsync) {
                        callback.onResult(asyncSaliencyResult);
                    } else {
                        signal(l, conditionLock);
                    }
                }
            }

            @Override
            public void onInfo(Bundle arg0) {
                HiAILog.d(TAG, "SaliencyDetector, onInfo");
            }

        };
        HiAILog.d(TAG, "SaliencyDetector IHiAIVisionCallback " + iHiAICallback);
        return iHiAICallback;
    }

    /**
     * Returns null if the JSON is null, has no "object" key, holds an empty string there, or
     * cannot be read.
     */
    public SaliencyResult convertResult(JSONObject jso) {
        if (jso == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return null;
        }

        if (!jso.has("object")) {
            HiAILog.e(TAG, "convertResult no Object result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String result = jso.getString("object");
            if (TextUtils.isEmpty(result)) {
                HiAILog.d(TAG, "SaliencyDetector：There is no Object in the object(result)");
                return null;
            }
            return gson.fromJson(result, SaliencyResult.class);
        } catch (JSONException e) {
            HiAILog.e(TAG, "SaliencyDetector：get json string error: " + e.getLocalizedMessage());
            return null;
        }
    }
}
