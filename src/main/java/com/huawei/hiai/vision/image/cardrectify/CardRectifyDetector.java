/*
 * Runs card rectification on a bitmap through a remote vision plugin. The result goes either to a
 * caller's VisionCallback or, synchronously, into a caller-supplied result object. detect
 * validates the request and image, calls prepare, builds an input Bundle from the current
 * configuration plus the bitmap, and hands it with a callback stub and a VisionParam to the
 * inherited getResult. The stub from getCardRectifyCallback shares a lock, a condition, a
 * one-element result-code array and a result holder with detect. In synchronous mode the stub
 * records the outcome and signals the condition, after which detect checks the code and copies the
 * holder into the caller's object.
 */
package com.huawei.hiai.vision.image.cardrectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.huawei.hiai.vision.visionkit.image.cardrectify.CardRectifyConfiguration;
import com.huawei.hiai.vision.visionkit.image.cardrectify.CardRectifyDetectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CardRectifyDetector extends VisionBase {
    private static final String TAG = "CardRectifyDetector";

    /**
     * Plugin API identifier; getAPIID returns it and getPluginRequest builds the single plugin
     * request from it.
     */
    private static final int API_ID = 659516;

    /**
     * max detecting time
     */
    private static final int MAX_DETECT_TIME = 20000;

    /**
     * max image size
     */
    private static final int MAX_IMAGE_SIZE = 32767;

    /**
     * Supplies the parameter Bundle and process mode read on every detect call; setConfiguration
     * replaces it wholesale.
     */
    private CardRectifyConfiguration mCardRectifyConfiguration;

    public CardRectifyDetector(Context context, CardRectifyConfiguration cardRectifyConfiguration) {
        super(context);
        mCardRectifyConfiguration = cardRectifyConfiguration;
    }

    /**
     * Without a supplied configuration, the builder's defaults are used.
     */
    public CardRectifyDetector(Context context) {
        super(context);
        mCardRectifyConfiguration = new CardRectifyConfiguration.Builder().build();
    }

    /**
     * checks that the image is valid and within the size limits
     */
    private boolean checkImage(VisionImage visionImage) {
        // Any code from the base image check other than 210 rejects the image before its bitmap is
        // read.
        final int resultCode = checkVisionImage(visionImage);
        if (resultCode != 210) {
            return false;
        }
        Bitmap bitmap = visionImage.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Both sides must lie strictly between 0 and MAX_IMAGE_SIZE: a bitmap 32766 pixels wide
        // passes, one 32767 wide fails.
        return width > 0 && width < MAX_IMAGE_SIZE && height > 0 && height < MAX_IMAGE_SIZE;
    }

    /**
     * Never returns null: a null string, a JSON error or a null parse each yield an empty
     * CardRectifyDetectResult, so the stub can always copy from it.
     */
    private CardRectifyDetectResult convertResult(String modelResult) {
        if (modelResult == null) {
            HiAILog.e(TAG, "Result object is null");
            return new CardRectifyDetectResult();
        }

        CardRectifyDetectResult cardRectifyDetectResult;
        try {
            cardRectifyDetectResult = getGson().fromJson(modelResult, CardRectifyDetectResult.class);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "convert json error");
            cardRectifyDetectResult = new CardRectifyDetectResult();
        } catch (JsonParseException e) {
            HiAILog.e(TAG, "parse json error");
            cardRectifyDetectResult = new CardRectifyDetectResult();
        }
        if (cardRectifyDetectResult == null) {
            HiAILog.e(TAG, "parsed result is null");
            cardRectifyDetectResult = new CardRectifyDetectResult();
        }
        return cardRectifyDetectResult;
    }

    /**
     * detect card
     *
     * @param visionImage           VisionImage
     * @param resultPattern         result pattern
     * @param cardRectifyCallback   visionCallback
     * @return result code
     */
    public int detect(
            VisionImage visionImage,
            CardRectifyDetectResult resultPattern,
            VisionCallback<CardRectifyDetectResult> cardRectifyCallback) {
        HiAILog.d(TAG, "detect card rectify in plugin");
        // With neither a result object nor a callback there is nowhere to deliver output, so 200
        // is returned before any image check or plugin work.
        boolean checkResult = resultPattern == null && cardRectifyCallback == null;
        if (checkResult) {
            return 200;
        }

        Lock callBackLock = new ReentrantLock();
        Condition condition = callBackLock.newCondition();
        // One-element array so the callback stub can write an error code that detect reads after
        // getResult; it starts at 0.
        int[] resultCodes = new int[1];

        CardRectifyDetectResult asyncCardRectifyDetectResult = new CardRectifyDetectResult();

        // The stub is built before validation so that image and prepare failures are reported
        // through it: forwarded to the caller's callback in async mode, or recorded and signalled
        // in sync mode.
        IHiAIVisionCallback iHiAIVisionCallback = getCardRectifyCallback(asyncCardRectifyDetectResult,
                cardRectifyCallback, callBackLock, condition, resultCodes);

        try {
            if (!checkImage(visionImage)) {
                iHiAIVisionCallback.onError(200);
                return 200;
            }

            int prepareResult = prepare();
            if (prepareResult != 0) {
                iHiAIVisionCallback.onError(prepareResult);
                return prepareResult;
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "onError exception: " + e.getMessage());
        }

        Bundle cardRectifyInputBundle = mCardRectifyConfiguration.getParam();
        final Parcelable inputBitmap;
        // Process mode 1 sends the bitmap from getTargetBitmap; any other mode sends the
        // VisionImage's bitmap as is.
        if (mCardRectifyConfiguration.getProcessMode() == 1) {
            Bitmap targetBitmap = getTargetBitmap(visionImage);
            inputBitmap = targetBitmap;
        } else {
            inputBitmap = visionImage.getBitmap();
        }
        cardRectifyInputBundle.putParcelable("bitmap_input", inputBitmap);
        boolean isAysnc = cardRectifyCallback != null;
        // Carries the lock and condition that the stub signals, plus the 20000 ms limit, into
        // getResult.
        VisionParam visionParam = new VisionParam(callBackLock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        int resultCode = getResult(
                isAysnc,
                cardRectifyInputBundle,
                mCardRectifyConfiguration.getProcessMode(),
                iHiAIVisionCallback,
                visionParam);
        if (resultCode != 0) {
            return resultCode;
        }
        // A nonzero code here comes from the stub's onError, which writes it only in synchronous
        // mode.
        if (resultCodes[0] != 0) {
            HiAILog.e(TAG, "resultCodes[0] = " + resultCodes[0]);
            return resultCodes[0];
        }
        if (resultPattern != null) {
            // The holder was filled by the stub's onResult; this copy is how a synchronous caller
            // receives the output.
            resultPattern.copyData(asyncCardRectifyDetectResult);
        }
        return resultCode;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequestList = new ArrayList<>(1);
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

    @Override
    public CardRectifyConfiguration getConfiguration() {
        return mCardRectifyConfiguration;
    }

    /**
     * Set detector config
     *
     * @param detectConfiguration  detector config
     */
    public void setConfiguration(CardRectifyConfiguration detectConfiguration) {
        mCardRectifyConfiguration = detectConfiguration;
    }

    private IHiAIVisionCallback getCardRectifyCallback(CardRectifyDetectResult asyncCardRectifyDetectResult,
            VisionCallback<CardRectifyDetectResult> cardRectifyDetectCallBack, Lock callBackLock, Condition condition,
            int[] resultCodes) {
        // Async mode is fixed when the stub is created, by whether a caller callback was given.
        boolean isAsync = true;
        if (cardRectifyDetectCallBack == null) {
            isAsync = false;
        }
        final boolean finalIsAsync = isAsync;
        return new IHiAIVisionCallback.Stub() {
            /**
             * onResult
             *
             * @param results  result of card rectify
             */
            @Override
            public void onResult(Bundle results) {
                HiAILog.d(TAG, "card rectify onResult");
                resultCodes[0] = 0;
                // The JSON under card_rectify_data is converted first, then the image under
                // card_rectify_image is attached only if it is a Bitmap, so a missing image still
                // leaves the parsed fields in place.
                final String modelResultDetectValue = results.getString("card_rectify_data");
                asyncCardRectifyDetectResult.copyData(convertResult(modelResultDetectValue));
                Parcelable outputParcelable = results.getParcelable("card_rectify_image");
                if (outputParcelable instanceof Bitmap) {
                    asyncCardRectifyDetectResult.setImage((Bitmap) outputParcelable);
                } else {
                    HiAILog.d(TAG, "CARD_RECTIFY_IMAGE is not bitmap");
                }
                if (finalIsAsync) {
                    cardRectifyDetectCallBack.onResult(asyncCardRectifyDetectResult);
                    return;
                } else {
                    // Signalling under the lock wakes any thread awaiting this condition, such as
                    // one waiting through the VisionParam given to getResult; the code and holder
                    // are written before this.
                    callBackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "card rectify callback unlock onResult");
                        callBackLock.unlock();
                    }
                }
            }

            /**
             * onError
             *
             * @param i  errorCode
             */
            @Override
            public void onError(int i) {
                HiAILog.d(TAG, "card rectify vision callback onError");
                if (finalIsAsync) {
                    cardRectifyDetectCallBack.onError(i);
                    return;
                } else {
                    // Only synchronous mode records the error code; async mode passes it straight
                    // to the caller's callback instead.
                    resultCodes[0] = i;
                    callBackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "card rectify callback unlock onError");
                        callBackLock.unlock();
                    }
                }
            }

            /**
             * onInfo
             *
             * @param results  result of card rectify
             */
            @Override
            public void onInfo(Bundle results) {
            }
        };
    }

    @Override
    protected int getAPIID() {
        return API_ID;
    }

    @Override
    protected int getEngineType() {
        return 131105;
    }
}
