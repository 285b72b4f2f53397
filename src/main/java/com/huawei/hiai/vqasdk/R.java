package com.huawei.hiai.vqasdk;

/**
 * R.
 *
 */
public final class R {
    private R() {
    }
}
