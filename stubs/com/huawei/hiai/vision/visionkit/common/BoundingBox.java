// Stand-in for the HiAI vision SDK's box of a detected object (vendor code).
package com.huawei.hiai.vision.visionkit.common;

public class BoundingBox {
    private final int mLeft;
    private final int mTop;
    private final int mWidth;
    private final int mHeight;

    public BoundingBox(int left, int top, int width, int height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
