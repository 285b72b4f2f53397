// Stand-in for the HiAI vision SDK's HiCode scanner configuration (vendor code).
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class HiCodeConfiguration extends VisionConfiguration {
    /** The scan mode sent as "hiCodeModel"; 0 by default. */
    public int getModeType() {
        return 0;
    }

    private HiCodeConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public HiCodeConfiguration build() {
            return new HiCodeConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
