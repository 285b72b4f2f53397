/*
 * Single callback reporting a change in device support as a boolean.
 */
package com.huawei.accessibility.telrozo.interfaces;

public interface IHiAiConnectCallback {
    /**
     * 支持情况发生变化回调
     *
     * @param effectiveness 是否支持
     */
    void onDeviceSupportChange(boolean effectiveness);
}
