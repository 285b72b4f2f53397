// Stand-in for the HiAI vision SDK's saliency detector configuration (vendor code).
package com.huawei.hiai.vision.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Builder adds nothing; only the inherited process mode is carried.
 */
public class SaliencyDetectConfiguration extends VisionConfiguration {
    private SaliencyDetectConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public SaliencyDetectConfiguration build() {
            return new SaliencyDetectConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
