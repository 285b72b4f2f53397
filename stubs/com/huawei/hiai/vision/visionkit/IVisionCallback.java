// Stand-in for the HiAI vision SDK's callback of the older engine service (vendor code).
package com.huawei.hiai.vision.visionkit;

import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.ErrorResult;

public interface IVisionCallback {
    void onDetectedError(ErrorResult error) throws RemoteException;
}
