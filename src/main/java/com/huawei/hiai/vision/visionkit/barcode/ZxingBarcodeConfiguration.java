/*
 * Carries a list of integer barcode format codes alongside the shared vision settings. Callers
 * fill a Builder, and build() passes the Builder to the private constructor, which takes the list
 * reference. getParam() then adds that list under "barcode_format" to the Bundle produced by the
 * parent class.
 */
package com.huawei.hiai.vision.visionkit.barcode;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.ArrayList;

/**
 * 条码解析配置类
 */
public class ZxingBarcodeConfiguration extends VisionConfiguration {

    /**
     * Holds the same list object the Builder was given, not a copy, so changes the caller makes to
     * that list later show up in getParam(). It stays null when setFormatList was never called.
     */
    private ArrayList<Integer> mFormatList;

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        // If no list was set, the key is still written, with a null value.
        bundle.putIntegerArrayList("barcode_format", mFormatList);
        return bundle;
    }

    private ZxingBarcodeConfiguration(ZxingBarcodeConfiguration.Builder builder) {
        super(builder);
        mFormatList = builder.mFormatList;
    }

    public static class Builder
            extends VisionConfiguration.Builder<ZxingBarcodeConfiguration.Builder> {
        private ArrayList<Integer> mFormatList;

        public Builder() {
            super();
            // Every new Builder sets the inherited mProcessMode to 0 here.
            this.mProcessMode = 0;
        }

        /**
         * 设置formatList参数
         * @param formatList formatList
         * @return Builder
         */
        public ZxingBarcodeConfiguration.Builder setFormatList(ArrayList<Integer> formatList) {
            mFormatList = formatList;
            return self();
        }

        /**
         * 获取ZxingBarcodeConfiguration
         * @return ZxingBarcodeConfiguration
         */
        public ZxingBarcodeConfiguration build() {
            return new ZxingBarcodeConfiguration(this);
        }

        @Override
        protected ZxingBarcodeConfiguration.Builder self() {
            return this;
        }
    }
}
