/*
 * Collects the camera movements found in a video together with an interval value, and converts the
 * whole set to and from a Bundle. fromBundle reads interval, then turns each nested bundle under
 * camera_move_type_list into a CameraMovement through its fromBundle. toBundle reverses this by
 * nesting each movement's bundle. Lists passed to the ArrayList setter are appended to the current
 * list, while the two-argument constructor keeps the caller's list as it is.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.Iterator;

public class CameraMovementResult {
    private static final String TAG = "CameraMovementResult";
    /**
     * Starts as an empty list, so the append setter works on a default-constructed object.
     */
    private ArrayList<CameraMovement> cameraMovements = new ArrayList<>();
    private int interval = 0;

    public CameraMovementResult() {
    }

    public static CameraMovementResult fromBundle(Bundle bundle) {
        CameraMovementResult cameraMovementResult = new CameraMovementResult();
        if (bundle != null) {
            cameraMovementResult.setInterval(bundle.getInt("interval"));
            ArrayList<Parcelable> list = null;
            try {
                // An unparceling failure is logged and handled like a missing key, so the interval
                // already read is still kept.
                list = bundle.getParcelableArrayList("camera_move_type_list");
            } catch (ArrayIndexOutOfBoundsException e) {
                HiAILog.e(TAG, "list is null");
            }
            if (list != null) {
                ArrayList<CameraMovement> cameraMovementList = new ArrayList<>(list.size());
                Iterator<Parcelable> it = list.iterator();
                while (it.hasNext()) {
                    // Each element is cast to Bundle, so a non-Bundle element throws
                    // ClassCastException.
                    cameraMovementList.add(CameraMovement.fromBundle((Bundle) it.next()));
                }
                cameraMovementResult.setVideoCameraMovements(cameraMovementList);
            }
        }
        return cameraMovementResult;
    }

    /**
     * Appends to the held list and ignores null. For example, adding 2 movements and then 3 leaves
     * 5.
     */
    public void setVideoCameraMovements(ArrayList<CameraMovement> videoCameraMovements) {
        if (videoCameraMovements != null) {
            this.cameraMovements.addAll(videoCameraMovements);
        }
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putInt("interval", this.interval);
        if (this.cameraMovements != null) {
            ArrayList<Bundle> list = new ArrayList<>(this.cameraMovements.size());
            Iterator<CameraMovement> it = this.cameraMovements.iterator();
            while (it.hasNext()) {
                list.add(it.next().toBundle());
            }
            result.putParcelableArrayList("camera_move_type_list", list);
        }
        return result;
    }

    public int getInterval() {
        return this.interval;
    }

    public ArrayList<CameraMovement> getVideoCameraMovements() {
        return this.cameraMovements;
    }

    public void setInterval(int interval2) {
        this.interval = interval2;
    }

    /**
     * Leaves this object unchanged. It returns a new instance with the argument's interval and the
     * very same list reference. A null argument throws NullPointerException.
     */
    public CameraMovementResult setVideoCameraMovements(CameraMovementResult cameraMovements1) {
        return new CameraMovementResult(cameraMovements1.getInterval(), cameraMovements1.getVideoCameraMovements());
    }

    /**
     * Keeps the given list itself, not a copy. If that list is null, toBundle skips
     * camera_move_type_list, getVideoCameraMovements returns null, and a later append through the
     * ArrayList setter throws NullPointerException.
     */
    public CameraMovementResult(int interval2, ArrayList<CameraMovement> cameraMovements1) {
        this.interval = interval2;
        this.cameraMovements = cameraMovements1;
    }
}
