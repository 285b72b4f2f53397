/*
 * Pairs an object's bounding Rect with a tracking id; the one-argument constructor sets the id to
 * 0.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Rect;

public class VisionObject {
    private Rect mObjectRect = null;
    private int mTrackingId;

    public VisionObject(Rect objectRect, int trackingId) {
        initRect(objectRect);
        this.mTrackingId = trackingId;
    }

    /**
     * Both branches store the argument unchanged, so a null Rect leaves the field null and
     * getObjectRect returns null.
     */
    private void initRect(Rect objectRect) {
        if (objectRect != null) {
            this.mObjectRect = objectRect;
        } else {
            this.mObjectRect = null;
        }
    }

    public VisionObject(Rect objectRect) {
        initRect(objectRect);
        this.mTrackingId = 0;
    }

    public Rect getObjectRect() {
        return this.mObjectRect;
    }

    public int getTrackingId() {
        return this.mTrackingId;
    }
}
