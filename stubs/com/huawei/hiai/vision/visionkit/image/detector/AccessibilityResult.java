// Stand-in for the HiAI vision SDK's icon / image-caption result (vendor code), read with Gson from
// the engine's JSON. An icon label of -1 means no icon was recognised.
package com.huawei.hiai.vision.visionkit.image.detector;

public class AccessibilityResult {
    private int type;
    private int iconLabel = -1;
    private float iconProb;
    private String text;
    private int languageType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconLabel() {
        return iconLabel;
    }

    public void setIconLabel(int iconLabel) {
        this.iconLabel = iconLabel;
    }

    public float getIconProb() {
        return iconProb;
    }

    public void setIconProb(float iconProb) {
        this.iconProb = iconProb;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }
}
