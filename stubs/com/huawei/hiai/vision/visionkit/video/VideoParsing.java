// Stand-in for the HiAI vision SDK's video-parsing result (vendor code).
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;

public class VideoParsing {
    private Bundle mData;

    public static VideoParsing fromBundle(Bundle bundle) {
        VideoParsing parsing = new VideoParsing();
        parsing.mData = bundle;
        return parsing;
    }
}
