/*
 * Holds one video time span as begin and end timestamps and begin and end frame numbers, all ints.
 * It converts to and from a Bundle under "begin_time_stamp", "end_time_stamp", "begin_frame" and
 * "end_frame". The same keys are used both ways, so toBundle followed by fromBundle gives back
 * equal values. VideoShotType keeps lists of these spans.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class VideoTimeInterval
{
    @SerializedName("beginTimeStamp")
    private int beginTimeStamp = 0;
    @SerializedName("endTimeStamp")
    private int endTimeStamp = 0;
    @SerializedName("beginFrame")
    private int beginFrame = 0;
    @SerializedName("endFrame")
    private int endFrame = 0;

    /**
     * Convert bundle to videoTimeInterval
     * @param bundle the bundle
     * @return VideoTimeInterval
     */
    public static VideoTimeInterval fromBundle(Bundle bundle) {
        // A null bundle leaves all four fields at 0. Any key missing from a non-null bundle also
        // sets its field to 0, since Bundle.getInt returns 0 for a missing key.
        VideoTimeInterval videoTimeInterval = new VideoTimeInterval();
        if (bundle != null) {
            videoTimeInterval.setBeginTimeStamp(bundle.getInt("begin_time_stamp"));
            videoTimeInterval.setEndTimeStamp(bundle.getInt("end_time_stamp"));
            videoTimeInterval.setBeginFrame(bundle.getInt("begin_frame"));
            videoTimeInterval.setEndFrame(bundle.getInt("end_frame"));
        }
        return videoTimeInterval;
    }

    /**
     * Convert videoTimeInterval to bundle
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle videoTimeIntervalBundle = new Bundle();
        videoTimeIntervalBundle.putInt("begin_time_stamp", beginTimeStamp);
        videoTimeIntervalBundle.putInt("end_time_stamp", endTimeStamp);
        videoTimeIntervalBundle.putInt("begin_frame", beginFrame);
        videoTimeIntervalBundle.putInt("end_frame", endFrame);
        return videoTimeIntervalBundle;
    }

    public int getBeginFrame() {
        return beginFrame;
    }

    public int getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public int getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setBeginFrame(int beginFrame) {
        this.beginFrame = beginFrame;
    }

    public void setBeginTimeStamp(int beginTimeStamp) {
        this.beginTimeStamp = beginTimeStamp;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public void setEndTimeStamp(int endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }
}
