package detection;

import android.graphics.Rect;

/**
 * One object the camera's detector found in a frame: its class id (1 person, 2 cat, 3 dog, 22 cat
 * head, 23 dog head, 9999 face), its box in frame coordinates and a confidence 0-100 (for a face,
 * how much it smiles).
 */
public class DetectedObject {
    private final int classId;
    private final Rect rect;
    private final int confidence;

    public DetectedObject(int classId, Rect rect, int confidence) {
        this.classId = classId;
        this.rect = rect;
        this.confidence = confidence;
    }

    public int getClassId() {
        return classId;
    }

    public Rect getRect() {
        return rect;
    }

    public int getConfidence() {
        return confidence;
    }
}
