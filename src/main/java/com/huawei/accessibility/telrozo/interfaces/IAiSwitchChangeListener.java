/*
 * Callbacks carrying the new boolean state of the image caption and OCR switches.
 */
package com.huawei.accessibility.telrozo.interfaces;

public interface IAiSwitchChangeListener {

    void onImageCaptionSwitchChange(boolean isEnable);

    void onOcrSwitchChange(boolean isEnable);
}
