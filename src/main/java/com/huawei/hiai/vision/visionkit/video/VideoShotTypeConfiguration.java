/*
 * Configuration for shot-type detection, built through its nested Builder on top of
 * VisionConfiguration. The builder collects a detect-type flag and optional intermediate image and
 * video shot-type results, and build() copies them into a new configuration. getType reports the
 * flag, and getImageIntermediate and getVideoIntermediate return the stored results.
 */
package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.ImageShotTypeResult;

public class VideoShotTypeConfiguration
    extends VisionConfiguration
{
    /**
     * These fields belong to each configuration and are copied from its Builder when it is
     * built.
     */
    private ImageShotTypeResult imageShotIntermediateResults;
    private boolean isVideoType = true;
    private VideoShotTypeResult videoShotIntermediateResults;

    /**
     * Copies the builder's values once, so later builder changes do not reach this configuration.
     * The result objects themselves are shared, not copied.
     */
    public VideoShotTypeConfiguration(Builder builder)
    {
        super(builder);
        imageShotIntermediateResults = builder.imageShotIntermediateResults;
        isVideoType = builder.isVideoType;
        videoShotIntermediateResults = builder.videoShotIntermediateResults;
    }

    public ImageShotTypeResult getImageIntermediate()
    {
        return imageShotIntermediateResults;
    }

    /**
     * Returns true unless the builder was given setDetectType(false).
     */
    public boolean getType()
    {
        return isVideoType;
    }

    public VideoShotTypeResult getVideoIntermediate()
    {
        return videoShotIntermediateResults;
    }

    public static class Builder
        extends VisionConfiguration.Builder<Builder>
    {
        private ImageShotTypeResult imageShotIntermediateResults;
        private boolean isVideoType = true;
        private VideoShotTypeResult videoShotIntermediateResults;

        /**
         * The process mode starts at 0 here; setProcessMode replaces it.
         */
        public Builder()
        {
            mProcessMode = 0;
        }

        public VideoShotTypeConfiguration build()
        {
            return new VideoShotTypeConfiguration(this);
        }

        /**
         * Returns this Builder so that chained setters inherited from VisionConfiguration.Builder
         * keep the Builder type.
         */
        @Override
        protected Builder self()
        {
            return this;
        }

        /**
         * Sets the detect type for configurations built from this Builder.
         */
        public Builder setDetectType(boolean isVideo)
        {
            this.isVideoType = isVideo;
            return this;
        }

        /**
         * Both intermediate results stay null unless set here or through setVideoIntermidate.
         */
        public Builder setImageIntermidate(ImageShotTypeResult imageShotTypeResult)
        {
            this.imageShotIntermediateResults = imageShotTypeResult;
            return this;
        }

        @Override
        public Builder setProcessMode(int processMode)
        {
            mProcessMode = processMode;
            return this;
        }

        public Builder setVideoIntermidate(VideoShotTypeResult videoShotTypeResult)
        {
            this.videoShotIntermediateResults = videoShotTypeResult;
            return this;
        }
    }
}
