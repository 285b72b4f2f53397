// Stand-in for the HiAI vision SDK's HiCode scan result (vendor code), read with Gson from the engine's JSON.
package com.huawei.hiai.vision.visionkit.hicode;

import java.util.List;

/**
 * A plain holder with a getter and setter per field; nothing checks or derives values, so unset
 * fields stay zero or null.
 */
public class HiCodeResult {
    private int codeNum;
    private float zoomFactor;
    private float lightenFactor;
    private List<Object> codeInfoList;
    private List<Object> lightCodeInfoList;
    private int detectState;

    public int getCodeNum() {
        return codeNum;
    }

    public void setCodeNum(int codeNum) {
        this.codeNum = codeNum;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public float getLightenFactor() {
        return lightenFactor;
    }

    public void setLightenFactor(float lightenFactor) {
        this.lightenFactor = lightenFactor;
    }

    public List<Object> getCodeInfoList() {
        return codeInfoList;
    }

    public void setCodeInfoList(List<Object> codeInfoList) {
        this.codeInfoList = codeInfoList;
    }

    public List<Object> getLightCodeInfoList() {
        return lightCodeInfoList;
    }

    public void setLightCodeInfoList(List<Object> lightCodeInfoList) {
        this.lightCodeInfoList = lightCodeInfoList;
    }

    public int getDetectState() {
        return detectState;
    }

    public void setDetectState(int detectState) {
        this.detectState = detectState;
    }
}
