// Stand-in for the HiAI vision SDK's engine-connection callback (vendor code).
package com.huawei.hiai.vision.common;

public interface ConnectionCallback {
    void onServiceConnect();

    void onServiceDisconnect();
}
