/*
 * Holds portrait-tracking output as two lists of Rects, one under a face key and one under a human
 * key. fromBundle() reads each list from a Parcelable array list, keeps only the elements that are
 * Rects, and stores them through the setters. toBundle() writes both lists back under the same
 * keys, which also match the Gson field names.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;

/**
 * 人像跟踪返回结果
 *
 */
public class PortraitTrackingResult {
    private static final String TAG = "PortraitTrackingResult";

    @SerializedName("portrait_tracking_face_coordinate")
    private ArrayList<Rect> faceCoordinate;

    @SerializedName("portrait_tracking_human_coordinate")
    private ArrayList<Rect> humanCoordinate;

    /**
     * 从bundle构造人像跟踪返回结果
     * @param bundle bundle
     * @return PortraitTrackingResult
     */
    public static PortraitTrackingResult fromBundle(Bundle bundle) {
        // A null bundle gives a result whose two lists are both null. The normal path below always
        // sets non-null lists.
        if (bundle == null) {
            HiAILog.e(TAG, "Get bundle from Bundle failed");
            return new PortraitTrackingResult();
        }
        ArrayList<Parcelable> rawFaceCoordinate =
                bundle.getParcelableArrayList("portrait_tracking_face_coordinate");
        ArrayList<Rect> portraitTrackingFaceCoordinate = new ArrayList<>();
        // getParcelableArrayList returns null for a missing key. In that case the empty list built
        // just above is kept, so the field becomes empty rather than null.
        if (rawFaceCoordinate != null) {
            for (Parcelable rawData : rawFaceCoordinate) {
                // The instanceof check drops nulls and any non-Rect entries instead of failing on
                // a cast, so the output can be shorter than the input. For example, [Rect, null,
                // Rect] gives two Rects.
                if (rawData instanceof Rect) {
                    portraitTrackingFaceCoordinate.add((Rect) rawData);
                }
            }
        }
        ArrayList<Parcelable> rawHumanCoordinate =
                bundle.getParcelableArrayList("portrait_tracking_human_coordinate");
        ArrayList<Rect> portraitTrackingHumanCoordinate = new ArrayList<>();
        if (rawHumanCoordinate != null) {
            for (Parcelable rawData : rawHumanCoordinate) {
                if (rawData instanceof Rect) {
                    portraitTrackingHumanCoordinate.add((Rect) rawData);
                }
            }
        }
        PortraitTrackingResult portraitTrackingResult = new PortraitTrackingResult();
        portraitTrackingResult.setFaceCoordinate(portraitTrackingFaceCoordinate);
        portraitTrackingResult.setHumanCoordinate(portraitTrackingHumanCoordinate);
        return portraitTrackingResult;
    }

    /**
     * 转成bundle
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The lists go in by reference. A result made on the null-bundle path writes null under
        // both keys.
        bundle.putParcelableArrayList("portrait_tracking_face_coordinate", faceCoordinate);
        bundle.putParcelableArrayList("portrait_tracking_human_coordinate", humanCoordinate);
        return bundle;
    }

    public ArrayList<Rect> getFaceCoordinate() {
        return faceCoordinate;
    }

    public ArrayList<Rect> getHumanCoordinate() {
        return humanCoordinate;
    }

    public void setFaceCoordinate(ArrayList<Rect> faceCoordinate) {
        this.faceCoordinate = faceCoordinate;
    }

    public void setHumanCoordinate(ArrayList<Rect> humanCoordinate) {
        this.humanCoordinate = humanCoordinate;
    }
}
