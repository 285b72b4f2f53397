/*
 * Label detection configuration made through its Builder; the detect type is written by Gson as
 * "detect_type", and the two private constants give its possible values.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class VisionLabelConfiguration extends VisionConfiguration {
    private static final int DETECT_LABEL_280_CLASS = 0;
    private static final int DETECT_LABEL_OBJECT = 1;
    private static final String TAG = "VisionLabelConfiguration";
    @SerializedName("detect_type")
    private int mDetectType;

    /**
     * The builder's detect type starts at 0 and the Builder has no setter for it, so built
     * instances report 0, the value of DETECT_LABEL_280_CLASS.
     */
    protected VisionLabelConfiguration(Builder builder) {
        super(builder);
        this.mDetectType = 0;
        this.mDetectType = builder.mDetectType;
    }

    public int getDetectType() {
        return this.mDetectType;
    }

    public static class Builder extends com.huawei.hiai.vision.visionkit.common.VisionConfiguration.Builder<Builder> {
        private int mDetectType = 0;

        /**
         * Process mode is set to 0 before any caller setter runs.
         */
        public Builder() {
            this.mProcessMode = 0;
        }

        @Override
        protected Builder self() {
            return this;
        }

        public VisionLabelConfiguration build() {
            return new VisionLabelConfiguration(this);
        }
    }
}
