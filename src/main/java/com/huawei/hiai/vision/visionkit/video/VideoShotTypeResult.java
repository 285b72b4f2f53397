/*
 * Groups an interval with a list of VideoShotType entries and converts the group to and from a
 * Bundle. Each entry is written through VideoShotType.toBundle under "video_shot_type_list" and
 * read back through VideoShotType.fromBundle. A VideoShotTypeConfiguration can carry this object
 * as its video intermediate result.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;

public class VideoShotTypeResult
{
    private static final String TAG = "VideoShotTypeResult";
    private int interval = 0;
    private ArrayList<VideoShotType> videoShotTypes;

    public VideoShotTypeResult() {
        this.videoShotTypes = new ArrayList<VideoShotType>();
    }

    /**
     * Convert bundle to videoShotTypeResult
     * @param bundle the bundle
     * @return VideoShotTypeResult
     */
    public static VideoShotTypeResult fromBundle(Bundle bundle) {
        // A null bundle gives interval 0 and an empty list.
        VideoShotTypeResult videoShotTypeResult = new VideoShotTypeResult();
        if (bundle == null) {
            return videoShotTypeResult;
        }
        videoShotTypeResult.setInterval(bundle.getInt("interval"));
        ArrayList<Parcelable> parcelableArrayList = null;
        // A read failure is logged and treated like a missing list, keeping the interval already
        // read.
        try {
            parcelableArrayList = bundle.getParcelableArrayList("video_shot_type_list");
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e("VideoShotTypeResult", "list is null");
        }
        if (parcelableArrayList == null) {
            return videoShotTypeResult;
        }
        ArrayList<VideoShotType> videoShotList = new ArrayList<>(parcelableArrayList.size());
        for (Parcelable parcelable : parcelableArrayList) {
            // Non-Bundle elements become empty Bundles, so the list keeps one VideoShotType per
            // element. Such an entry gets shot type 0 and probability 0 from
            // VideoShotType.fromBundle.
            Bundle tempBundle = (parcelable instanceof Bundle) ? ((Bundle)parcelable) : new Bundle();
            VideoShotType videoShotType = VideoShotType.fromBundle(tempBundle);
            videoShotList.add(videoShotType);
        }
        videoShotTypeResult.setVideoShotTypes(videoShotList);
        return videoShotTypeResult;
    }

    /**
     * Convert videoShotTypeResult to bundle
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle videShotTypeResBundle = new Bundle();
        videShotTypeResBundle.putInt("interval", interval);
        // Entries are written in list order, so fromBundle rebuilds them in the same order.
        if (videoShotTypes != null) {
            ArrayList<Bundle> arrayList = new ArrayList<>(videoShotTypes.size());
            for (VideoShotType videoShotType : videoShotTypes) {
                arrayList.add(videoShotType.toBundle());
            }
            videShotTypeResBundle.putParcelableArrayList("video_shot_type_list", arrayList);
        }
        return videShotTypeResBundle;
    }

    /**
     * The given list is stored by reference and may be null, unlike setVideoShotTypes, which
     * ignores null.
     */
    public VideoShotTypeResult(int interval, ArrayList<VideoShotType> videoShotTypes) {
        this.videoShotTypes = new ArrayList();
        this.interval = interval;
        this.videoShotTypes = videoShotTypes;
    }

    public int getInterval()
    {
        return this.interval;
    }

    public ArrayList<VideoShotType> getVideoShotTypes()
    {
        return this.videoShotTypes;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
    }

    /**
     * Builds and returns a new object from the argument's interval and list, sharing that list.
     * The object it is called on is left unchanged. A null argument throws NullPointerException.
     */
    public VideoShotTypeResult setVideoShotTypeResult(VideoShotTypeResult videoShotTypeResult)
    {
        return new VideoShotTypeResult(videoShotTypeResult.getInterval(), videoShotTypeResult.getVideoShotTypes());
    }

    /**
     * Null is ignored; a non-null list replaces the current one by reference.
     */
    public void setVideoShotTypes(ArrayList<VideoShotType> videoShotTypes)
    {
        if (videoShotTypes != null) {
            this.videoShotTypes = videoShotTypes;
        }
    }
}
