package com.wellelor.screenreader.labeling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import label.Label;
import label.LoaderContext;

/**
 * Custom labels: adds, edits and removes them, and finds the label of an unlabeled view when it is
 * spoken, from a per-package cache that PackageCacheLoader fills. Every change is broadcast as
 * REFRESH_LABEL_CACHE (as CloneProvider does after a restore), so that every manager of the app,
 * the service's and a label dialog's, drops its cache.
 */
public class LabelManager {
    public static final String ACTION_REFRESH_CACHE =
            "com.wellelor.screenreader_huawei.labeling.REFRESH_LABEL_CACHE";
    private static final String PERMISSION = "com.wellelor.screenreader_huawei.permission.BROADCAST";

    private final Context context;
    private final LoaderContext loaderContext = new LoaderContext();
    /** Package name to its labels by view name; used on the main thread only. */
    private final Map<String, Map<String, Label>> cache = new HashMap<>();
    private final Set<String> loading = new HashSet<>();
    /** Counts cache drops, so that a load begun before a drop is not cached. */
    private int generation;
    private boolean receiverRegistered;
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dropCache();
        }
    };

    public LabelManager(Context context) {
        this.context = context;
        LabelStore.init(context);
    }

    /**
     * The text spoken for a node: its content description or text, else the custom label of its
     * view. Returns null while the labels of the node's package are still loading.
     */
    public static CharSequence getNodeText(AccessibilityNodeInfoCompat node, LabelManager labelManager) {
        if (node == null) {
            return null;
        }
        CharSequence text = node.getContentDescription();
        if (TextUtils.isEmpty(text)) {
            text = node.getText();
        }
        if (!TextUtils.isEmpty(text) || labelManager == null) {
            return text;
        }
        final Label label = labelManager.getLabelFromCache(node.getPackageName(), node.getViewIdResourceName());
        return label == null ? text : label.getText();
    }

    private Label getLabelFromCache(CharSequence packageName, String viewName) {
        if (packageName == null || viewName == null) {
            return null;
        }
        final Map<String, Label> labels = cache.get(packageName.toString());
        if (labels == null) {
            prefetch(packageName.toString());
            return null;
        }
        return labels.get(viewName);
    }

    private void prefetch(final String packageName) {
        if (!loading.add(packageName)) {
            return;
        }
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter(ACTION_REFRESH_CACHE);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(refreshReceiver, filter, PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(refreshReceiver, filter, PERMISSION, null);
            }
            receiverRegistered = true;
        }
        final int requested = generation;
        new PackageCacheLoader(loaderContext, context, packageName, labels -> {
            loading.remove(packageName);
            if (labels != null && requested == generation) {
                cache.put(packageName, labels);
            }
        }).start();
    }

    private void dropCache() {
        generation++;
        cache.clear();
    }

    /** Tells every label manager of the app that the labels changed. */
    static void notifyLabelsChanged(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH_CACHE).setPackage(context.getPackageName()), PERMISSION);
    }

    public void addLabel(String resourceName, String packageName, String text) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A label for a package that can't be resolved applies to every version.
        }
        LabelStore.add(packageName, resourceName, text, versionCode);
        notifyLabelsChanged(context);
    }

    public void updateLabel(Label label) {
        LabelStore.update(label);
        notifyLabelsChanged(context);
    }

    public void removeLabel(Label label) {
        LabelStore.remove(label.getId());
        notifyLabelsChanged(context);
    }

    public void getLabelForLabelId(long labelId, LabelFetchTask.LabelListener listener) {
        new LabelFetchTask(loaderContext, labelId, listener).start();
    }

    /** Removes, in the background, the labels of packages that were removed meanwhile. */
    public void ensureDataConsistency() {
        loaderContext.execute(() -> {
            int removed = 0;
            for (String packageName : LabelStore.getPackageNames()) {
                try {
                    context.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    removed += LabelStore.removePackage(packageName);
                }
            }
            if (removed > 0) {
                notifyLabelsChanged(context);
            }
        });
    }

    /**
     * The user's storage is locked: forget the cached labels. A load that fails meanwhile is tried
     * again on the next lookup.
     */
    public void onUserLocked() {
        dropCache();
    }

    public void shutdown() {
        if (receiverRegistered) {
            context.unregisterReceiver(refreshReceiver);
            receiverRegistered = false;
        }
        loaderContext.shutdown();
    }
}
