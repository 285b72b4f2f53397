// Stand-in for the HiAI vision SDK's engine interface that takes the app's binder (vendor code).
package com.huawei.hiai.vision.common;

import android.os.IBinder;
import android.os.RemoteException;

public interface IHiAIVisionEngine {
    void setClientBinder(IBinder binder) throws RemoteException;
}
