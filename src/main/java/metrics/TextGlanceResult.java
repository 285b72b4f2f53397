package metrics;

/**
 * Record of one text-glance run: the detector version, the input size, the native result code,
 * the text lines found (and how many were rejected), the text area ratio and whether the
 * "contains text" bubble is shown. TextGlanceDetector and BubbleHelper fill it as they go.
 */
public class TextGlanceResult {
    private String version;
    private boolean showBubble;
    private int resultCode;
    private int width;
    private int height;
    private int textLineNum;
    private int illegalTextLineNum;
    private double areaRatio;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTextLineNum(int textLineNum) {
        this.textLineNum = textLineNum;
    }

    public void setIllegalTextLineNum(int illegalTextLineNum) {
        this.illegalTextLineNum = illegalTextLineNum;
    }

    public void setAreaRatio(double areaRatio) {
        this.areaRatio = areaRatio;
    }
}
