/*
 * Runs label detection on a bitmap through a remote vision plugin and delivers a Label either to a
 * caller's VisionCallback or into a caller-supplied Label. detect checks the image and calls
 * prepare. detectEngineStart then converts the target bitmap to ARGB_8888, adds it to the
 * configuration's parameter Bundle and calls getResult through getWaitResultCodeChannel. The
 * callback stub from createVisionCallback shares a lock, a condition, a one-element result-code
 * array and a Label holder with detectEngineStart. In synchronous mode the stub signals the
 * condition, after which the holder is copied into the caller's Label.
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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.ChannelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ChannelDetector.
 */
public class ChannelDetector extends VisionBase {
    private static final String TAG = "ChannelDetector";

    /**
     * Supplies the parameter Bundle and process mode for each detection; setVisionConfiguration
     * replaces it as given.
     */
    private ChannelConfiguration mVisionConfiguration;

    public ChannelDetector(Context context) {
        super(context);
        mVisionConfiguration = new ChannelConfiguration.Builder().build();
    }

    public ChannelDetector(Context context, ChannelConfiguration visionConfiguration) {
        super(context);
        mVisionConfiguration = visionConfiguration;
    }

    /**
     * Any bitmap not in ARGB_8888, such as an RGB_565 input, is replaced by a mutable ARGB_8888
     * copy; an ARGB_8888 input is passed through as the same object.
     */
    private Bitmap bitmapConversion(Bitmap bitmap) {
        if (!Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    private IHiAIVisionCallback createVisionCallback(Lock callBackLock, Condition condition, Label asyncChannelResult,
            VisionCallback<Label> channelCallback, int[] resultCodeArray) {
        IHiAIVisionCallback.Stub visionCallback = new IHiAIVisionCallback.Stub() {
            /**
             * get a onResult from the Remote engine
             *
             * @param result result bundle
             */
            @Override
            public void onResult(Bundle result) {
                HiAILog.d(TAG, "ChannelDetector onResult");
                // Parses the JSON under label; a null parse leaves the holder's fields unchanged.
                Label outLabel = getGson().fromJson(result.getString("label"), Label.class);

                if (outLabel != null) {
                    detectEngineStartResult(asyncChannelResult, outLabel);
                }
                resultCodeArray[0] = 0;
                // The async callback gets the holder, which was just filled from the parsed label.
                if (channelCallback != null) {
                    channelCallback.onResult(asyncChannelResult);
                } else {
                    signal(callBackLock, condition);
                }
            }

            /**
             * notify error to the up-caller
             *
             * @param errorCode errorCode
             */
            @Override
            public void onError(int errorCode) {
                HiAILog.d(TAG, "ChannelDetector onError");
                // Recorded in both modes, so in sync mode detectEngineStart returns it once woken.
                resultCodeArray[0] = errorCode;
                if (channelCallback != null) {
                    channelCallback.onError(errorCode);
                } else {
                    signal(callBackLock, condition);
                }
            }

            /**
             * Detection information
             *
             * @param bundle info bundle
             */
            @Override
            public void onInfo(Bundle bundle) {
                HiAILog.d(TAG, "ChannelDetector onInfo");
            }
        };
        HiAILog.d(TAG, "ChannelDetector callback" + visionCallback);
        return visionCallback;
    }

    private int detectEngineStart(VisionImage visionImage, Label pattern, VisionCallback<Label> channelCallback) {
        Lock callBackLock = new ReentrantLock();
        Condition condition = callBackLock.newCondition();
        Label asyncChannelResult = new Label();
        // Starts at 101, not 0: if getResult returns 0 but neither stub method has run, 101 is
        // returned instead of copying an empty holder.
        int[] resultCodeArr = new int[] {101};
        boolean isAsync = true;
        if (channelCallback == null) {
            isAsync = false;
        }
        IHiAIVisionCallback visionCallback
                = createVisionCallback(callBackLock, condition, asyncChannelResult, channelCallback, resultCodeArr);

        Bundle inputBundle = mVisionConfiguration.getParam();
        HiAILog.d(TAG, "ChannelDetector out mode detect");
        // getTargetBitmap is used regardless of the configured process mode, which only reaches
        // getResult.
        Bitmap imageBitmap = getTargetBitmap(visionImage);
        HiAILog.d(TAG,
                "ChannelDetector target bitmap is " + imageBitmap.getWidth() + " * " + imageBitmap.getHeight());
        inputBundle.putParcelable("bitmap_input", bitmapConversion(imageBitmap));
        int resultCode = getWaitResultCodeChannel(isAsync, callBackLock, condition, visionCallback, inputBundle);
        if (resultCode != 0) {
            return resultCode;
        }

        // getResult's own code is checked first, then the stub's code; only when both are 0 is the
        // holder copied into the caller's Label.
        if (resultCodeArr[0] != 0) {
            return resultCodeArr[0];
        }
        detectEngineStartResult(pattern, asyncChannelResult);
        return resultCode;
    }

    /**
     * Copies category, category probability, object rects and label content from the second Label
     * into the first; the first must not be null.
     */
    private void detectEngineStartResult(Label outLabel, Label inLabel) {
        outLabel.setCategory(inLabel.getCategory());
        outLabel.setCategoryProbability(inLabel.getCategoryProbability());
        outLabel.setObjectRects(inLabel.getObjectRects());
        outLabel.setLabelContent(inLabel.getLabelContent());
    }

    private int getWaitResultCodeChannel(boolean isAsync, Lock callBackLock, Condition condition,
            IHiAIVisionCallback visionCallback, Bundle inputBundle) {
        int resultCode;
        // Carries the lock and condition signalled by the stub, with a 5000 ms limit, into
        // getResult.
        VisionParam visionParam = new VisionParam(callBackLock, condition, 5000, TimeUnit.MILLISECONDS);
        resultCode
                = getResult(isAsync, inputBundle, mVisionConfiguration.getProcessMode(), visionCallback, visionParam);
        return resultCode;
    }

    /**
     * detector object result from the image-detection
     *
     * @param visionImage        VisionImage need detection
     * @param label              result object
     * @param channelCallback    VisionCallback
     * @return int detect result
     */
    public int detect(VisionImage visionImage, Label label, VisionCallback<Label> channelCallback) {
        HiAILog.i(TAG, "ChannelDetector using plugin interface");
        int resultCode = checkVisionImage(visionImage, true);

        // Any code from the image check other than 210 is reported as 200, to the callback as well
        // when one is given.
        if (resultCode != 210) {
            if (channelCallback != null) {
                channelCallback.onError(200);
            }
            return 200;
        }

        resultCode = prepare();
        HiAILog.i(TAG, "ChannelDetector prepare result = " + resultCode);
        // Only a zero prepare result starts the engine; otherwise that code is returned without
        // notifying the callback.
        if (resultCode == 0) {
            resultCode = detectEngineStart(visionImage, label, channelCallback);
        }

        return resultCode;
    }

    /**
     * set configure
     *
     * @param visionConfiguration        ChannelConfiguration
     */
    public void setVisionConfiguration(ChannelConfiguration visionConfiguration) {
        mVisionConfiguration = visionConfiguration;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        HiAILog.d(TAG, "ChannelDetector getConfiguration");
        return mVisionConfiguration;
    }

    @Override
    public List<PluginRequest> getPluginRequest() {
        HiAILog.d(TAG, "ChannelDetector get channelDetector plugin Request");
        int pluginCount = 1;
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequestList = new ArrayList<PluginRequest>(pluginCount);
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "ChannelDetector getAPIID");
        return 656418;
    }

    @Override
    public int getEngineType() {
        return -2;
    }
}
