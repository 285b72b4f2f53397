// Stand-in for the HiAI vision SDK's plugin manager (vendor code; it binds the engine's plugin
// service, which downloads model plugins from the vendor's cloud). While the engine is present it
// connects later on the main thread, as the platform answers a binding. There is nothing to
// download here: a download ends with the result code a test handed in (setDownloadResult), else
// fails; success makes the plugins available. A registration is answered with the code a test
// handed in (setRegisterResult), else accepted.
package com.huawei.hiai.vision.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;

import java.util.Arrays;
import java.util.List;

public class HwVisionManagerPlugin {
    private static final HwVisionManagerPlugin INSTANCE = new HwVisionManagerPlugin();
    private static volatile int sDownloadResult = VisionBase.NO_ENGINE;
    private static volatile int sRegisterResult;
    private IPluginService mPluginService;

    public static HwVisionManagerPlugin getInstance() {
        return INSTANCE;
    }

    /** Test hook: the result code of the next downloads (0 = installed). */
    public static void setDownloadResult(int code) {
        sDownloadResult = code;
    }

    /** Test hook: the code each plugin's registration is answered with (0 = accepted). */
    public static void setRegisterResult(int code) {
        sRegisterResult = code;
    }

    public void init(Context context, ConnectionCallback callback) {
        if (VisionBase.isEnginePresent()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                mPluginService = new PluginService();
                callback.onServiceConnect();
            });
        }
    }

    public IPluginService getPluginService() {
        return mPluginService;
    }

    private static class PluginService implements IPluginService {
        @Override
        public int[] registerUpdatePlugin(List<PluginRequest> requests, String packageName) {
            int[] codes = new int[requests.size()];
            Arrays.fill(codes, sRegisterResult);
            return codes;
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
