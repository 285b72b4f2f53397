/*
 * Keeps analysis results keyed by an int code in a SparseArray, holding at most one result per
 * code.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.util.SparseArray;

import java.util.Optional;

public class VideoAnalyzeResult {
    private SparseArray<Object> resultMap = new SparseArray<>();

    public VideoAnalyzeResult() {
    }

    /**
     * Re-creates the map if the constructor or setResultMap left it null. A second call with the
     * same code replaces the earlier value. A null code throws NullPointerException on unboxing.
     */
    public void setSingleResult(Integer code, Object mSingleResult) {
        SparseArray<Object> sparseArray = this.resultMap;
        if (sparseArray != null) {
            sparseArray.put(code.intValue(), mSingleResult);
            return;
        }
        this.resultMap = new SparseArray<>();
        this.resultMap.put(code.intValue(), mSingleResult);
    }

    public VideoAnalyzeResult(SparseArray<Object> resultMap2) {
        this.resultMap = resultMap2;
    }

    public SparseArray<Object> getResultMap() {
        return this.resultMap;
    }

    /**
     * A missing code gives Optional.empty. A null map, which setResultMap(null) allows, makes this
     * throw NullPointerException.
     */
    public Optional<Object> getSingleResult(Integer code) {
        return Optional.ofNullable(this.resultMap.get(code.intValue()));
    }

    public void setResultMap(SparseArray<Object> resultMap2) {
        this.resultMap = resultMap2;
    }
}
