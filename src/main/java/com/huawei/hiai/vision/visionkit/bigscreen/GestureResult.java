/*
 * Holds one gesture-recognition result: four integer fields and two Rect regions, each tied to a
 * Bundle key equal to its Gson @SerializedName. fromBundle() reads those six keys into a new
 * object through the setters, and toBundle() writes the same six keys back, so the two round-trip.
 * The annotations let Gson map JSON fields of those names onto the same class.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.graphics.Rect;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 手势识别返回结果
 *
 */
public class GestureResult {
    private static final String TAG = "GestureResult";

    @SerializedName("gesture_status")
    private int gestureStatus;

    @SerializedName("gesture_event")
    private int gestureEvent;

    @SerializedName("gesture_event_offset")
    private int gestureEventOffset;

    @SerializedName("portrait_status")
    private int portraitStatus;

    @SerializedName("gesture_rect")
    private Rect gestureRect;

    @SerializedName("gesture_face_rect")
    private Rect gestureFaceRect;

    /**
     * 从bundle构造手势识别返回结果
     * @param bundle bundle
     * @return GestureResult
     */
    public static GestureResult fromBundle(Bundle bundle) {
        // A null bundle yields an empty result rather than null: all ints are 0 and both Rects are
        // null, so callers need no null check.
        if (bundle == null) {
            HiAILog.e(TAG, "Get bundle from Bundle failed");
            return new GestureResult();
        }
        GestureResult gestureResult = new GestureResult();
        // Bundle.getInt returns 0 for a missing key, so an absent field cannot be told apart from
        // a real value of 0.
        gestureResult.setGestureStatus(bundle.getInt("gesture_status"));
        gestureResult.setGestureEvent(bundle.getInt("gesture_event"));
        gestureResult.setGestureEventOffset(bundle.getInt("gesture_event_offset"));
        gestureResult.setPortraitStatus(bundle.getInt("portrait_status"));
        // getParcelable returns null when the key is missing. The cast throws ClassCastException
        // if the stored value is a Parcelable of another type.
        gestureResult.setGestureRect((Rect) bundle.getParcelable("gesture_rect"));
        gestureResult.setGestureFaceRect((Rect) bundle.getParcelable("gesture_face_rect"));
        return gestureResult;
    }

    /**
     * 转成bundle
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("gesture_status", gestureStatus);
        bundle.putInt("gesture_event", gestureEvent);
        bundle.putInt("gesture_event_offset", gestureEventOffset);
        bundle.putInt("portrait_status", portraitStatus);
        // The Rects are stored by reference, and a null Rect is stored as a null entry under its
        // key.
        bundle.putParcelable("gesture_rect", gestureRect);
        bundle.putParcelable("gesture_face_rect", gestureFaceRect);
        return bundle;
    }

    public int getGestureEvent() {
        return gestureEvent;
    }

    public int getGestureEventOffset() {
        return gestureEventOffset;
    }

    public Rect getGestureFaceRect() {
        return gestureFaceRect;
    }

    public Rect getGestureRect() {
        return gestureRect;
    }

    public int getGestureStatus() {
        return gestureStatus;
    }

    public int getPortraitStatus() {
        return portraitStatus;
    }

    public void setGestureEvent(int gestureEvent) {
        this.gestureEvent = gestureEvent;
    }

    public void setGestureEventOffset(int gestureEventOffset) {
        this.gestureEventOffset = gestureEventOffset;
    }

    public void setGestureFaceRect(Rect gestureFaceRect) {
        this.gestureFaceRect = gestureFaceRect;
    }

    public void setGestureRect(Rect gestureRect) {
        this.gestureRect = gestureRect;
    }

    public void setGestureStatus(int gestureStatus) {
        this.gestureStatus = gestureStatus;
    }

    public void setPortraitStatus(int portraitStatus) {
        this.portraitStatus = portraitStatus;
    }
}
