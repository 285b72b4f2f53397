/*
 * Holds one field recognized by template OCR: a key/value word pair, its probability and four
 * corner points. It converts to and from an Android Bundle. fromBundle starts from the defaults
 * set by the constructor and overwrites them with whatever the bundle carries. toBundle writes the
 * same four keys back, so a round trip through both keeps the values. The Gson annotations give
 * the JSON field names, which are camelCase, while the Bundle keys are snake_case.
 */
package com.huawei.hiai.vision.visionkit.text.templateocr;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TemplateData {
    @SerializedName("cornerPoints")
    private Point[] mCornerPoints;

    @SerializedName("probability")
    private float mProbability;

    @SerializedName("wordKey")
    private String mWordKey;

    @SerializedName("wordValue")
    private String mWordValue;

    /**
     * These defaults give four points at the origin, zero probability and empty strings, so an
     * object built from a null bundle has no null fields.
     */
    public TemplateData() {
        mProbability = 0.0f;
        mCornerPoints = new Point[]{new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)};
        mWordKey = "";
        mWordValue = "";
    }

    /**
     * A null bundle returns the constructor defaults. A missing corner_points array keeps the four
     * default points. Missing word_key or word_value reads as null from getString, which then
     * replaces the empty-string defaults.
     */
    public static TemplateData fromBundle(Bundle bundle) {
        TemplateData templateData = new TemplateData();
        if (bundle != null) {
            templateData.setProbability(bundle.getFloat("probability"));
            Parcelable[] parcelables = bundle.getParcelableArray("corner_points");
            if (parcelables != null) {
                // Arrays.copyOf with Point[].class builds a Point array from the Parcelable array,
                // and throws ArrayStoreException if any element is not a Point.
                templateData.setCornerPoints(Arrays.copyOf(parcelables, parcelables.length, Point[].class));
            }
            templateData.setWordKey(bundle.getString("word_key"));
            templateData.setWordValue(bundle.getString("word_value"));
        }
        return templateData;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat("probability", this.mProbability);
        bundle.putParcelableArray("corner_points", this.mCornerPoints);
        bundle.putString("word_key", this.mWordKey);
        bundle.putString("word_value", this.mWordValue);
        return bundle;
    }

    public Point[] getCornerPoints() {
        return this.mCornerPoints;
    }

    public float getProbability() {
        return this.mProbability;
    }

    public String getWordKey() {
        return this.mWordKey;
    }

    public String getWordValue() {
        return this.mWordValue;
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.mCornerPoints = cornerPoints;
    }

    public void setProbability(float probability) {
        this.mProbability = probability;
    }

    public void setWordKey(String wordKey) {
        this.mWordKey = wordKey;
    }

    public void setWordValue(String wordValue) {
        this.mWordValue = wordValue;
    }
}
