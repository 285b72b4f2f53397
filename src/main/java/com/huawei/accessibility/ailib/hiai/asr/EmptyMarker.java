package com.huawei.accessibility.ailib.hiai.asr;

/**
 * 空类
 */
public final class EmptyMarker {
}
