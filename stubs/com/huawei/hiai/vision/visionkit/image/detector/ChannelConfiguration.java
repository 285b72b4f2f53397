// Stand-in for the HiAI vision SDK's image-channel (classification) configuration (vendor code).
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Builder adds no setting; the configuration keeps only the inherited process mode.
 */
public class ChannelConfiguration extends VisionConfiguration {
    private ChannelConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public ChannelConfiguration build() {
            return new ChannelConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
