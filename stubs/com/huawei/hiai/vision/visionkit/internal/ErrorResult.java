// Stand-in for the HiAI vision SDK's error of the older engine service (vendor code).
package com.huawei.hiai.vision.visionkit.internal;

public class ErrorResult {
    private final int mResultCode;

    public ErrorResult(int resultCode) {
        mResultCode = resultCode;
    }
}
