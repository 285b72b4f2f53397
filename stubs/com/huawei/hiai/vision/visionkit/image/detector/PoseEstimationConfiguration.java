// Stand-in for the HiAI vision SDK's pose-estimation configuration of the older service (vendor
// code), sent as JSON.
package com.huawei.hiai.vision.visionkit.image.detector;

public class PoseEstimationConfiguration {
    private int width;
    private int height;

    public PoseEstimationConfiguration(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
