// Stand-in for the HiAI vision SDK's OCR configuration (vendor code).
package com.huawei.hiai.vision.visionkit.text.config;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class VisionTextConfiguration extends VisionConfiguration {
    private final int mDetectEndCloudMode;
    private final int mDetectType;
    private final int mLanguage;

    private VisionTextConfiguration(Builder builder) {
        super(builder);
        mDetectEndCloudMode = builder.mDetectEndCloudMode;
        mDetectType = builder.mDetectType;
        mLanguage = builder.mLanguage;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_end_cloud_mode", mDetectEndCloudMode);
        bundle.putInt("detect_type", mDetectType);
        bundle.putInt("language", mLanguage);
        return bundle;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mDetectEndCloudMode;
        private int mDetectType;
        private int mLanguage;

        public Builder setDetectEndCloudMode(int mode) {
            mDetectEndCloudMode = mode;
            return this;
        }

        public Builder setDetectType(int type) {
            mDetectType = type;
            return this;
        }

        public Builder setLanguage(int language) {
            mLanguage = language;
            return this;
        }

        public VisionTextConfiguration build() {
            return new VisionTextConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
