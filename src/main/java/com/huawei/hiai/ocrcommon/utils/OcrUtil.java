/*
 * Checks whether a bitmap is fit for OCR and offers int and float min/max helpers. checkBitmap
 * applies its tests in order and stops at the first failure, logging the reason: null or recycled,
 * a side under 20 pixels, too elongated, then too many pixels.
 */
package com.huawei.hiai.ocrcommon.utils;

import android.graphics.Bitmap;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;

public class OcrUtil {
    private static final String TAG = OcrUtil.class.getSimpleName();

    private static final int MIN_WIDTH_HEIGHT_FOR_FS_OCR = 20;

    private static final int MAX_WIDTH_HEIGHT_RATIO = 50;

    private static final int MAX_PIXEL_FOR_FOCUS = 200000000;

    private OcrUtil() {
    }

    public static boolean checkBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            ArTranslateLog.error(TAG, "Try to get test output on a null bitmap.");
            return false;
        }
        ArTranslateLog.info(TAG, "checkBitmap width = " + bitmap.getWidth() + ",height = " + bitmap.getHeight());

        if (bitmap.getHeight() < MIN_WIDTH_HEIGHT_FOR_FS_OCR || bitmap.getWidth() < MIN_WIDTH_HEIGHT_FOR_FS_OCR) {
            ArTranslateLog.error(TAG, "width or height is too small!");
            return false;
        }

        // Integer division truncates the ratio, so 1000x20 gives 50 and passes, 1019x20 also gives
        // 50 and passes, and 1020x20 gives 51 and fails.
        if (max(bitmap.getWidth(), bitmap.getHeight()) / min(bitmap.getWidth(), bitmap.getHeight()) >
                MAX_WIDTH_HEIGHT_RATIO) {
            ArTranslateLog.error(TAG, "ratio is too large!");
            return false;
        }

        // The limit is 200,000,000 pixels, so 20000x10000 passes and 20000x10001 is rejected.
        if (bitmap.getWidth() * bitmap.getHeight() > MAX_PIXEL_FOR_FOCUS) {
            ArTranslateLog.error(TAG, "pixels is too large!");
            return false;
        }
        return true;
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    private static final float NEGATIVE_FLOAT_NUM = -0.0f;

    /**
     * Both zeros compare equal with ==, so the raw bits stored here are what separate -0.0f from
     * 0.0f.
     */
    private static long negativeZeroFloatBits = Float.floatToRawIntBits(NEGATIVE_FLOAT_NUM);

    // Returns the smaller float; a NaN first value is returned as is, and -0.0 wins over 0.0 when given second.
    public static float min(float value1, float value2) {
        if (value1 != value1) {
            return value1; // value1 is NaN.
        }
        if (value1 == 0.0f && value2 == 0.0f && Float.floatToRawIntBits(value2) == negativeZeroFloatBits) {
            return value2; // value1 is 0.0 and value2 is -0.0.
        }
        return Math.min(value1, value2);
    }
}
