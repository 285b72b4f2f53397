/*
 * Privacy-protect configuration that adds no fields of its own; its Builder only supplies self()
 * and build(), so every setting comes from VisionConfiguration and its builder.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class PrivacyProtectConfiguration extends VisionConfiguration {
    private PrivacyProtectConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends com.huawei.hiai.vision.visionkit.common.VisionConfiguration.Builder<Builder> {
        @Override
        protected Builder self() {
            return this;
        }

        public PrivacyProtectConfiguration build() {
            return new PrivacyProtectConfiguration(this);
        }
    }
}
