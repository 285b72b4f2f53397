/*
 * Describes one camera movement detected in a video: a movement type id, its probability and the
 * time intervals where it occurs. It converts to and from a Bundle. fromBundle fills a new object
 * and turns each nested bundle into an interval through VideoTimeInterval.fromBundle. toBundle
 * writes the same keys and nests each interval's bundle. CameraMovementResult builds its list of
 * these objects through this fromBundle.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraMovement {
    private static final int CAMERA_MOVEMENT = 0;
    private static final String TAG = "CameraMovement";
    private int cameraMovementId;
    private float cameraMovementProbability;
    /**
     * Starts empty and is never reassigned, because the setter appends to it.
     * getVideoTimeIntervals therefore never returns null, and repeated setter calls accumulate.
     */
    private List<VideoTimeInterval> videoTimeIntervals = new ArrayList();

    /**
     * A null bundle returns id 0, probability 0 and no intervals. Missing keys read as 0 from
     * getInt and getFloat.
     */
    public static CameraMovement fromBundle(Bundle bundle) {
        CameraMovement cameraMovement = new CameraMovement();
        if (bundle == null) {
            return cameraMovement;
        }
        cameraMovement.setCameraMovementId(bundle.getInt("camera_move_type"));
        cameraMovement.setCameraMovementProbability(bundle.getFloat("camera_move_probability"));
        ArrayList<Parcelable> list = null;
        // If unparceling the list throws ArrayIndexOutOfBoundsException, the error is logged and
        // handled like a missing list. The object then keeps its id and probability but gets no
        // intervals.
        try {
            list = bundle.getParcelableArrayList("video_time_interval");
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e(TAG, "arraylist is null");
        }
        if (list == null) {
            return cameraMovement;
        }
        ArrayList<VideoTimeInterval> videoTimeIntervalsList = new ArrayList<>(list.size());
        Iterator<Parcelable> it = list.iterator();
        while (it.hasNext()) {
            // Each element is cast straight to Bundle, so any other Parcelable throws
            // ClassCastException. VideoLabel handles this case differently, by substituting an
            // empty Bundle.
            videoTimeIntervalsList.add(VideoTimeInterval.fromBundle((Bundle) it.next()));
        }
        cameraMovement.setVideoTimeIntervals(videoTimeIntervalsList);
        return cameraMovement;
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putInt("camera_move_type", this.cameraMovementId);
        result.putFloat("camera_move_probability", this.cameraMovementProbability);
        if (this.videoTimeIntervals != null) {
            ArrayList<Bundle> list = new ArrayList<>(this.videoTimeIntervals.size());
            for (VideoTimeInterval interval : this.videoTimeIntervals) {
                list.add(interval.toBundle());
            }
            result.putParcelableArrayList("video_time_interval", list);
        }
        return result;
    }

    public int getCameraMovementId() {
        return this.cameraMovementId;
    }

    public float getCameraMovementProbability() {
        return this.cameraMovementProbability;
    }

    public List<VideoTimeInterval> getVideoTimeIntervals() {
        return this.videoTimeIntervals;
    }

    public void setCameraMovementId(int cameraMovementId2) {
        this.cameraMovementId = cameraMovementId2;
    }

    public void setCameraMovementProbability(float cameraMovementProbability2) {
        this.cameraMovementProbability = cameraMovementProbability2;
    }

    /**
     * Appends rather than replaces, and ignores null. For example, two calls with two-element
     * lists leave four intervals.
     */
    public void setVideoTimeIntervals(List<VideoTimeInterval> videoTimeIntervals2) {
        if (videoTimeIntervals2 != null) {
            this.videoTimeIntervals.addAll(videoTimeIntervals2);
        }
    }
}
