/*
 * Pose estimation configuration made through its Builder: callers pick a detect type (frame or
 * stream) and a detect model, and build() copies both into the new object next to the settings
 * held by VisionConfiguration.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class PeConfiguration extends VisionConfiguration {
    /**
     * The DETECT_MODEL values go into mPointNum and the DETECT_TYPE values into mIfOneFrame.
     */
    public static final int DETECT_MODEL_MULTI_FAST = 14;
    public static final int DETECT_MODEL_SINGLE_ACC = 20;
    public static final int DETECT_TYPE_FRAME = 1;
    public static final int DETECT_TYPE_STREAM = 0;
    private int mIfOneFrame;
    private int mPointNum;

    /**
     * The 1 and 14 set first are overwritten at once by the builder's values, whose own defaults
     * are also 1 and 14, so an untouched Builder yields DETECT_TYPE_FRAME and
     * DETECT_MODEL_MULTI_FAST.
     */
    private PeConfiguration(Builder builder) {
        super(builder);
        this.mIfOneFrame = 1;
        this.mPointNum = 14;
        this.mIfOneFrame = builder.mIfOneFrameB;
        this.mPointNum = builder.mPointNumB;
    }

    public int getDetectModel() {
        return this.mPointNum;
    }

    public int getDetectType() {
        return this.mIfOneFrame;
    }

    public static class Builder extends com.huawei.hiai.vision.visionkit.common.VisionConfiguration.Builder<Builder> {
        private int mIfOneFrameB = 1;
        private int mPointNumB = 14;

        /**
         * Process mode is set to 0 before any caller setter runs.
         */
        public Builder() {
            this.mProcessMode = 0;
        }

        /**
         * Any int is stored; there is no check against DETECT_TYPE_FRAME or DETECT_TYPE_STREAM.
         */
        public Builder setDetectType(int detectType) {
            this.mIfOneFrameB = detectType;
            return this;
        }

        public Builder setDetectModel(int detectModel) {
            this.mPointNumB = detectModel;
            return this;
        }

        /**
         * Returns this typed as the subclass so setters inherited from the generic parent builder
         * chain back to this Builder.
         */
        @Override
        protected Builder self() {
            return this;
        }

        public PeConfiguration build() {
            return new PeConfiguration(this);
        }
    }
}
