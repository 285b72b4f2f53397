/*
 * Holds settings for multi-task video analysis: an accuracy mode, the human track types and the
 * task names. Each setter checks its input against a fixed allowed set and leaves the stored value
 * unchanged when the input is invalid. The setters report a rejection in different ways: one
 * returns a boolean, one returns an int code, and one returns nothing.
 */
package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

import java.util.Arrays;
import java.util.List;

public class VideoMultiConfiguration extends BasicConfiguration {
    public static final int ACCURATE_MODE = 0;
    public static final int FAST_MODE = 1;
    /**
     * Task names are matched exactly by List.contains, so "faces" passes but "Faces" does not.
     */
    private static final List<String> SUPPORT_TASKS = Arrays.asList("faces", "facefeatures", "faceCluster", "aestheticsScoreList");
    private static final List<Integer> SUPPORT_TYPES = Arrays.asList(0, 1);
    private int mMode = 0;
    private List<Integer> mTargetHumanTrackTypes;
    private List<String> mTaskList;

    /**
     * Rejects null, empty, or any unsupported type. For example, [0, 1] is stored and returns
     * true, while [0, 2] returns false and keeps the previous list. An accepted list is stored by
     * reference.
     */
    public boolean setHumanTrackTypes(List<Integer> trackTypes) {
        if (trackTypes == null || trackTypes.size() == 0) {
            return false;
        }
        for (Integer type : trackTypes) {
            if (!SUPPORT_TYPES.contains(type)) {
                return false;
            }
        }
        this.mTargetHumanTrackTypes = trackTypes;
        return true;
    }

    /**
     * Values other than 0 and 1 are ignored without notice, and the mode keeps its default of 0.
     */
    public void setMode(int mode) {
        if (isValidMode(mode)) {
            this.mMode = mode;
        }
    }

    /**
     * Returns 0 when the list is stored and -1 for null, empty, or any unknown task. A single bad
     * name rejects the whole list.
     */
    public int setTaskList(List<String> taskList) {
        if (taskList == null || taskList.size() == 0) {
            return -1;
        }
        for (String task : taskList) {
            if (!SUPPORT_TASKS.contains(task)) {
                return -1;
            }
        }
        this.mTaskList = taskList;
        return 0;
    }

    private boolean isValidMode(int mode) {
        return mode == 1 || mode == 0;
    }

    public List<Integer> getHumanTrackTypes() {
        return this.mTargetHumanTrackTypes;
    }

    public int getMode() {
        return this.mMode;
    }

    public List<String> getTaskList() {
        return this.mTaskList;
    }
}
