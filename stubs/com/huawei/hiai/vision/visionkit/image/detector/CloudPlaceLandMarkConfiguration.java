// Stand-in for the HiAI vision SDK's landmark detector (plugin path) configuration (vendor code).
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class CloudPlaceLandMarkConfiguration extends VisionConfiguration {
    private CloudPlaceLandMarkConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public CloudPlaceLandMarkConfiguration build() {
            return new CloudPlaceLandMarkConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
