// Stand-in for the HiAI plugin service's AIDL interface (vendor code); see HwVisionManagerPlugin.
package com.huawei.hiai.pdk.pluginservice;

import android.os.RemoteException;

import java.util.List;

public interface IPluginService {
    int[] registerUpdatePlugin(List<PluginRequest> requests, String packageName) throws RemoteException;

    void setOucDownloadStrategy(int strategy) throws RemoteException;

    void downloadInstallPlugin(List<PluginRequest> requests, String packageName, ILoadPluginCallback callback)
            throws RemoteException;
}
