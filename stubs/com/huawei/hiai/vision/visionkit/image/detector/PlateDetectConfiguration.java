// Stand-in for the HiAI vision SDK's licence-plate detector configuration (vendor code).
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Builder adds nothing; only the inherited process mode is carried.
 */
public class PlateDetectConfiguration extends VisionConfiguration {
    private PlateDetectConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public PlateDetectConfiguration build() {
            return new PlateDetectConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
