/*
 * Loads the stored labels for one package, matched to that package's installed version code, and
 * hands the resulting map to an optional callback. prefetch looks up the version through the
 * package manager, then asks LabelStore for labels under the current cache configuration.
 * deliverResult passes that map on unchanged.
 */
package com.wellelor.screenreader.labeling;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;

import label.Label;
import label.LoaderContext;
import loader.AsyncLoader;
import tts.CacheConfig;
import util.AppLog;

/**
 * Prefetch cache for the specified package.
 */
public class PackageCacheLoader extends AsyncLoader<Map<String, Label>> {
    /**
     * Receives the loaded label map. A null callback means the result is dropped.
     */
    public interface PrefetchCallback {
        void onPrefetched(Map<String, Label> labels);
    }

    private final Context context;
    private final String packageName;
    private final PrefetchCallback callback;

    public PackageCacheLoader(LoaderContext loaderContext, Context context, String packageName,
                              PrefetchCallback callback) {
        super(loaderContext);
        this.context = context;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    public Map<String, Label> prefetch() {
        int versionCode;

        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pkg = pm.getPackageInfo(packageName, 0);
            versionCode = pkg.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.log(this, Log.WARN, "Unable to resolve package info during prefetch for %s",
                    packageName);
            // With no installed package there is no version to match, so the largest int is passed
            // and the load goes ahead instead of failing.
            versionCode = Integer.MAX_VALUE;
        }

        // The cache configuration is read again on every prefetch rather than fixed when the
        // loader is built.
        return LabelStore.loadLabels(packageName, CacheConfig.getCurrent(), versionCode);
    }

    @Override
    public void deliverResult(Map<String, Label> result) {
        if (callback != null) {
            callback.onPrefetched(result);
        }
    }
}
