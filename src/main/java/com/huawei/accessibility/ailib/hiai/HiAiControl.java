/*
 * Keeps one process-wide connection to the vision service and the device-support flags learned
 * from it. initVisionBase starts the asynchronous connect at most once until destroyEngine clears
 * the guard. The connect callback marks the service connected, probes face, OCR and AI
 * accessibility support on the first connect only, then reports the combined answer. Callers
 * elsewhere follow one order: check isServiceConnected, call initVisionBase, block in
 * waitServiceConnect, then check again. A disconnect tears down all detectors and the engine, so a
 * later initVisionBase can reconnect.
 */
package com.huawei.accessibility.ailib.hiai;

import android.content.Context;
import android.util.Log;

import com.huawei.accessibility.telrozo.interfaces.IHiAiConnectCallback;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;

import telrozo.util.CommonUtils;

/**
 * control hiai sdk service connection and destroy engine
 */
public class HiAiControl {
    private static final String TAG = "HiAiControl";
    /**
     * Guards mIsServiceConnected and sIsInitCalled together, apart from the class monitor that
     * getInstance uses.
     */
    private static final Object INIT_LOCK = new Object();
    private static final int DELAY = 20;
    /**
     * The loop test uses <=, so the wait makes up to 21 sleeps of DELAY ms, about 420 ms, before
     * giving up.
     */
    private static final int RETRY_COUNT = 20;

    private static volatile HiAiControl sInstance;
    /**
     * Set once VisionBase.init has been called and cleared only in destroyEngine, so repeated
     * calls while a connect is pending do nothing.
     */
    private static volatile boolean sIsInitCalled;
    private volatile boolean mIsServiceConnected = false;
    /**
     * Turns true after the first connect has run the support probes; nothing in this class resets
     * it, so the probes run once per process.
     */
    private volatile boolean mIsCalcDeviceSupport = false;

    private Context mContext;

    private volatile boolean mIsFaceDetectSupport = false;
    private volatile boolean mIsOcrDetectSupport = false;
    private volatile boolean mIsAiAccessibilitySupport = false;

    private HiAiControl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept.
     */
    public static HiAiControl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HiAiControl.class) {
                if (sInstance == null) {
                    sInstance = new HiAiControl(context);
                }
            }
        }
        return sInstance;
    }

    private void setServiceConnected(boolean isConnected) {
        synchronized (INIT_LOCK) {
            mIsServiceConnected = isConnected;
        }
    }

    /**
     * destroy each kind of detectors
     *
     * @param visionBase the detector to release
     */
    public void destroyDetector(final VisionBase visionBase) {
        if (visionBase == null) {
            return;
        }
        visionBase.release();
        Log.i(TAG, "destroyTextDetector -> detector release success.");
    }

    /**
     * destroy telrozo sdk engine
     */
    public void destroyEngine() {
        Log.i(TAG, "destroyEngine -> destroy engine begin.");
        // When the service never connected, sIsInitCalled stays set and initVisionBase stays a
        // no-op.
        if (isServiceConnected()) {
            synchronized (INIT_LOCK) {
                VisionBase.destroy();
                sIsInitCalled = false;
            }
            setServiceConnected(false);
            Log.i(TAG, "destroyEngine -> visionBase destroy success.");
        }
    }

    public boolean hasCalcDeviceSupport() {
        return mIsCalcDeviceSupport;
    }

    /**
     * launch telrozo sdk engine, after call destroy, init can call again
     */
    public void initVisionBase(final IHiAiConnectCallback supportCallback) {
        synchronized (INIT_LOCK) {
            // The callback passed to a call that returns here is not registered and never hears
            // the support result.
            if (sIsInitCalled) {
                return;
            }
            VisionBase.init(mContext, new ConnectionCallback() {
                @Override
                public void onServiceConnect() {
                    Log.i(TAG, "onServiceConnect, supportCallback is null ? " + (supportCallback == null)
                            + " hasCalcDeviceSupport=" + mIsCalcDeviceSupport);
                    setServiceConnected(true);
                    // Probes run after the connected flag is set, and only while
                    // mIsCalcDeviceSupport is still false.
                    if (!mIsCalcDeviceSupport) {
                        FaceDetectProcessor faceProcessor = FaceDetectProcessor.getInstance(mContext);
                        mIsFaceDetectSupport = faceProcessor.updateFaceDetect();
                        OcrDetectProcessor ocrProcessor = OcrDetectProcessor.getInstance(mContext);
                        mIsOcrDetectSupport = ocrProcessor.updateOcrDetect();
                        mIsAiAccessibilitySupport = CommonUtils.isSupportAiAccessibility();
                        mIsCalcDeviceSupport = true;
                        Log.i(TAG,"onServiceConnect: face=" + mIsFaceDetectSupport + " ocr=" + mIsOcrDetectSupport
                                + " isAiAccessibilitySupport=" + mIsAiAccessibilitySupport);
                    }
                    if (supportCallback != null) {
                        // Reports true only when all three probes succeeded.
                        supportCallback.onDeviceSupportChange(mIsOcrDetectSupport && mIsFaceDetectSupport
                                && mIsAiAccessibilitySupport);
                    }
                }

                @Override
                public void onServiceDisconnect() {
                    Log.i(TAG, "onServiceDisconnect");
                    CommonUtils.destroyAllAiDetectors(mContext);
                    // The connected flag is still true at this point, so destroyEngine runs fully
                    // and clears sIsInitCalled.
                    destroyEngine();
                }
            });
            sIsInitCalled = true;
            Log.i(TAG, "initVisionBase: initSuccess=");
        }
    }

    public boolean isServiceConnected() {
        synchronized (INIT_LOCK) {
            return mIsServiceConnected;
        }
    }

    /**
     * wait telrozo sdk service connect or retry times reach the max times.
     */
    public void waitServiceConnect() {
        int retryTimes = 0;
        // Returns when connected or when retries run out, so callers must check again. An
        // interrupt ends the wait and leaves the interrupt flag set.
        while (!mIsServiceConnected && retryTimes <= RETRY_COUNT) {
            retryTimes++;
            try {
                Thread.sleep(DELAY);
            } catch (InterruptedException e) {
                Log.e(TAG, "waitServiceConnect -> ocr wait service connect sleep error.");
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
