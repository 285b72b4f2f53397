/*
 * Builds the request parameters for a video analysis call. These are the detection types to run
 * and, optionally, an earlier result whose video semantic part is sent back in. The nested Builder
 * collects both values and presets process mode 1. build() copies the values into the
 * configuration, and getParam adds them to the base parameter Bundle from VisionConfiguration.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.util.SparseArray;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.ArrayList;
import java.util.List;

public class VideoAnalysisConfiguration extends VisionConfiguration {
    private ArrayList<Integer> detectTypeList;
    private VideoAnalyzeResult videoAnalyzeMidResult;

    public VideoAnalysisConfiguration(Builder builder) {
        super(builder);
        this.detectTypeList = builder.detectTypeList;
        this.videoAnalyzeMidResult = builder.videoAnalyzeMidResult;
    }

    @Override // com.huawei.hiai.vision.visionkit.common.VisionConfiguration
    public Bundle getParam() {
        // Starts from the base class bundle so the common settings are kept. The type list is then
        // added even when it is empty or null.
        Bundle param = super.getParam();
        param.putIntegerArrayList("video_analysis_type_list", this.detectTypeList);
        if (this.videoAnalyzeMidResult == null) {
            return param;
        }
        // With no mid result, or with a null or empty map, the bundle carries only the type list.
        SparseArray<Object> videoAnalyzeMidResultMap = this.videoAnalyzeMidResult.getResultMap();
        if (videoAnalyzeMidResultMap == null || videoAnalyzeMidResultMap.size() <= 0) {
            return param;
        }
        // Only the entry under key 1 is used, and only when it is a VideoSemantic. A missing
        // entry, or any other object there, is left out without notice.
        Object videoSemanticObj = this.videoAnalyzeMidResult.getResultMap().get(1);
        VideoSemantic videoSemantic = null;
        if (videoSemanticObj instanceof VideoSemantic) {
            videoSemantic = (VideoSemantic) videoSemanticObj;
        }
        if (videoSemantic != null) {
            param.putBundle("video_semantic", videoSemantic.toBundle());
        }
        return param;
    }

    public List<Integer> getDetectTypeList() {
        return this.detectTypeList;
    }

    public VideoAnalyzeResult getVideoAnalyzeMidResult() {
        return this.videoAnalyzeMidResult;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * Defaults to an empty list, so a builder that never calls setDetectTypeList still sends
         * an empty list. The setter may replace it with null.
         */
        private ArrayList<Integer> detectTypeList = new ArrayList<>();
        private VideoAnalyzeResult videoAnalyzeMidResult;

        public Builder() {
            // Sets the inherited process mode to 1 before any setter runs.
            this.mProcessMode = 1;
        }

        public Builder setDetectTypeList(ArrayList<Integer> detectTypeList2) {
            this.detectTypeList = detectTypeList2;
            return self();
        }

        public Builder setVideoAnalyzeMidResult(VideoAnalyzeResult videoAnalyzeMidResult2) {
            this.videoAnalyzeMidResult = videoAnalyzeMidResult2;
            return self();
        }

        public VideoAnalysisConfiguration build() {
            return new VideoAnalysisConfiguration(this);
        }

        @Override // com.huawei.hiai.vision.visionkit.common.VisionConfiguration.Builder
        protected Builder self() {
            return this;
        }
    }
}
