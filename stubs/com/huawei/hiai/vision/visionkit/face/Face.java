// Stand-in for the HiAI vision SDK's detected face (vendor code).
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.BoundingBox;

public class Face {
    private final BoundingBox mFaceRect;

    public Face(BoundingBox faceRect) {
        mFaceRect = faceRect;
    }

    public BoundingBox getFaceRect() {
        return mFaceRect;
    }
}
