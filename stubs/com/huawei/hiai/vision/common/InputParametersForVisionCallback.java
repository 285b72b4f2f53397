// Stand-in for the HiAI vision SDK's holder of an asynchronous request's result and callback (vendor
// code).
package com.huawei.hiai.vision.common;

public class InputParametersForVisionCallback<T> {
    private T mAsyncResult;
    private VisionCallback<T> mVisionCallBack;

    public T getAsyncResult() {
        return mAsyncResult;
    }

    public void setAsyncResult(T asyncResult) {
        mAsyncResult = asyncResult;
    }

    public VisionCallback<T> getVisionCallBack() {
        return mVisionCallBack;
    }

    public void setVisionCallBack(VisionCallback<T> visionCallBack) {
        mVisionCallBack = visionCallBack;
    }
}
