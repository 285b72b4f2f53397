/*
 * Configuration for gesture recognition that adds no parameters of its own. The Builder only sets
 * the inherited process mode to 1, and build() hands the Builder to the parent constructor, so
 * getParam() returns whatever the parent class produces.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 手势识别配置类
 *
 */
public class GestureConfiguration extends VisionConfiguration {

    private GestureConfiguration(GestureConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder
            extends VisionConfiguration.Builder<GestureConfiguration.Builder> {
        public Builder() {
            super();
            this.mProcessMode = 1;
        }

        /**
         * 获取GestureConfiguration
         * @return GestureConfiguration
         */
        public GestureConfiguration build() {
            return new GestureConfiguration(this);
        }

        @Override
        protected GestureConfiguration.Builder self() {
            return this;
        }
    }
}
