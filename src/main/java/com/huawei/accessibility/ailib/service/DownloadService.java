/*
 * Started service that installs up to two vision plugins, based on intent flags saying which are
 * missing, and records state and outcome in system settings. startDownloadPlugin decides what to
 * request, and downloadPlugins connects to the plugin service. It optionally registers the
 * requests, then starts the install with the callback from createLoadPluginCallback. The outcomes
 * end in finishDownload, which writes one result code (0 success, 1 failure) to three settings
 * keys, clears the downloading flag and stops the service for that start id.
 */
package com.huawei.accessibility.ailib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.internal.HwVisionManagerPlugin;

import java.util.ArrayList;
import java.util.List;

import telrozo.util.CommonUtils;
import telrozo.util.SafeIntent;

public class DownloadService extends Service {
    public static final String TAG = "DownloadService";

    /**
     * Passed to setOucDownloadStrategy right before each install request.
     */
    public static final int OUC_DOWNLOAD_STRATEGY = 2;

    /**
     * Lower bound on the installed base package version code; at or above it, the requests are
     * registered before downloading.
     */
    public static final long MIN_BASE_VERSION_CODE = 1000033218L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.i(TAG, "onStartCommand");
        // The start id travels through the callbacks to finishDownload so the eventual stopSelf
        // targets this start.
        startDownloadPlugin(intent, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Builds the binder callback that the plugin service reports to; mStartId is captured so the
     * final result stops the matching start.
     */
    public final ILoadPluginCallback createLoadPluginCallback(final int mStartId) {
        return new ILoadPluginCallback.Stub() {
            @Override
            public void onProgress(int progress) {
                Log.i(TAG, "LoadPluginCallback, onProgress: " + progress);
            }

            @Override
            public void onResult(int resultCode) {
                Log.i(TAG, "LoadPluginCallback, onResult: " + resultCode);
                // Only code 0 counts as success and turns the image description switch on; any
                // other code turns it off and records failure 1.
                if (resultCode == 0) {
                    CommonUtils.putAccessibilitySwitchToSettings(DownloadService.this,
                            "accessibility_image_description_enabled", true);
                    finishDownload(0, mStartId);
                } else {
                    CommonUtils.putAccessibilitySwitchToSettings(DownloadService.this,
                            "accessibility_image_description_enabled", false);
                    finishDownload(1, mStartId);
                }
            }
        };
    }

    public final void finishDownload(int result, int mStartId) {
        // The result is written as given, overwriting the -1 stored when the download began.
        CommonUtils.putPluginDownloadToSettings(this, "is_plugin_download_result_success",
                result);
        // When the icon plugin and image plugin are downloaded, its result is synchronous.
        CommonUtils.putPluginDownloadToSettings(this,
                "icon_cached_plugin_download_status", result);
        CommonUtils.putPluginDownloadToSettings(this,
                "image_cached_plugin_download_status", result);
        CommonUtils.putAccessibilitySwitchToSettings(DownloadService.this,
                "is_downloading_plugin", false);
        // stopSelf(int) stops the service only if this is still the latest start id, so a newer
        // start keeps it running.
        stopSelf(mStartId);
    }

    public final void startDownloadPlugin(Intent intent, final int startId) {
        Log.i(TAG, "startDownloadPlugin");
        boolean iconPluginDownloaded = SafeIntent.getSafeBooleanExtra(intent,
                "is_icon_plugin_downloaded", false);
        boolean imagePluginDownloaded = SafeIntent.getSafeBooleanExtra(intent,
                "is_image_plugin_downloaded", false);
        // Both plugins are already present, so nothing is downloaded and the switch is set on
        // directly with a success result.
        if (iconPluginDownloaded && imagePluginDownloaded) {
            // Set real enable state
            Log.i(TAG, "plug-in has been upgraded silently.");
            CommonUtils.putAccessibilitySwitchToSettings(DownloadService.this,
                    "accessibility_image_description_enabled", true);
            finishDownload(0, startId);
            return;
        }
        // Each missing plugin adds one request.
        final List<PluginRequest> requests = new ArrayList<>();
        if (!iconPluginDownloaded) {
            PluginRequest request = new PluginRequest(656419);
            requests.add(request);
        }
        if (!imagePluginDownloaded) {
            PluginRequest request = new PluginRequest(656421);
            requests.add(request);
        }
        // The case where both plugins are present returned above, so here at least one flag is
        // false and the list holds one or two requests.
        if (requests.size() > 0) {
            // Set temporary enable state
            CommonUtils.putAccessibilitySwitchToSettings(DownloadService.this,
                    "accessibility_image_description_enabled", false);
            // Set temporary download state
            CommonUtils.putAccessibilitySwitchToSettings(DownloadService.this,
                    "is_downloading_plugin", true);
            // Set download completion state, initial value
            CommonUtils.putPluginDownloadToSettings(DownloadService.this,
                    "is_plugin_download_result_success",
                    -1);
            // The false switch, true downloading flag and -1 result remain until a callback
            // reaches finishDownload.
            downloadPlugins(requests, startId);
        }
    }

    public final void downloadPlugins(final List<PluginRequest> requests, final int startId) {
        // All further work happens inside this ConnectionCallback, once the vision manager reports
        // connect or disconnect.
        HwVisionManagerPlugin.getInstance().init(this, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                IPluginService pluginService = HwVisionManagerPlugin.getInstance().getPluginService();
                if (pluginService == null) {
                    Log.e(TAG, "pluginService == null ");
                    finishDownload(1, startId);
                    return;
                }
                try {
                    // On older base versions, registration is skipped and the install is attempted
                    // directly.
                    if (isRegisterRequired()) {
                        if (!registerPluginCheck(requests, pluginService, startId)) {
                            // registerPluginCheck has already called finishDownload(1) on this
                            // path, so returning here avoids finishing a second time.
                            return;
                        }
                    }
                    pluginService.setOucDownloadStrategy(OUC_DOWNLOAD_STRATEGY);
                    pluginService.downloadInstallPlugin(requests, "com.wellelor.screenreader_huawei",
                            createLoadPluginCallback(startId));
                } catch (RemoteException e) {
                    Log.e(TAG, "LoadPluginCallback, RemoteException: " + e.getClass());
                    finishDownload(1, startId);
                }
            }

            @Override
            public void onServiceDisconnect() {
                Log.i(TAG, "onServiceDisconnect");
                // A disconnect records failure regardless of how far the download had progressed.
                finishDownload(1, startId);
            }
        });
    }

    public final boolean isRegisterRequired() {
        Log.i(TAG, "isNeedRegisterCheck");
        // Example: a version code of 1000033218 requires registration, while 1000033217 does not.
        long baseVersionCode = CommonUtils.getPackageVersionCode(this, "com.huawei.hiai");
        if (baseVersionCode >= MIN_BASE_VERSION_CODE) {
            Log.d(TAG, "need register. baseVersionCode = " + baseVersionCode);
            return true;
        } else {
            Log.d(TAG, "base no support registerPlugin, no need register. baseVersionCode = " + baseVersionCode);
            return false;
        }
    }

    /**
     * Returns true only when the result is non-empty and every entry is 0. Any failure finishes the
     * download as failure (1) and returns false.
     */
    public final boolean registerPluginCheck(List<PluginRequest> requests, IPluginService pluginService,
            int startId) {
        try {
            int[] registRst =
                pluginService.registerUpdatePlugin(requests, "com.wellelor.screenreader_huawei");
            if (registRst == null || registRst.length <= 0) {
                Log.e(TAG, "registerPluginCheck, registerUpdatePlugin fail.");
                finishDownload(1, startId);
                return false;
            }
            Log.d(TAG, "registerPluginCheck, registerUpdatePlugin length= " + registRst.length);
            // Example: results [0, 0] pass; with [0, 2] the loop stops at the second entry and
            // reports failure.
            for (int res : registRst) {
                Log.d(TAG, "registerPluginCheck, registerUpdatePlugin= " + res);
                if (res != 0) {
                    Log.e(TAG, "registerPluginCheck, registerUpdatePlugin fail.");
                    finishDownload(1, startId);
                    return false;
                }
            }
            Log.i(TAG, "registerPluginCheck, registerUpdatePlugin success.");
        } catch (RemoteException e) {
            Log.e(TAG, "registerPluginCheck, RemoteException: " + e.getClass());
            finishDownload(1, startId);
            return false;
        }
        return true;
    }
}
