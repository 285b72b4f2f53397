/*
 * Holds per-instance request metadata for cloud calls and a timed, blocking POST helper. Each
 * getter fills its field on first use when it is empty and then keeps returning that value, so one
 * instance reuses the same request ID, time, time zone and language for every request it makes.
 * Subclasses must set mContext before syncPostRequest passes it to OkHttpManager.
 */
package com.huawei.hiai.vqasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hiai.ocrcommon.utils.SystemUtil;

import java.util.UUID;

/**
 * Cloud access base.
 *
 */
public class CloudAccessBase {
    private static final String TAG = CloudAccessBase.class.getSimpleName();

    /**
     * Package-private and never set here; the subclass constructor assigns it. It is only used to
     * get the shared OkHttpManager.
     */
    Context mContext;

    private String requestId;
    private String time;
    private String mTimeZone;
    private String mLanguage;

    final String getLanguage() {
        if (TextUtils.isEmpty(mLanguage)) {
            mLanguage = SystemUtil.getSystemLanguage();
        }
        return mLanguage;
    }

    final String getRequestId() {
        if (TextUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        return requestId;
    }

    final String getTime() {
        if (TextUtils.isEmpty(time)) {
            time = SystemUtil.getTime();
        }
        return time;
    }

    final String getTimeZone() {
        if (TextUtils.isEmpty(mTimeZone)) {
            mTimeZone = SystemUtil.getTimeZone();
        }
        return mTimeZone;
    }

    /**
     * Skips null and already recycled bitmaps, so calling it twice on one bitmap does no harm.
     */
    void recyclerBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Blocks the calling thread for the whole HTTP call. Any failure arrives as the empty string
     * that OkHttpManager.post returns.
     */
    String syncPostRequest(String url, String postStr) {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "------start server request------");
        String result = OkHttpManager.getInstance(mContext).post(url, postStr);
        Log.d(TAG, "------end server request in " + (System.currentTimeMillis() - startTime) + "ms ------");
        return result;
    }
}
