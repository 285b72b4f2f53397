// Stand-in for the HiAI vision SDK's OCR text block, a list of lines (vendor code).
package com.huawei.hiai.vision.visionkit.text;

import java.util.List;

public class TextBlock {
    private final List<TextLine> mTextLines;

    public TextBlock(List<TextLine> textLines) {
        mTextLines = textLines;
    }

    public List<TextLine> getTextLines() {
        return mTextLines;
    }
}
