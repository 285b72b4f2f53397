// Stand-in for the HiAI plugin service's AIDL download callback (vendor code).
package com.huawei.hiai.pdk.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILoadPluginCallback extends IInterface {
    void onProgress(int progress) throws RemoteException;

    void onResult(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements ILoadPluginCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
