/*
 * Describes one detected shot type: an integer type code, its probability and the time intervals
 * where it applies. It converts to and from a Bundle using the same keys in both directions.
 * fromBundle builds each interval with VideoTimeInterval.fromBundle, and toBundle writes each back
 * with VideoTimeInterval.toBundle under "video_time_interval". VideoShotTypeResult holds a list of
 * these objects.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

public class VideoShotType
{
    private static final String TAG = "VideoShotType";
    /**
     * Stays 32 only for objects created without a bundle. fromBundle with a bundle that lacks
     * "video_shot_type" sets it to 0, the Bundle default for a missing int.
     */
    private int shotType = 32;
    private float shotTypeProbability = 0.0F;
    /**
     * Never null: it starts empty and setVideoTimeIntervals ignores null.
     */
    private List<VideoTimeInterval> videoTimeIntervals = new ArrayList<>();

    /**
     * Convert bundle to videoShotType
     * @param bundle the bundle
     * @return VideoShotType
     */
    public static VideoShotType fromBundle(Bundle bundle) {
        VideoShotType videoShotType = new VideoShotType();
        if (bundle == null) {
            return videoShotType;
        }
        videoShotType.setVideoShotType(bundle.getInt("video_shot_type"));
        videoShotType.setShotTypeProbability(bundle.getFloat("video_shot_probability"));
        // A read failure is logged and treated like a missing list. The type and probability read
        // above are kept.
        ArrayList<Parcelable> parcelableArrayList = null;
        try {
            parcelableArrayList = bundle.getParcelableArrayList("video_time_interval");
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e(TAG, "VideoShotType list is null");
        }
        if (parcelableArrayList == null) {
            return videoShotType;
        }
        ArrayList<VideoTimeInterval> videoTimeIntervals = new ArrayList<>(parcelableArrayList.size());
        for (Parcelable parcelable : parcelableArrayList) {
            // Non-Bundle elements become empty Bundles, so each element still yields one interval.
            // VideoTimeInterval.fromBundle fills such an interval with zeros.
            Bundle tempBundle = (parcelable instanceof Bundle) ? ((Bundle)parcelable) : new Bundle();
            VideoTimeInterval videoTimeInterval = VideoTimeInterval.fromBundle(tempBundle);
            videoTimeIntervals.add(videoTimeInterval);
        }
        videoShotType.setVideoTimeIntervals(videoTimeIntervals);
        return videoShotType;
    }

    /**
     * Null is ignored; otherwise the given list is kept by reference.
     */
    public void setVideoTimeIntervals(List<VideoTimeInterval> videoTimeIntervals)
    {
        HiAILog.e(TAG, "VideoShotType setVideoTimeIntervals");
        if (videoTimeIntervals != null) {
            this.videoTimeIntervals = videoTimeIntervals;
        }
    }

    /**
     * Convert videoShotType to bundle
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("video_shot_type", shotType);
        bundle.putFloat("video_shot_probability", shotTypeProbability);
        // The interval list is written even when empty, so a round trip returns an empty list
        // rather than none.
        if (videoTimeIntervals != null) {
            HiAILog.e(TAG,"VideoShotType videoTimeIntervals != null");
            ArrayList<Bundle> arrayList = new ArrayList<>(videoTimeIntervals.size());
            for (VideoTimeInterval videoTimeInterval : videoTimeIntervals) {
                arrayList.add(videoTimeInterval.toBundle());
            }
            bundle.putParcelableArrayList("video_time_interval", arrayList);
        }
        return bundle;
    }

    public float getShotTypeProbability() {
        return shotTypeProbability;
    }

    public int getVideoShotType() {
        return shotType;
    }

    public List<VideoTimeInterval> getVideoTimeIntervals() {
        return videoTimeIntervals;
    }

    public void setShotTypeProbability(float shotTypeProbability) {
        this.shotTypeProbability = shotTypeProbability;
    }

    public void setVideoShotType(int shotType) {
        this.shotType = shotType;
    }
}
