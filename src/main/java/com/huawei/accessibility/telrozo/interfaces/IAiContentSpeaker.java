/*
 * Callback that receives text to speak together with an error code.
 */
package com.huawei.accessibility.telrozo.interfaces;

public interface IAiContentSpeaker {
    void speak(String text, String errCode);
}
