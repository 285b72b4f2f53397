/*
 * Configuration for posture correction with three switches: isChildrenOnly, isDistanceOpen and
 * isPostureOpen. The Builder sets process mode 1 and turns all three on, and each setter changes
 * one flag and returns the same Builder for chaining. build() copies the flags into the
 * configuration. getParam() then adds the three booleans to the parent's Bundle under keys
 * starting with posture_correction_.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 坐姿矫正配置类
 *
 */
public class PostureCorrectionConfiguration extends VisionConfiguration {
    /**
     * The three flags are copied from the Builder once, in the constructor, and this class has no
     * setters for them, so a built configuration keeps them unchanged.
     */
    private boolean isChildrenOnly;

    private boolean isDistanceOpen;

    private boolean isPostureOpen;

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putBoolean("posture_correction_ischildrenonly", isChildrenOnly);
        bundle.putBoolean("posture_correction_isdistanceopen", isDistanceOpen);
        bundle.putBoolean("posture_correction_ispostureopen", isPostureOpen);
        return bundle;
    }

    private PostureCorrectionConfiguration(PostureCorrectionConfiguration.Builder builder) {
        super(builder);
        isChildrenOnly = builder.isChildrenOnly;
        isDistanceOpen = builder.isDistanceOpen;
        isPostureOpen = builder.isPostureOpen;
    }

    public static class Builder
            extends VisionConfiguration.Builder<PostureCorrectionConfiguration.Builder> {
        private boolean isChildrenOnly;

        private boolean isDistanceOpen;

        private boolean isPostureOpen;

        public Builder() {
            super();
            this.mProcessMode = 1;
            // All three flags default to true, so new Builder().build() enables every switch, and
            // each one must be turned off explicitly through its setter.
            this.isChildrenOnly = true;
            this.isDistanceOpen = true;
            this.isPostureOpen = true;
        }

        /**
         * 设置isChildrenOnly参数
         * @param isChildrenOnly isChildrenOnly
         * @return Builder
         */
        public PostureCorrectionConfiguration.Builder setIsChildrenOnly(boolean isChildrenOnly) {
            this.isChildrenOnly = isChildrenOnly;
            return self();
        }

        /**
         * 设置isDistanceOpen参数
         * @param isDistanceOn isDistanceOn
         * @return Builder
         */
        public PostureCorrectionConfiguration.Builder setIsDistanceOpen(boolean isDistanceOn) {
            // The parameter name differs from the field, but it sets isDistanceOpen, which
            // getParam() writes under posture_correction_isdistanceopen.
            this.isDistanceOpen = isDistanceOn;
            return self();
        }

        /**
         * 设置isPostureOpen参数
         * @param isPosture isPosture
         * @return Builder
         */
        public PostureCorrectionConfiguration.Builder setIsPostureOpen(boolean isPosture) {
            this.isPostureOpen = isPosture;
            return self();
        }

        /**
         * 获取PostureCorrectionConfiguration
         * @return PostureCorrectionConfiguration
         */
        public PostureCorrectionConfiguration build() {
            return new PostureCorrectionConfiguration(this);
        }

        @Override
        protected PostureCorrectionConfiguration.Builder self() {
            return this;
        }
    }
}
