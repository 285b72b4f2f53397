// Stand-in for the HiAI vision SDK's check of a media URI before it is opened (vendor code): a
// file URI, or a content URI whose provider is installed.
package com.huawei.hiai.vision.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public final class CheckProviderUtils {
    private CheckProviderUtils() {
    }

    public static boolean checkProvider(Uri uri, Context context) {
        if (uri == null || context == null) {
            return false;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return true;
        }
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && uri.getAuthority() != null
                && context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
    }
}
