/*
 * Routes engine callback results either to an asynchronous VisionCallback or to a waiting
 * synchronous caller. With a VisionCallback, the processed result or the error code is forwarded
 * to it. Without one, the shared lock and condition are signalled so that a thread waiting on them
 * can read resultCodeArr[0] and isSuccess.
 */
package com.huawei.hiai.vision.common;

import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public abstract class VisionResultCallback<T> extends IHiAIVisionCallback.Stub {
    private Lock callbackLock;
    private Condition condition;
    private boolean isAsync;
    private boolean isSuccess = true;
    private int[] resultCodeArr;
    private String tag;
    private VisionCallback<T> visionCallback;

    public abstract T process(Bundle bundle);

    public VisionResultCallback(String tag, VisionCallback<T> visionCallback, int[] resultCodeArr, Lock callbackLock, Condition condition) {
        this.tag = tag;
        this.visionCallback = visionCallback;
        this.isAsync = this.visionCallback != null;
        this.resultCodeArr = resultCodeArr;
        this.callbackLock = callbackLock;
        this.condition = condition;
    }

    /**
     * Records the code in the first slot of the shared array and marks the call failed; isSuccess
     * never becomes true again afterwards.
     */
    @Override
    public void onError(int code) {
        HiAILog.d(this.tag, "onError-->" + code);
        this.isSuccess = false;
        int[] resultCodes = this.resultCodeArr;
        if (resultCodes != null) {
            resultCodes[0] = code;
        }
        if (this.isAsync) {
            this.visionCallback.onError(code);
        } else {
            signal(this.callbackLock, this.condition);
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        HiAILog.d(this.tag, "onResult");
        // A null from process is reported as error 101, so a subclass signals an unusable bundle
        // by returning null.
        T result = process(bundle);
        if (result == null) {
            HiAILog.d(this.tag, "process is null");
            onError(101);
            return;
        }
        int[] resultCodes = this.resultCodeArr;
        if (resultCodes != null) {
            resultCodes[0] = 0;
        }
        if (this.isAsync) {
            this.visionCallback.onResult(result);
        } else {
            signal(this.callbackLock, this.condition);
        }
    }

    @Override
    public void onInfo(Bundle bundle) {
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    /**
     * signalAll is called with the lock held, as Condition requires.
     */
    private void signal(Lock lockSyncCall, Condition condition) {
        lockSyncCall.lock();
        try {
            condition.signalAll();
        } finally {
            lockSyncCall.unlock();
        }
    }
}
