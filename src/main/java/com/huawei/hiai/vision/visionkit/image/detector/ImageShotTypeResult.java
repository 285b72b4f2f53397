/*
 * Holds one shot-type result, an int type and a float probability, and converts it to and from an
 * Android Bundle under the keys "image_shot_type" and "image_shot_probability", so fromBundle
 * applied to toBundle's output restores both values.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.os.Bundle;

public class ImageShotTypeResult {
    /**
     * Default type is 32; fromBundle keeps it only for a null bundle, because a non-null bundle
     * missing the key makes Bundle.getInt return 0 and that 0 is stored.
     */
    private int shotType = 32;
    private float probability = 0.0f;

    public static ImageShotTypeResult fromBundle(Bundle constructBundle) {
        ImageShotTypeResult shotTypeResult = new ImageShotTypeResult();
        if (constructBundle != null) {
            shotTypeResult.setShotType(constructBundle.getInt("image_shot_type"));
            shotTypeResult.setProbability(constructBundle.getFloat("image_shot_probability"));
        }
        return shotTypeResult;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("image_shot_type", this.shotType);
        bundle.putFloat("image_shot_probability", this.probability);
        return bundle;
    }

    public ImageShotTypeResult(int shotTypeValue, float probabilityValue) {
        this.shotType = shotTypeValue;
        this.probability = probabilityValue;
    }

    public ImageShotTypeResult() {
    }

    public float getProbability() {
        return this.probability;
    }

    public int getShotType() {
        return this.shotType;
    }

    public void setProbability(float probabilityValue) {
        this.probability = probabilityValue;
    }

    public void setShotType(int shotTypeValue) {
        this.shotType = shotTypeValue;
    }
}
