/*
 * Runs accessibility image analysis through a remote vision plugin. Its two public entry points,
 * detect and detectImageCaption, perform the same checks and both go through startEngine. Which
 * plugin is requested depends only on the configuration's detect type, not on which entry point is
 * called. startEngine builds the input Bundle from the configuration, the bitmap and a language
 * type taken from the caller's result object, then calls the inherited getResult with a callback
 * stub. The stub shares a lock, a condition, a one-element error-code array and a result holder
 * with startEngine; in synchronous mode it signals the condition, and startEngine then copies the
 * holder into the caller's result.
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
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AccessibilityDetector.
 */
public class AccessibilityDetector extends VisionBase {
    private static final String TAG = "AccessibilityDetector";

    /**
     * Read for the parameter Bundle, process mode and detect type; setDetectConfig replaces it but
     * ignores null.
     */
    private AccessibilityConfiguration visionConfiguration;

    public AccessibilityDetector(Context context) {
        super(context);
        visionConfiguration = new AccessibilityConfiguration.Builder().build();
    }

    /**
     * Copies type, icon label, icon probability and text from the second result into the first,
     * skipping a null target; the language type is not copied, since createInputBundle reads it as
     * an input.
     */
    private void assignment(AccessibilityResult accessibilityResultOut, AccessibilityResult accessibilityResultIn) {
        if (accessibilityResultOut != null) {
            accessibilityResultOut.setType(accessibilityResultIn.getType());
            accessibilityResultOut.setIconLabel(accessibilityResultIn.getIconLabel());
            accessibilityResultOut.setIconProb(accessibilityResultIn.getIconProb());
            accessibilityResultOut.setText(accessibilityResultIn.getText());
        }
    }

    private void createInputBundle(VisionImage visionImage, AccessibilityResult accessibilityResultOut,
                                   Bundle inputBundle) {
        Bitmap targetBitmap = visionImage.getBitmap();
        HiAILog.d(TAG, "target bitmap is" + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());

        inputBundle.putParcelable("bitmap_input", targetBitmap);
        // The caller's result object doubles as input: its language type is sent under
        // language_type, with 0 when no result object is given.
        int languageType = accessibilityResultOut == null ? 0 : accessibilityResultOut.getLanguageType();
        inputBundle.putInt("language_type", languageType);
    }

    private int startEngine(VisionImage visionImage, AccessibilityResult accessibilityResultOut,
                            VisionCallback<AccessibilityResult> accessibilityResultVisionCallback, boolean isAsync) {
        Lock callBackLock = new ReentrantLock();
        Condition condition = callBackLock.newCondition();
        AccessibilityResult asyncAccessibilityResult = new AccessibilityResult();
        // Starts at 0; only the stub's onError changes it, in either mode.
        int[] resultCodeArry = new int[] {0};
        IHiAIVisionCallback visionCallback = createVisionCallback(resultCodeArry, callBackLock, condition,
                asyncAccessibilityResult, accessibilityResultVisionCallback);
        Bundle inputBundle = visionConfiguration.getParam();
        createInputBundle(visionImage, accessibilityResultOut, inputBundle);
        int resultCode;
        // Carries the lock and condition the stub signals, with a 5000 ms limit, into getResult.
        VisionParam visionParam = new VisionParam(callBackLock, condition, 5000, TimeUnit.MILLISECONDS);
        resultCode = getResult(isAsync, inputBundle, visionConfiguration.getProcessMode(), visionCallback,
                visionParam);
        // A nonzero code from getResult is returned before the stub's code is looked at, so that
        // earlier failure wins.
        if (resultCode != 0) {
            return resultCode;
        }

        if (resultCodeArry[0] != 0) {
            return resultCodeArry[0];
        }
        // The holder is copied into the caller's object only after both codes are 0; assignment
        // skips this when that object is null.
        assignment(accessibilityResultOut, asyncAccessibilityResult);
        return resultCode;
    }

    /**
     * detector computer vision result from the accessibility
     *
     * @param visionImage VisionImage need detection
     * @param accessibilityResult  AccessibilityResult
     * @param accessibilityResultVisionCallback  VisionCallback
     * @return int detect result
     */
    public int detect(
            VisionImage visionImage,
            AccessibilityResult accessibilityResult,
            VisionCallback<AccessibilityResult> accessibilityResultVisionCallback) {
        HiAILog.i(TAG, "icon_detect");
        // A non-null callback selects asynchronous delivery; otherwise results go into
        // accessibilityResult.
        boolean isAsync = accessibilityResultVisionCallback != null;
        int resultCode = checkVisionImage(visionImage, false);
        // Image failures are reported as 200, both returned and, in async mode, passed to the
        // callback; the log labels the case as illegal input.
        if (resultCode != 210) {
            if (isAsync) {
                accessibilityResultVisionCallback.onError(200);
            }
            HiAILog.e(TAG, "icon_detect AIRESULT_INPUT_ILLEGAL");
            return 200;
        }

        // A synchronous call needs a result object to receive output; this is checked after the
        // image, so an invalid image is reported when both are wrong.
        if (accessibilityResult == null && !isAsync) {
            HiAILog.e(TAG, "icon_detect result and callback is null");
            return 200;
        }
        HiAILog.d(TAG, "icon_detect image ok");
        // A nonzero prepare result is returned without notifying the callback.
        resultCode = prepare();
        if (resultCode != 0) {
            return resultCode;
        }

        HiAILog.d(TAG, "icon_detect prepare ok");

        resultCode = startEngine(visionImage, accessibilityResult, accessibilityResultVisionCallback, isAsync);
        return resultCode;
    }

