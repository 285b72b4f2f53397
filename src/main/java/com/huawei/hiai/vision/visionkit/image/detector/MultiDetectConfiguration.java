/*
 * Holds the tasks for multi-detection; setTaskList accepts a list only when every entry is
 * "label", "faces", "aestheticsScore" or "common_text", and the accepted list is written by Gson
 * under "typeList".
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MultiDetectConfiguration extends BasicConfiguration {
    private final List<String> mSupportTasks = Arrays.asList(new String[]{"label", "faces", "aestheticsScore", "common_text"});
    @SerializedName("typeList")
    private List<String> mTaskList;

    public int setTaskList(List<String> taskList) {
        // The flag starts true and is cleared only when iteration ends without meeting an unknown
        // name; breaking on a bad entry leaves it true, so the method returns -1 and keeps the old
        // list. A null list returns -1 and an empty list is accepted.
        boolean hasUnsupportedTask = true;
        if (taskList == null) {
            return -1;
        }
        Iterator<String> it = taskList.iterator();
        while (true) {
            if (!it.hasNext()) {
                hasUnsupportedTask = false;
                break;
            } else if (!this.mSupportTasks.contains(it.next())) {
                break;
            }
        }
        if (hasUnsupportedTask) {
            return -1;
        }
        this.mTaskList = taskList;
        return 0;
    }

    public List<String> getTaskList() {
        return this.mTaskList;
    }
}
