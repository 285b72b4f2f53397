// Stand-in for the HiAI vision SDK's result of the older engine service, a JSON string (vendor code).
package com.huawei.hiai.vision.visionkit.internal;

public class AnnotateResult {
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
