/*
 * Describes one label found in a video: its id, its type, its probability and the time intervals
 * where it applies. It converts to and from a Bundle. VideoLabel.fromBundle calls fromBundle here
 * for each nested entry, and this class calls VideoTimeInterval.fromBundle for each interval, so
 * the conversion runs three levels deep. toBundle writes the same keys and nests each interval's
 * bundle.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoLabelContents {
    private static final int LABEL_UNKNOWN = -1;
    private static final String TAG = "VideoLabelContents";
    private static final int VIDEO_LABEL_TYPE_DYNAMIC = 0;
    private static final int VIDEO_LABEL_TYPE_HIGHTLIGHT = 2;
    private static final int VIDEO_LABEL_TYPE_STILL = 1;
    @SerializedName("labelId")
    private int labelId = -1;
    @SerializedName("labelType")
    private int labelType = -1;
    @SerializedName("probability")
    private float probability = 0.0f;
    @SerializedName("videoTimeIntervals")
    private List<VideoTimeInterval> videoTimeIntervals = new ArrayList();

    /**
     * A null bundle returns the defaults. The interval list uses the key video_time_interval, the
     * same key CameraMovement uses.
     */
    public static VideoLabelContents fromBundle(Bundle bundle) {
        VideoLabelContents videoLabelContents = new VideoLabelContents();
        if (bundle == null) {
            return videoLabelContents;
        }
        videoLabelContents.setLabelId(bundle.getInt("label_id"));
        videoLabelContents.setLabelType(bundle.getInt("label_type"));
        videoLabelContents.setProbability(bundle.getFloat("probability"));
        ArrayList<Parcelable> videoTimeIntervalsParcelable = null;
        try {
            // An unparceling failure is logged, and the object keeps its id, type, probability and
            // empty interval list.
            videoTimeIntervalsParcelable = bundle.getParcelableArrayList("video_time_interval");
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e(TAG, "visionkit VideoLabelContents list is null");
        }
        if (videoTimeIntervalsParcelable == null) {
            return videoLabelContents;
        }
        ArrayList<VideoTimeInterval> videoTimeIntervals2 = new ArrayList<>(videoTimeIntervalsParcelable.size());
        Iterator<Parcelable> it = videoTimeIntervalsParcelable.iterator();
        while (it.hasNext()) {
            Parcelable bundleI = it.next();
            // A non-Bundle element becomes an empty Bundle, so the interval count matches the
            // input count.
            videoTimeIntervals2.add(VideoTimeInterval.fromBundle(bundleI instanceof Bundle ? (Bundle) bundleI : new Bundle()));
        }
        videoLabelContents.setVideoTimeIntervals(videoTimeIntervals2);
        return videoLabelContents;
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putInt("label_id", this.labelId);
        result.putInt("label_type", this.labelType);
        result.putFloat("probability", this.probability);
        if (this.videoTimeIntervals != null) {
            ArrayList<Bundle> list = new ArrayList<>(this.videoTimeIntervals.size());
            for (VideoTimeInterval videoTimeInterval : this.videoTimeIntervals) {
                list.add(videoTimeInterval.toBundle());
            }
            result.putParcelableArrayList("video_time_interval", list);
        }
        return result;
    }

    public int getLabelId() {
        return this.labelId;
    }

    public int getLabelType() {
        return this.labelType;
    }

    public float getProbability() {
        return this.probability;
    }

    public List<VideoTimeInterval> getVideoTimeIntervals() {
        return this.videoTimeIntervals;
    }

    public void setLabelId(int labelId2) {
        this.labelId = labelId2;
    }

    public void setLabelType(int labelType2) {
        this.labelType = labelType2;
    }

    public void setProbability(float probability2) {
        this.probability = probability2;
    }

    /**
     * Replaces the list reference and ignores null, so the field is never null. CameraMovement's
     * setter appends instead.
     */
    public void setVideoTimeIntervals(List<VideoTimeInterval> videoTimeIntervals2) {
        if (videoTimeIntervals2 != null) {
            this.videoTimeIntervals = videoTimeIntervals2;
        }
    }
}
