/*
 * Holds one video semantic analysis result and converts it to and from an Android Bundle. The
 * result has an interval, a timestamp, raw char and short arrays, and a list of VideoLabel
 * entries. fromBundle and toBundle use the same snake_case keys ("interval", "time_stamp",
 * "mid_result", "mid_score", "feature_map", "video_label"), so values written by toBundle read
 * back unchanged. The SerializedName annotations give Gson the camelCase names instead. Each label
 * is converted through VideoLabel's own fromBundle and toBundle.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;

public class VideoSemantic
{
    private static final String TAG = "VideoSemantic";
    @SerializedName("interval")
    private int interval = 0;
    @SerializedName("timeStamp")
    private long timeStamp = 0;
    @SerializedName("midResult")
    private char[] midResult;
    @SerializedName("midScore")
    private char[] midScore;
    @SerializedName("featureMap")
    private short[] featureMap;
    @SerializedName("videoLabels")
    private ArrayList<VideoLabel> videoLabels = new ArrayList<>();

    /**
     * Get VideoSemantic data from bundle
     * @param resultBundle the bundle to read from
     * @return VideoSemantic
     */
    public static VideoSemantic fromBundle(Bundle resultBundle) {
        // A null bundle yields zero interval and timestamp, null arrays and an empty label list.
        VideoSemantic videoSemantic = new VideoSemantic();
        if (resultBundle == null) {
            return videoSemantic;
        }

        // Missing keys fall back to the Bundle defaults, which are 0 for the numbers and null for
        // the arrays.
        videoSemantic.setInterval(resultBundle.getInt("interval"));
        videoSemantic.setTimeStamp(resultBundle.getLong("time_stamp"));
        videoSemantic.setMidResult(resultBundle.getCharArray("mid_result"));
        videoSemantic.setMidScore(resultBundle.getCharArray("mid_score"));
        videoSemantic.setFeatureMap(resultBundle.getShortArray("feature_map"));
        ArrayList<Parcelable> parcelableArrayList = null;
        // A failure while reading the list is logged and handled like a missing list. The labels
        // stay empty, but the scalar fields and arrays set above are kept.
        try {
            parcelableArrayList = resultBundle.getParcelableArrayList(
                "video_label");
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e(TAG, "list is null");
        }
        if (parcelableArrayList == null) {
            return videoSemantic;
        }
        ArrayList<VideoLabel> videoLabels = new ArrayList<>(parcelableArrayList.size());
        for (Parcelable parcelable : parcelableArrayList) {
            // An element that is not a Bundle is replaced by an empty Bundle, so the output still
            // has one label per input element. For example, a list of three with one non-Bundle
            // element gives three labels.
            Bundle tempBundle = (parcelable instanceof Bundle) ? ((Bundle) parcelable) : new Bundle();
            VideoLabel videoLabel = VideoLabel.fromBundle(tempBundle);
            videoLabels.add(videoLabel);
        }
        videoSemantic.setVideoLabels(videoLabels);
        return videoSemantic;
    }

    /**
     * Convert to bundle
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle videoSemanticBundle = new Bundle();
        videoSemanticBundle.putInt("interval", interval);
        videoSemanticBundle.putLong("time_stamp", timeStamp);
        videoSemanticBundle.putCharArray("mid_result", midResult);
        videoSemanticBundle.putCharArray("mid_score", midScore);
        videoSemanticBundle.putShortArray("feature_map", featureMap);
        // The label list is written even when empty, so fromBundle later reads an empty list
        // rather than a missing one. The arrays above are put as they are, null included.
        if (videoLabels != null) {
            ArrayList<Bundle> modulesBundleList = new ArrayList<>(videoLabels.size());
            for (VideoLabel videoLabel : videoLabels) {
                modulesBundleList.add(videoLabel.toBundle());
            }
            videoSemanticBundle.putParcelableArrayList("video_label", modulesBundleList);
        }
        return videoSemanticBundle;
    }

    public short[] getFeatureMap() {
        return featureMap;
    }

    public int getInterval() {
        return interval;
    }

    public char[] getMidResult() {
        return midResult;
    }

    public char[] getMidScore() {
        return midScore;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public ArrayList<VideoLabel> getVideoLabels() {
        return videoLabels;
    }

    public void setFeatureMap(short[] featureMap) {
        this.featureMap = featureMap;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMidResult(char[] midResult) {
        this.midResult = midResult;
    }

    public void setMidScore(char[] midScore) {
        this.midScore = midScore;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Null is ignored so the list stays non-null. A non-null list is kept by reference, not
     * copied.
     */
    public void setVideoLabels(ArrayList<VideoLabel> videoLabels) {
        if (videoLabels != null) {
            this.videoLabels = videoLabels;
        }
    }
}
