/*
 * Configuration for portrait tracking with two switches, face detection and human detection, both
 * on by default. The Builder starts with process mode 1 and both flags true. The setters change
 * one flag each and return the same Builder for chaining, and build() copies the flags into the
 * configuration. getParam() then appends them as booleans to the parent's Bundle under their own
 * keys.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人像跟踪配置类
 *
 */
public class PortraitTrackingConfiguration extends VisionConfiguration {

    /**
     * Both flags are copied from the Builder in the constructor and this class has no setters for
     * them, so they are fixed once built.
     */
    private boolean isFaceDetectionOn;

    private boolean isHumanDetectionOn;

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putBoolean("is_facedetection_on", isFaceDetectionOn);
        bundle.putBoolean("is_humandetection_on", isHumanDetectionOn);
        return bundle;
    }

    private PortraitTrackingConfiguration(PortraitTrackingConfiguration.Builder builder) {
        super(builder);
        isFaceDetectionOn = builder.isFaceDetectionOn;
        isHumanDetectionOn = builder.isHumanDetectionOn;
    }

    public static class Builder
            extends VisionConfiguration.Builder<PortraitTrackingConfiguration.Builder> {
        private boolean isFaceDetectionOn;

        private boolean isHumanDetectionOn;

        public Builder() {
            super();
            this.mProcessMode = 1;
            // Both detectors default to on, so a Builder used without any setter calls builds a
            // configuration that enables face and human tracking together.
            this.isFaceDetectionOn = true;
            this.isHumanDetectionOn = true;
        }

        /**
         * 设置isFaceDetectionOn参数
         * @param isDetectionOn isDetectionOn
         * @return Builder
         */
        public PortraitTrackingConfiguration.Builder setIsFaceDetectionOn(boolean isDetectionOn) {
            isFaceDetectionOn = isDetectionOn;
            return self();
        }

        /**
         * 设置isHumanDetectionOn参数
         * @param isDetectionOn isDetectionOn
         * @return Builder
         */
        public PortraitTrackingConfiguration.Builder setIsHumanDetectionOn(boolean isDetectionOn) {
            isHumanDetectionOn = isDetectionOn;
            return self();
        }

        /**
         * 获取PortraitTrackingConfiguration
         * @return PortraitTrackingConfiguration
         */
        public PortraitTrackingConfiguration build() {
            return new PortraitTrackingConfiguration(this);
        }

        @Override
        protected PortraitTrackingConfiguration.Builder self() {
            return this;
        }
    }
}
