// Stand-in for the HiAI vision SDK's OCR result: the whole text and its blocks (vendor code).
package com.huawei.hiai.vision.visionkit.text;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private String mValue;
    private List<TextBlock> mBlocks = new ArrayList<>();

    public Text() {
    }

    public Text(String value, List<TextBlock> blocks) {
        mValue = value;
        mBlocks = blocks;
    }

    /** Copies another result into this one. */
    public void set(Text other) {
        mValue = other.mValue;
        mBlocks = other.mBlocks;
    }

    public String getValue() {
        return mValue;
    }

    public List<TextBlock> getBlocks() {
        return mBlocks;
    }
}
