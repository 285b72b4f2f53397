/*
 * Decides whether a bitmap is worth sending to OCR by checking its size and shape, then asking a
 * local text-glance model whether it holds enough text lines. A single process-wide instance
 * creates the model detector and loads its model from the app's assets once, in the constructor,
 * so the first getInstance call bears that cost. doTextDetect runs the size check before the model
 * and returns false for any rejected input.
 */
package com.huawei.accessibility.ailib.hiai;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.textglance.TextGlanceDetector;

public class OcrPreProcessor {
    private static final String TAG = "OcrPreProcessor";
    private static final int MAX_BITMAP_SIZE = 6000;
    private static final int MIN_BITMAP_SIZE = 15;
    private static final double MAX_BITMAP_RATIO = 5.0;
    private static final double EPSILON = 1e-6;

    private Context mContext;

    private static volatile OcrPreProcessor sInstance;

    private TextGlanceDetector mTextGlanceDetector;

    private boolean mIsCheckInputParam = false;

    public static OcrPreProcessor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OcrPreProcessor.class) {
                if (sInstance == null) {
                    sInstance = new OcrPreProcessor(context);
                }
            }
        }
        return sInstance;
    }

    private OcrPreProcessor(Context context) {
        this.mContext = context.getApplicationContext();
        mTextGlanceDetector = new TextGlanceDetector(mContext);
        mTextGlanceDetector.prepareModel(mContext.getAssets());
    }

    private boolean checkInputParam(Bitmap bitmap) {
        Log.i(TAG, "checkInputParam");
        String errorMsg;
        // check input
        if (bitmap == null || bitmap.isRecycled() || bitmap.getConfig() == null) {
            errorMsg = "input image illegal, check if image is null or recycled";
            Log.e(TAG, errorMsg);
            return false;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.d(TAG, "bitmap width = " + width + ", height = " + height);

        // Rejects bitmaps whose longer side is over 6000 pixels or whose shorter side is under 15,
        // such as 6001x100 or 200x14.
        int maxSize = Math.max(width, height);
        int minSize = Math.min(width, height);
        if (maxSize > MAX_BITMAP_SIZE || minSize < MIN_BITMAP_SIZE) {
            errorMsg = "maxSize or min size is illegal";
            Log.e(TAG, errorMsg);
            return false;
        }
        // minSize is at least 15 here, so the division cannot be by zero. The long-to-short ratio
        // may be at most 5 within a small tolerance: 1000x200 (5.0) passes, while 1000x199 (about
        // 5.03) fails.
        double maxRatio = maxSize * 1.0 / minSize;
        if (maxRatio - MAX_BITMAP_RATIO > EPSILON) {
            errorMsg = "max bitmap ratio is :" + maxRatio;
            Log.e(TAG, errorMsg);
            return false;
        }
        Log.d(TAG, "check bitmap ok");
        return true;
    }

    public boolean doTextDetect(Bitmap inputBitmap) {
        Log.i(TAG, "doTextDetect");
        if (inputBitmap == null) {
            Log.e(TAG, "inputBitmap == null");
            return false;

        }
        // The check result is also kept in mIsCheckInputParam, which every call overwrites.
        this.mIsCheckInputParam = checkInputParam(inputBitmap);
        if (!this.mIsCheckInputParam) {
            Log.e(TAG, "checkInputParam fail");
            return false;
        }
        // Checks whether the bitmap holds enough text lines
        boolean isEnoughTextLine = mTextGlanceDetector.checkGalleryBubble(inputBitmap);

        Log.d(TAG, "doTextDetect: isEnoughTextLine:" + isEnoughTextLine);
        return isEnoughTextLine;
    }

}
