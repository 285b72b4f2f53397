/*
 * Represents a video classification label: a category and a sub-category, each with its
 * probability, plus a list of VideoLabelContents entries. It converts to and from a Bundle.
 * fromBundle reads the scalar fields first, then converts each nested Bundle through
 * VideoLabelContents.fromBundle, which in turn converts its time intervals, so one call walks the
 * whole tree. toBundle writes the same keys back in the same nested shape, and the Gson names give
 * the JSON form.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoLabel {
    private static final int CATEGORY_UNKNOWN = -1;
    private static final String TAG = "VideoLabel";
    @SerializedName("category")
    private int category = CATEGORY_UNKNOWN;
    @SerializedName("probability")
    private float probability = 0.0f;
    @SerializedName("subCategory")
    private int subCategory = CATEGORY_UNKNOWN;
    @SerializedName("subProbability")
    private float subProbability = 0.0f;
    @SerializedName("videoLabelContents")
    private List<VideoLabelContents> videoLabelContents = new ArrayList();

    public static VideoLabel fromBundle(Bundle bundle) {
        VideoLabel videoLabel = new VideoLabel();
        if (bundle == null) {
            return videoLabel;
        }
        // The Bundle keys differ from the Gson names: probability is stored under
        // category_probability and subProbability under sub_category_probability. Missing int keys
        // read as 0, not -1, so a bundle without category yields category 0.
        videoLabel.setCategory(bundle.getInt("category"));
        videoLabel.setProbability(bundle.getFloat("category_probability"));
        videoLabel.setSubCategory(bundle.getInt("sub_category"));
        videoLabel.setSubProbability(bundle.getFloat("sub_category_probability"));
        ArrayList<Parcelable> list = null;
        try {
            // An unparceling failure is logged and handled like a missing list, which keeps the
            // scalar fields already read.
            list = bundle.getParcelableArrayList("video_label_contents");
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e(TAG, "list is null");
        }
        if (list == null) {
            return videoLabel;
        }
        ArrayList<VideoLabelContents> videoLabelContentsList = new ArrayList<>(list.size());
        Iterator<Parcelable> it = list.iterator();
        while (it.hasNext()) {
            Parcelable bundleI = it.next();
            // A non-Bundle element becomes an empty Bundle, so the result keeps one entry per
            // input element. Each such entry ends with label id 0 and type 0, because getInt
            // returns 0 for missing keys.
            videoLabelContentsList.add(VideoLabelContents.fromBundle(bundleI instanceof Bundle ? (Bundle) bundleI : new Bundle()));
        }
        videoLabel.setVideoLabelContents(videoLabelContentsList);
        return videoLabel;
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putInt("category", this.category);
        result.putFloat("category_probability", this.probability);
        result.putInt("sub_category", this.subCategory);
        result.putFloat("sub_category_probability", this.subProbability);
        if (this.videoLabelContents != null) {
            ArrayList<Bundle> list = new ArrayList<>(this.videoLabelContents.size());
            for (VideoLabelContents videoLabelContent : this.videoLabelContents) {
                list.add(videoLabelContent.toBundle());
            }
            result.putParcelableArrayList("video_label_contents", list);
        }
        return result;
    }

    public int getCategory() {
        return this.category;
    }

    public float getProbability() {
        return this.probability;
    }

    public int getSubCategory() {
        return this.subCategory;
    }

    public float getSubProbability() {
        return this.subProbability;
    }

    public List<VideoLabelContents> getVideoLabelContents() {
        return this.videoLabelContents;
    }

    public void setCategory(int category2) {
        this.category = category2;
    }

    public void setProbability(float probability2) {
        this.probability = probability2;
    }

    public void setSubCategory(int subCategory2) {
        this.subCategory = subCategory2;
    }

    public void setSubProbability(float subProbability2) {
        this.subProbability = subProbability2;
    }

    /**
     * Replaces the list reference without copying it and ignores null, so the field is never null.
     */
    public void setVideoLabelContents(List<VideoLabelContents> videoLabelContents2) {
        if (videoLabelContents2 != null) {
            this.videoLabelContents = videoLabelContents2;
        }
    }
}
