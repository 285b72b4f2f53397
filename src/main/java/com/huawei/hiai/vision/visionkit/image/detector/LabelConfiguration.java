/*
 * Label detection settings: a list of integer detect types, written by Gson under "typeList", and
 * a mode limited to 0 or 1, which starts at 0.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LabelConfiguration extends BasicConfiguration {
    @SerializedName("typeList")
    private List<Integer> mDetectTypes;
    private int mMode;

    /**
     * Any value other than 0 or 1 is dropped without error, so the previous mode stays.
     */
    public void setMode(int mode) {
        if (isValidMode(mode)) {
            this.mMode = mode;
        }
    }

    private boolean isValidMode(int i) {
        return 1 == i || i == 0;
    }

    public LabelConfiguration() {
        this.mMode = 0;
        this.mDetectTypes = new ArrayList<>();
    }

    public List<Integer> getDetectTypes() {
        return this.mDetectTypes;
    }

    public int getMode() {
        return this.mMode;
    }

    /**
     * Stores the given reference as is, null included.
     */
    public void setDetectTypes(List<Integer> typeList) {
        this.mDetectTypes = typeList;
    }
}
