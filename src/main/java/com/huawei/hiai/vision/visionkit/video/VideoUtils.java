/*
 * Opens a read-only descriptor for a content URI string, but only after CheckProviderUtils
 * approves the URI. The ParcelFileDescriptor is kept in one static field shared by all calls. A
 * caller gets the raw FileDescriptor from getFileDescriptor, uses it, and then calls close(),
 * which closes the descriptor and clears the field. Both overloads follow the same steps; the
 * three-argument one checks the provider with a separate context.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.CheckProviderUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoUtils
{
    private static final String TAG = "VideoUtils";
    /**
     * Holds the descriptor opened by the latest getFileDescriptor call. The FileDescriptor handed
     * to callers belongs to it and stays usable only until close() runs.
     */
    private static ParcelFileDescriptor pfd;

    public static void close()
    {
        if (pfd != null)
        {
            try
            {
                pfd.close();
            }
            catch (IOException e)
            {
                HiAILog.e(TAG, e.getMessage());
            }
        }
        // Cleared even when closing failed, so a second close() does nothing.
        pfd = null;
    }

    public static FileDescriptor getFileDescriptor(String filePath, Context context) {
        // Cleared first, so a null value after the try block means nothing was opened on this
        // call.
        pfd = null;
        if (TextUtils.isEmpty(filePath) || (context == null)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(filePath);
            // The URI is opened only when this check passes. A failed check returns null without
            // using the resolver.
            boolean checkResult = CheckProviderUtils.checkProvider(uri, context);
            HiAILog.e(TAG, "VideoUtils verification result："+checkResult);
            // judge authority before get uri
            if (!checkResult) {
                return null;
            }
            ContentResolver contentResolver = context.getContentResolver();
            pfd = contentResolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            HiAILog.e(TAG, "Load File: Load file failed ! ");
        } catch (SecurityException e) {
            HiAILog.e(TAG,"Load File: No permission ! ");
        }
        if (pfd == null) {
            HiAILog.w(TAG, "openFileDescriptor error");
            return null;
        }
        return pfd.getFileDescriptor();
    }

    /**
     * Rejects only a null path or a null context, so an empty path goes on to parsing. The
     * provider check uses ctx, while the resolver that opens the file comes from context.
     */
    public static FileDescriptor getFileDescriptor(String filePath, Context context, Context ctx) {
        pfd = null;
        if (filePath == null || context == null) {
            return null;
        }
        try {
            Uri uri = Uri.parse(filePath);
            boolean checkResult = CheckProviderUtils.checkProvider(uri, ctx);
            HiAILog.e(TAG, "VideoUtils verification result："+checkResult);
            // judge authority before get uri
            if (!checkResult) {
                return null;
            }
            ContentResolver contentResolver = context.getContentResolver();
            pfd = contentResolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            HiAILog.e(TAG, "Load File: Load file failed ! ");
        } catch (SecurityException e) {
            HiAILog.e(TAG,"Load File: No permission ! ");
        }
        if (pfd == null) {
            HiAILog.w(TAG, "openFileDescriptor error");
            return null;
        }
        return pfd.getFileDescriptor();
    }

    private VideoUtils() {}
}
