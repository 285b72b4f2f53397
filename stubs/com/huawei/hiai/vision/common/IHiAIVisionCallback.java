// Stand-in for the HiAI vision SDK's AIDL callback from the engine service to a detector (vendor
// code); here the stand-in engine calls it in-process.
package com.huawei.hiai.vision.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHiAIVisionCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onInfo(Bundle info) throws RemoteException;

    abstract class Stub extends Binder implements IHiAIVisionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
