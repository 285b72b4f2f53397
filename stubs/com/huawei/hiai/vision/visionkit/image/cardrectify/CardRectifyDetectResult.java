// Stand-in for the HiAI vision SDK's card-rectify result (vendor code), read with Gson from the engine's JSON.
package com.huawei.hiai.vision.visionkit.image.cardrectify;

import android.graphics.Bitmap;

public class CardRectifyDetectResult {
    private Bitmap image;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void copyData(CardRectifyDetectResult other) {
        image = other.image;
    }
}
