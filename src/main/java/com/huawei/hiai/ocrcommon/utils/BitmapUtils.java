package com.huawei.hiai.ocrcommon.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Optional;

/**
 * for Bitmap Tools
 */
public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Transfer medium while rgba transferring in rgb
     */
    private static final int RGBA_TRANSFER_MEDIUM = 0xff000000;

    /**
     * Transfer medium while yuv tansferring in rgb
     */
    private static final int YUV_TRANSFER_MEDIUM = 0xff;

    /**
     * Total digit of yuv.
     */
    private static final int YUV_TOTAL_DIGIT = 128;

    /**
     * The 1st int digit used in yuv process
     */
    private static final int LONG_INT_DIGIT = 255;

    /**
     * The 2nd int digit used in yuv process
     */
    private static final int INT_DIGIT = 16;

    /**
     * The half of int digit used in yuv process
     */
    private static final int HALF_INT_DIGIT = 8;

    /**
     * Used for yuv colorspace transfer.
     */
    private static final float YUV_DISPLACEMENT_FACTOR = 1.164f;

    /**
     * Used for yuv colorspace transfer.
     */
    private static final float YUV_RED_FACTOR = 1.596f;

    /**
     * Used for yuv colorspace transfer.
     */
    private static final float YUV_GREEN_FACTOR = 0.813f;

    /**
     * Used for yuv colorspace transfer.
     */
    private static final float YUV_GREEN_DECREASE_FACTOR = 0.391f;

    /**
     * Used for yuv colorspace transfer.
     */
    private static final float YUV_BLACK_FACTOR = 2.018f;

    /**
     * Epsilon which the allowed error range.
     */
    private static final double EPSILON = 0.000001;

    private static final int MAX_BITMAP_SIZE = 6000;

    private static final int MIN_BITMAP_SIZE = 15;

    private static final double MAX_BITMAP_RATIO = 5;
    private static final int JPG_QUALITY_75 = 75;
    private static final int MAX_JPG_QUALITY_100 = 100;
    private static final int JPG_QUALITY_STRIDE = 10;
    private static final int JPG_QUALITY_90 = 90;
    private static final int JPG_QUALITY_65 = 65;
    private static final double HEIGHT_WIDTH_RATIO_MAX = 20;
    private static final double HEIGHT_WIDTH_RATIO_MIN = 3;

    /**
     * Judge if the inputbitmap is valid
     *
     * @param inputBitmap inputBitmap
     * @return boolean
     */
    public static boolean checkBitmapValid(Bitmap inputBitmap) {
        // A null or recycled bitmap, or one without a readable config, is rejected before its size
        // is read.
        if (inputBitmap == null || inputBitmap.isRecycled() || inputBitmap.getConfig() == null) {
            ArTranslateLog.error(TAG, "input image illegal, check if image is null or recycled");
            return false;
        }

        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        ArTranslateLog.info(TAG, "bitmap width = " + width + ", height = " + height);

        // The longer side may be at most 6000 pixels and the shorter at least 15, so the ratio
        // below never divides by zero.
        int maxSize = Math.max(width, height);
        int minSize = Math.min(width, height);
        if (maxSize > MAX_BITMAP_SIZE || minSize < MIN_BITMAP_SIZE) {
            ArTranslateLog.error(TAG, "maxSize or min size is illegal");
            return false;
        }

        double ratio = (double) (maxSize) / minSize;
        // EPSILON lets a ratio of exactly 5 pass despite rounding: 6000x1200 gives 5.0 and passes,
        // while 6000x1199 gives about 5.004 and fails.
        if (ratio - MAX_BITMAP_RATIO > EPSILON) {
            ArTranslateLog.error(TAG, "max bitmap ratio is :" + ratio);
            return false;
        }
        ArTranslateLog.info(TAG, "check bitmap ok");
        return true;
    }

    /**
     * Convert Y:U:V to RGB
     */
    public static Bitmap decodeNv21ToBitmap(byte[] rgbBuffer, int width, int height) {
        // Total pixel count of the image
        int frameSize = width * height;
        // Image rgb pixel information
        int[] rgb = new int[frameSize];

        // The input is read as NV21: a full Y plane of width*height bytes, then interleaved chroma
        // pairs, one pair per 2x2 block. The buffer therefore needs width*height*3/2 bytes when
        // width and height are even.
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (0xff & ((int) rgbBuffer[j * width + i]));
                // For pixel (i, j) the pair starts at row j/2 of the chroma plane and at the even
                // column i & ~1. The byte at +1 is read as u and the byte at +0 as v.
                int u = (0xff & ((int) rgbBuffer[frameSize + (j >> 1) * width + (i & ~1) + 1]));
                int v = (0xff & ((int) rgbBuffer[frameSize + (j >> 1) * width + (i & ~1) + 0]));
                // Luma below 16 is raised to 16, so y - INT_DIGIT is never negative.
                y = y < INT_DIGIT ? INT_DIGIT : y;

                // Begin to transfer Y:U:V to RGB
                int r = Math.round(YUV_DISPLACEMENT_FACTOR * (y - INT_DIGIT) + YUV_RED_FACTOR * (u - YUV_TOTAL_DIGIT));
                int g = Math.round(YUV_DISPLACEMENT_FACTOR * (y - INT_DIGIT) - YUV_GREEN_FACTOR * (u - YUV_TOTAL_DIGIT)
                        - YUV_GREEN_DECREASE_FACTOR * (v - YUV_TOTAL_DIGIT));
                int b = Math.round(YUV_DISPLACEMENT_FACTOR * (y - INT_DIGIT) + YUV_BLACK_FACTOR * (v - YUV_TOTAL_DIGIT));
                // The products can leave 0..255, so each channel is clamped. For example, y = 235
                // with u = v = 128 gives 1.164 * 219, about 254.9, and stronger chroma pushes past
                // 255.
                r = r < 0 ? 0 : ((r > LONG_INT_DIGIT) ? LONG_INT_DIGIT : r);
                g = g < 0 ? 0 : ((g > LONG_INT_DIGIT) ? LONG_INT_DIGIT : g);
                b = b < 0 ? 0 : ((b > LONG_INT_DIGIT) ? LONG_INT_DIGIT : b);

                // The packed int holds alpha in bits 24-31, b in 16-23, g in 8-15 and r in 0-7
                // (HALF_INT_DIGIT * 3 = 24). Every pixel is fully opaque.
                int alpha = 0xff;
                // Map the RGB value to the map area of display image
                rgb[j * width + i] = (alpha << HALF_INT_DIGIT * 3) + (b << HALF_INT_DIGIT * 2)
                        + (g << HALF_INT_DIGIT) + r;
            }
        }

        // Create the new bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Set processed rgb data to the bitmap
        bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Encode the bitmap as base64 jpg, lowering the quality until it fits maxByteSize
     */
    public static String encodeImage(Bitmap bitmap, int maxByteSize) {
        if (bitmap == null || bitmap.isRecycled() || maxByteSize <= 0) {
            return (String) Optional.empty().orElse(null);
        }
        // The first pass uses quality 75. If its output exceeds maxByteSize, retries run at 65,
        // 55, and so on down to 5, and the quality-5 output is returned even if it is still too
        // large.
        int quality = JPG_QUALITY_65;
        String imageString = null;
        byte[] b;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // compress the bitmap to jpg, into baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY_75, baos);
            b = baos.toByteArray();
            while (b != null && b.length > maxByteSize && quality > 0) {
                // reset discards the previous attempt, so only the newest JPEG is measured.
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                b = baos.toByteArray();
                quality -= JPG_QUALITY_STRIDE;
            }
            // Closing a ByteArrayOutputStream has no effect, so closing here and again in finally
            // changes nothing.
            baos.close();
            // The binary image data encoded with the Base64 editor
            imageString = Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (IOException e) {
            ArTranslateLog.error(TAG, "encodeImage Exception .");
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                ArTranslateLog.error(TAG, "baos close fail.");
            }
        }
        // quality is lowered after each retry, so this logs 10 below the last value used, or 65
        // when the first pass fit.
        ArTranslateLog.debug(TAG, "after compress quality is " + quality);
        return imageString;
    }

    /**
     * encode image for long screen.
     *
     * @param bitmap      bitmap to base64.
     * @param maxByteSize max bytes size
     * @return base64 string.
     */
    public static String encodeImageLongScreen(Bitmap bitmap, int maxByteSize) {
        if (bitmap == null || bitmap.isRecycled() || maxByteSize <= 0) {
            return (String) Optional.empty().orElse(null);
        }
        int quality = JPG_QUALITY_90;
        String imageString = null;
        byte[] byteArray;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The ratio is height over width; for example, 1080x2340 gives about 2.17 and
            // 1080x4000 about 3.7.
            double ratio = ((float) bitmap.getHeight()) / bitmap.getWidth();
            // Images 20 or more times taller than wide yield null, and the finally block still
            // closes the stream.
            if (ratio >= HEIGHT_WIDTH_RATIO_MAX) {
                return null;
            }
            // Up to 3:1 the size limit applies: quality 100 first, then 90, 80 and so on down to
            // 10. The last output is kept even if it is still too large.
            if (ratio <= HEIGHT_WIDTH_RATIO_MIN) {
                // compress the bitmap to jpg, into baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, MAX_JPG_QUALITY_100, baos);
                byteArray = baos.toByteArray();
                // 先以100压缩，再从90起循环判断尺寸，直至小于最大数值
                while (byteArray != null && byteArray.length > maxByteSize && quality > 0) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    byteArray = baos.toByteArray();
                    quality = quality - JPG_QUALITY_STRIDE;
                }
                baos.close();
                // The binary image data encoded with the Base64 editor
                imageString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            } else {
                // 配置为90
                quality = JPG_QUALITY_90;
                // compress the bitmap to jpg, into baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Between 3:1 and 20:1 there is a single pass at quality 90, and maxByteSize is
                // not checked.
                byteArray = baos.toByteArray();
                baos.close();
                // The binary image data encoded with the Base64 editor
                imageString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            ArTranslateLog.error(TAG, "encodeImage Exception .");
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                ArTranslateLog.error(TAG, "baos close fail.");
            }
        }
        ArTranslateLog.debug(TAG, "after compress quality is " + quality);
        return imageString;
    }

    /**
     * Scales to the given pixel size with filtering, then sets the result's config to ARGB_8888.
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int width, int height) {
        if (inputBitmap == null || inputBitmap.isRecycled()) {
            ArTranslateLog.error(TAG, "inputBitmap is null");
            return (Bitmap) Optional.empty().orElse(null);
        }
        ArTranslateLog.debug(TAG, "resizeBitmap started");
        long startTime = System.currentTimeMillis();
        Bitmap resized = Bitmap.createScaledBitmap(inputBitmap, width, height, true);
        if (resized.getConfig() != Bitmap.Config.ARGB_8888) {
            resized = resized.copy(Bitmap.Config.ARGB_8888, true);
        }
        long costTime = System.currentTimeMillis() - startTime;
        ArTranslateLog.debug(TAG, "resizeBitmap stopped, cost " + costTime + " ms.");
        return resized;
    }

    private static void closeStream(ByteArrayOutputStream baos) {
        if (baos != null) {
            try {
                baos.close();
            } catch (IOException e) {
                ArTranslateLog.error(TAG, "close stream error IOException.");
            }
        }
    }

    /**
     * Encodes the bitmap as base64 jpg at full quality.
     */
    public static String encodeImage(Bitmap currentBitmap) {
        // This overload has no recycled check and no size limit: one pass at quality 100.
        if (currentBitmap == null) {
            return (String) Optional.empty().orElse(null);
        }
        ByteArrayOutputStream baos;
        String imageString;
        byte[] b;
        baos = new ByteArrayOutputStream();

        // Compress the bitmap to jpg, into baos
        currentBitmap.compress(Bitmap.CompressFormat.JPEG, MAX_JPG_QUALITY_100, baos);

        b = baos.toByteArray();
        // The binary image data encoded with the Base64 editor
        imageString = Base64.encodeToString(b, Base64.NO_WRAP);

        closeStream(baos);

        return imageString;
    }
}
