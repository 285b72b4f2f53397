// Stand-in for the HiAI vision SDK's image frame of the older engine service (vendor code). Frames
// are sent at their own size, so no resized target is made.
package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getTargetBitmap() {
        return mBitmap;
    }

    public boolean isNeedResize() {
        return false;
    }

    public float getScale() {
        return 1.0f;
    }
}
