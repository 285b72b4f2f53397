/*
 * Holds a posture-correction result as two booleans, isClose and isLying. They are read from and
 * written to a Bundle under keys that match the Gson field names, so fromBundle() and toBundle()
 * round-trip.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 坐姿矫正返回结果
 *
 */
public class PostureCorrectionResult {
    private static final String TAG = "PostureCorrectionResult";

    @SerializedName("posture_correction_isclose")
    private boolean isClose;

    @SerializedName("posture_correction_islying")
    private boolean isLying;

    /**
     * 从bundle构造坐姿矫正返回结果
     * @param bundle bundle
     * @return PostureCorrectionResult
     */
    public static PostureCorrectionResult fromBundle(Bundle bundle) {
        // A null bundle gives a result with both flags false. That is the same as a bundle missing
        // both keys, since getBoolean defaults to false.
        if (bundle == null) {
            HiAILog.e(TAG, "Get bundle from Bundle failed");
            return new PostureCorrectionResult();
        }
        PostureCorrectionResult postureCorrectionResult = new PostureCorrectionResult();
        postureCorrectionResult.setIsLying(bundle.getBoolean("posture_correction_islying"));
        postureCorrectionResult.setIsClose(bundle.getBoolean("posture_correction_isclose"));
        return postureCorrectionResult;
    }

    /**
     * 转bundle
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("posture_correction_islying", isLying);
        bundle.putBoolean("posture_correction_isclose", isClose);
        return bundle;
    }

    public boolean getIsClose() {
        return isClose;
    }

    public boolean getIsLying() {
        return isLying;
    }

    public void setIsClose(boolean isClose) {
        this.isClose = isClose;
    }

    public void setIsLying(boolean isLying) {
        this.isLying = isLying;
    }
}
