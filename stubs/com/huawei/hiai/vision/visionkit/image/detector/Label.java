// Stand-in for the HiAI vision SDK's image-channel label (vendor code), read with Gson from the engine's JSON.
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Rect;
import java.util.List;

/**
 * Plain holder with a getter and setter per field; unset lists stay null and numbers zero.
 */
public class Label {
    private int category;
    private float categoryProbability;
    private List<Rect> objectRects;
    private List<Object> labelContent;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public float getCategoryProbability() {
        return categoryProbability;
    }

    public void setCategoryProbability(float categoryProbability) {
        this.categoryProbability = categoryProbability;
    }

    public List<Rect> getObjectRects() {
        return objectRects;
    }

    public void setObjectRects(List<Rect> objectRects) {
        this.objectRects = objectRects;
    }

    public List<Object> getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(List<Object> labelContent) {
        this.labelContent = labelContent;
    }
}
