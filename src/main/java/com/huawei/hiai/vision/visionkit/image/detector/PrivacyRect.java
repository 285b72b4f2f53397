/*
 * A privacy region tagged with an element type int; it carries either an axis-aligned Rect or an
 * int array for a rotated rectangle, depending on the constructor used, plus a string value that
 * only its setter fills.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Rect;

public class PrivacyRect {
    private int elementType;
    private Rect rect;
    private int[] rotationRect;
    private String stringVal;

    /**
     * Leaves rect null, just as the Rect constructor leaves rotationRect null, so at most one
     * shape is set after construction and the no-arg form sets neither.
     */
    public PrivacyRect(int[] rotationRectValue, int priType) {
        this.rotationRect = rotationRectValue;
        this.elementType = priType;
    }

    public PrivacyRect(Rect rectValue, int priType) {
        this.rect = rectValue;
        this.elementType = priType;
    }

    public PrivacyRect() {
    }

    public int getElementType() {
        return this.elementType;
    }

    public Rect getRect() {
        return this.rect;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public int[] getRotationRect() {
        return this.rotationRect;
    }

    public String getStringVal() {
        return this.stringVal;
    }

    public void setElementType(int elementTypeValue) {
        this.elementType = elementTypeValue;
    }

    public void setRect(Rect rectValue) {
        this.rect = rectValue;
    }

    public void setRotationRect(int[] rotationRectValue) {
        this.rotationRect = rotationRectValue;
    }

    public void setStringVal(String stringValue) {
        this.stringVal = stringValue;
    }
}
