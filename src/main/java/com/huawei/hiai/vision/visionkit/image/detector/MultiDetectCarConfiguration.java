/*
 * Holds the tasks for multi-detection on car images; setTaskList accepts a list only when every
 * entry is "plate" or "faces", and the accepted list is written by Gson under "typeList".
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MultiDetectCarConfiguration extends BasicConfiguration {
    private final List<String> mSupportTasks = Arrays.asList("plate", "faces");
    @SerializedName("typeList")
    private List<String> mTaskList;

    /**
     * Returns 0 and stores the list when all names are supported; returns -1 and keeps the old
     * list for null or any unknown name. For example ["plate","faces"] gives 0, ["plate","car"]
     * gives -1, and an empty list gives 0.
     */
    public int setTaskList(List<String> taskList) {
        int mCheckParam = 0;
        if (taskList == null) {
            return -1;
        }
        Iterator<String> it = taskList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (!this.mSupportTasks.contains(it.next())) {
                mCheckParam = 1;
                break;
            }
        }
        if (mCheckParam != 0) {
            return -1;
        }
        this.mTaskList = taskList;
        return 0;
    }

    public List<String> getTaskList() {
        return this.mTaskList;
    }
}
