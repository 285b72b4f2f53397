// Stand-in for the HiAI vision SDK's card-rectify detector configuration (vendor code).
package com.huawei.hiai.vision.visionkit.image.cardrectify;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Builder adds no setting; only the inherited process mode is carried.
 */
public class CardRectifyConfiguration extends VisionConfiguration {
    private CardRectifyConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public CardRectifyConfiguration build() {
            return new CardRectifyConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
