package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.ImageShotTypeResult;

public class VideoShotTypeConfiguration
    extends VisionConfiguration
{
    /**
     * These fields are static, so every configuration reads the values last set through any
     * Builder. They outlive both the builder and the configuration.
     */
    private static ImageShotTypeResult imageShotIntermediateResults;
    private static boolean isVideoType = true;
    private static VideoShotTypeResult videoShotIntermediateResults;

    public VideoShotTypeConfiguration(Builder builder)
    {
        super(builder);
    }

    public ImageShotTypeResult getImageIntermediate()
    {
        return imageShotIntermediateResults;
    }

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
        public Builder()
        {
            // Process mode starts at 0 unless setProcessMode changes it.
            mProcessMode = 0;
        }

        public VideoShotTypeConfiguration build()
        {
            return new VideoShotTypeConfiguration(this);
        }

        @Override
        protected Builder self()
        {
            return this;
        }

        /**
         * Writes shared static state. Building two configurations with different values leaves
         * both reporting the later one.
         */
        public Builder setDetectType(boolean isVideo)
        {
            VideoShotTypeConfiguration.isVideoType = isVideo;
            return this;
        }

        public Builder setImageIntermidate(ImageShotTypeResult imageShotTypeResult)
        {
            VideoShotTypeConfiguration.imageShotIntermediateResults = imageShotTypeResult;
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
            VideoShotTypeConfiguration.videoShotIntermediateResults = videoShotTypeResult;
            return this;
        }
    }
}
