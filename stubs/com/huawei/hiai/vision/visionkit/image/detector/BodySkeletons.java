// Stand-in for the HiAI vision SDK's pose-estimation skeleton (vendor code), read with Gson from the engine's JSON.
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Point;
import java.util.List;

public class BodySkeletons {
    private List<Point> position;

    public List<Point> getPosition() {
        return position;
    }

    public void setPosition(List<Point> position) {
        this.position = position;
    }
}
