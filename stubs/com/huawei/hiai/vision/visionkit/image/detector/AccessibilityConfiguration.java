// Stand-in for the HiAI vision SDK's icon / image-caption configuration (vendor code). Detect type
// 0 asks for an icon label, any other for a caption.
package com.huawei.hiai.vision.visionkit.image.detector;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class AccessibilityConfiguration extends VisionConfiguration {
    private final int mDetectType;

    private AccessibilityConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_type", mDetectType);
        return bundle;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mDetectType;

        public Builder setDetectType(int detectType) {
            mDetectType = detectType;
            return this;
        }

        public AccessibilityConfiguration build() {
            return new AccessibilityConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
