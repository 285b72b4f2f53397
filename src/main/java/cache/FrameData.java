package cache;

import detection.DetectedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera detection frame: its size, the display rotation it was taken at, the camera it came
 * from, and the objects found in it (empty until the producer adds them).
 */
public class FrameData {
    private final List<DetectedObject> objects = new ArrayList<>();
    private final int width;
    private final int height;
    private final int rotation;
    private final boolean frontFacing;

    public FrameData(int width, int height, int rotation, boolean frontFacing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.frontFacing = frontFacing;
    }

    public List<DetectedObject> getObjects() {
        return objects;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }
}
