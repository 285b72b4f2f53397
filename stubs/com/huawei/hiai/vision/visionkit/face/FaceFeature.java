// Stand-in for the HiAI vision SDK's feature vector of one face (vendor code).
package com.huawei.hiai.vision.visionkit.face;

import java.util.List;

public class FaceFeature {
    private final List<Float> mFeature;

    public FaceFeature(List<Float> feature) {
        mFeature = feature;
    }

    public List<Float> getFeature() {
        return mFeature;
    }
}
