// Stand-in for the HiAI vision SDK's OCR text line (vendor code).
package com.huawei.hiai.vision.visionkit.text;

public class TextLine {
    private final String mValue;

    public TextLine(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
