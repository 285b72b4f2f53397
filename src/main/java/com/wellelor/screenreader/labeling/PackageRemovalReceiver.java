package com.wellelor.screenreader.labeling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Removes the labels of a package when it is uninstalled (not when it is updated). The service
 * registers it while it runs; LabelManager.ensureDataConsistency() catches up on what happened
 * meanwhile.
 */
public class PackageRemovalReceiver extends BroadcastReceiver {

    public IntentFilter getFilter() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Uri data = intent.getData();
        if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        LabelStore.init(context);
        if (LabelStore.removePackage(data.getSchemeSpecificPart()) > 0) {
            LabelManager.notifyLabelsChanged(context);
        }
    }
}
