// Stand-in for the HiAI vision SDK's plugin manager (vendor code; it binds the engine's plugin
// service, which downloads model plugins from the vendor's cloud). It connects at once while the
// engine is present. There is nothing to download here: a download ends with the result code a
// test handed in (setDownloadResult), else fails; success makes the plugins available.
package com.huawei.hiai.vision.internal;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;

import java.util.List;

public class HwVisionManagerPlugin {
    private static final HwVisionManagerPlugin INSTANCE = new HwVisionManagerPlugin();
    private static volatile int sDownloadResult = VisionBase.NO_ENGINE;
    private IPluginService mPluginService;

    public static HwVisionManagerPlugin getInstance() {
        return INSTANCE;
    }

    /** Test hook: the result code of the next downloads (0 = installed). */
    public static void setDownloadResult(int code) {
        sDownloadResult = code;
    }

    public void init(Context context, ConnectionCallback callback) {
        if (VisionBase.isEnginePresent()) {
            mPluginService = new PluginService();
            callback.onServiceConnect();
        }
    }

    public IPluginService getPluginService() {
        return mPluginService;
    }

    private static class PluginService implements IPluginService {
        @Override
        public int[] registerUpdatePlugin(List<PluginRequest> requests, String packageName) {
            return new int[requests.size()];
        }

        @Override
        public void setOucDownloadStrategy(int strategy) {
        }

        @Override
        public void downloadInstallPlugin(List<PluginRequest> requests, String packageName,
                ILoadPluginCallback callback) throws RemoteException {
            int code = sDownloadResult;
            if (code == 0) {
                for (PluginRequest request : requests) {
                    VisionBase.setAvailability(request.getPluginId(), 0);
                }
                callback.onProgress(100);
            }
            callback.onResult(code);
        }
    }
}