    /**
     * detector computer vision result from the the label image
     *
     * @param visionImage VisionImage need detection
     * @param accessibilityResult  AccessibilityResult
     * @param accessibilityResultVisionCallback  VisionCallback
     * @return int detect result
     */
    public int detectImageCaption(
            VisionImage visionImage,
            AccessibilityResult accessibilityResult,
            VisionCallback<AccessibilityResult> accessibilityResultVisionCallback) {
        HiAILog.i(TAG, "detect ImageCaption");
        boolean isAsync = true;
        if (accessibilityResultVisionCallback == null) {
            isAsync = false;
        }
        // Same validation order as detect, without the error logging.
        int resultCode = checkVisionImage(visionImage, false);
        if (resultCode != 210) {
            if (isAsync) {
                accessibilityResultVisionCallback.onError(200);
            }
            return 200;
        }
        HiAILog.d(TAG, "ImageCaption image ok");
        if (accessibilityResult == null && !isAsync) {
            return 200;
        }
        resultCode = prepare();
        if (resultCode != 0) {
            return resultCode;
        }

        HiAILog.d(TAG, "ImageCaption prepare ok");

        // The same startEngine call as detect; the caption plugin is used only if the
        // configuration's detect type is nonzero.
        resultCode = startEngine(visionImage, accessibilityResult, accessibilityResultVisionCallback, isAsync);
        return resultCode;
    }

    @Override
    protected int getAPIID() {
        // Detect type 0 selects 656419; any other value selects 656421, matching the choice in
        // getPluginRequest.
        if (visionConfiguration.getDetectType() == 0) {
            HiAILog.d(TAG, "IconDetector getAPIID is 656419");
            return 656419;
        } else {
            HiAILog.d(TAG, "ImageCaptionDetector getAPIID is 656421");
            return 656421;
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        int pluginCount = 1;
        PluginRequest pluginRequest;
        // Repeats getAPIID's choice directly on the detect type, so exactly one request is
        // returned.
        int apiID = visionConfiguration.getDetectType();
        if (apiID == 0) {
            pluginRequest = new PluginRequest(656419);
        } else {
            pluginRequest = new PluginRequest(656421);
        }

        List<PluginRequest> pluginRequestList = new ArrayList<PluginRequest>(pluginCount);
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

    /**
     * set configure
     *
     * @param configuration AccessibilityConfiguration
     */
    public void setDetectConfig(AccessibilityConfiguration configuration) {
        if (configuration != null) {
            visionConfiguration = configuration;
        } else {
            HiAILog.d(TAG, "AccessibilityDetector setDetectConfig configuration is null ");
        }
    }

    private IHiAIVisionCallback createVisionCallback(
            int[] resultCodeArry,
            Lock callBackLock,
            Condition condition,
            AccessibilityResult asyncAccessibilityResult,
            VisionCallback<AccessibilityResult> accessibilityResultVisionCallback) {
        boolean isAsync = true;
        if (accessibilityResultVisionCallback == null) {
            isAsync = false;
        }
        final boolean finalIsAsync = isAsync;
        return new IHiAIVisionCallback.Stub() {
            /**
             * get a onResult from the Remote engine
             *
             * @param result Bundle
             */
            @Override
            public void onResult(Bundle result) {
                if (result != null) {
                    HiAILog.d(TAG, "AccessibilityDetector, onResult" + result.toString());
                }
                // The JSON under accessibility is parsed only when a bundle arrives; a null bundle
                // or a null parse leaves the holder unchanged.
                AccessibilityResult tmpAccessibilityResult = result == null ? null
                        : getGson().fromJson(result.getString("accessibility"),
                                AccessibilityResult.class);
                if (tmpAccessibilityResult != null) {
                    assignment(asyncAccessibilityResult, tmpAccessibilityResult);
                }
                resultCodeArry[0] = 0;
                if (finalIsAsync) {
                    // The async callback receives the freshly parsed object, not the holder, so it
                    // gets null when the bundle was null.
                    accessibilityResultVisionCallback.onResult(tmpAccessibilityResult);
                } else {
                    signal(callBackLock, condition);
                }
            }

            /**
             * notify error to the up-caller
             *
             * @param errorCode int
             */
            @Override
            public void onError(int errorCode) {
                // The error code is recorded before branching, so in sync mode startEngine returns
                // it after the signal wakes it.
                resultCodeArry[0] = errorCode;
                HiAILog.e(TAG, "AccessibilityDetector, onError" + errorCode);
                if (finalIsAsync) {
                    accessibilityResultVisionCallback.onError(errorCode);
                } else {
                    signal(callBackLock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) {
                HiAILog.d(TAG, "AccessibilityDetector, onInfo");
            }
        };
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return visionConfiguration;
    }

    @Override
    protected int getEngineType() {
        return 0;
    }
}
