// Stand-in for the HiAI vision SDK's request of the older engine service (vendor code).
package com.huawei.hiai.vision.visionkit.internal;

import java.util.ArrayList;
import java.util.List;

public class Feature {
    private final List<Integer> mDetectTypes = new ArrayList<>();
    private String mParameters;

    public void addDetectType(int type) {
        mDetectTypes.add(type);
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }
}
