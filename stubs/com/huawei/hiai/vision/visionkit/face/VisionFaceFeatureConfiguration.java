// Stand-in for the HiAI vision SDK's face-feature extractor configuration (vendor code).
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.List;

public class VisionFaceFeatureConfiguration extends VisionConfiguration {
    private List<Face> mFaces;

    private VisionFaceFeatureConfiguration(Builder builder) {
        super(builder);
    }

    /** The faces (found by the face detector) whose features are extracted. */
    public void setFaces(List<Face> faces) {
        mFaces = faces;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public VisionFaceFeatureConfiguration build() {
            return new VisionFaceFeatureConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
