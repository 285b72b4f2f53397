// Stand-in for the HiAI vision SDK's metadata of an image given as bytes (vendor code).
package com.huawei.hiai.vision.common;

public class VisionImageMetadata {
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;

    public VisionImageMetadata(int width, int height, int format) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Image format; 17 is NV21. */
    public int getFormat() {
        return mFormat;
    }
}
