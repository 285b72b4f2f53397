/*
 * Wraps a native text-detection model. prepareModel loads the native library and the model file
 * once per process, and checkGalleryBubble runs the model on a bitmap and passes the output to
 * BubbleHelper to decide whether to show a bubble. Both paths hold one static lock, so loading and
 * detection are serialized across all instances. The model-loaded flag is static as well, so
 * detection returns false until some instance's prepareModel has returned 0. Each detection
 * replaces this instance's result and positions fields.
 */
package com.huawei.textglance;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;
import com.huawei.hiai.ocrcommon.utils.AppUtil;

import java.util.ArrayList;

import metrics.TextGlanceResult;

public class TextGlanceDetector {
    private static final String TAG = TextGlanceDetector.class.getSimpleName();

    public enum DetectMode {
        GALLERY,            // 相册
        SCREENSHOT          // 截图
    }

    private Context context;

    private TextGlanceResult result;

    /**
     * Read by prepareModel to choose the isForHiAI flag it passes to loadModel.
     */
    private DetectMode mode;

    /**
     * Holds the lines parsed from the most recent detection; it is cleared at the start of each
     * call.
     */
    private ArrayList<ArrayList<Float>> positions;
    /**
     * Shared by all instances and set only when loadModel returns 0, so a failed load lets a later
     * prepareModel call retry.
     */
    private static boolean modelLoaded = false;
    private static final Object lock = new Object();

    /**
     * context must be non-null, because its package name is read right away.
     */
    public TextGlanceDetector(Context context) {
        this.context = context;
        ArTranslateLog.info(TAG, "caller:" + this.context.getPackageName());
    }

    public boolean checkGalleryBubble(Bitmap inbitmap) {
        return detectBubble(inbitmap, DetectMode.GALLERY);
    }

    private boolean detectBubble(Bitmap inbitmap, DetectMode type) {
        String version = "v8.2.0";
        ArTranslateLog.info(TAG, "isShowBubble, version : " + version);
        synchronized (lock) {
            // Stale lines and metrics from the previous call are dropped before anything can
            // return early.
            positions = null;
            result = new TextGlanceResult();
            result.setVersion(version);
            // Bitmap validation comes before the model-loaded check, so the result records the
            // image size even when the model is not ready.
            if (!BubbleHelper.checkInputBitmap(inbitmap, result)) {
                ArTranslateLog.error(TAG, "checkInputParam fail");
                result.setShowBubble(false);
                return false;
            }
            if (!modelLoaded) {
                ArTranslateLog.error(TAG, "so need load first.");
                result.setShowBubble(false);
                return false;
            }
            long timeStamp = System.currentTimeMillis();
            boolean recycleSrc = false;
            // the model runs on ARGB_8888 input, other configs are copied first
            if (!inbitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
                // The copy is a new bitmap, so the caller's bitmap is never changed.
                inbitmap = inbitmap.copy(Bitmap.Config.ARGB_8888, true);
                recycleSrc = true;
                ArTranslateLog.warning(TAG, " copy bitmap cost : "
                        + (System.currentTimeMillis() - timeStamp));
            }
            // A one-element out-parameter that the native code fills with its status code.
            int[] resultCode = new int[1];
            float[] corr = runModel(inbitmap, resultCode);
            // Only the local copy is recycled; the caller's bitmap is left as it was.
            if (recycleSrc) {
                inbitmap.recycle();
            }
            ArTranslateLog.info(TAG, "run model cost : "
                    + (System.currentTimeMillis() - timeStamp) + ",result code = " + resultCode[0]);
            result.setResultCode(resultCode[0]);
            positions = BubbleHelper.convertCorrResult(corr);
            // Covers both empty model output and output whose first record is malformed.
            if (positions.size() == 0) {
                result.setShowBubble(false);
                return false;
            }
            boolean isShow = BubbleHelper.checkShowBubble(positions, result,
                    inbitmap.getWidth(), inbitmap.getHeight(), type);
            result.setShowBubble(isShow);
            ArTranslateLog.info(TAG, "type = " + type + "showBubble = " + isShow);
            return isShow;
        }
    }

    private boolean loadNativeLibrary() {
        try {
            System.loadLibrary("text_glance");
        } catch (UnsatisfiedLinkError error) {
            ArTranslateLog.error(TAG, "load text_glance so fail! error : " + error.getClass().getSimpleName());
            ArTranslateLog.debug(TAG, "UnsatisfiedLinkError" + error.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns 0 if the model is already loaded or loads now. It returns -4 for a null AssetManager
     * or context, a failed library load or an empty cache path; otherwise it passes on the native
     * loadModel code.
     */
    public int prepareModel(AssetManager assets) {
        ArTranslateLog.info(TAG, "start load model");
        synchronized (lock) {
            if (modelLoaded) {
                ArTranslateLog.info(TAG, "model has been loaded.");
                return 0;
            }
            if (assets == null || context == null) {
                ArTranslateLog.error(TAG, "AssetManager or context is null!");
                return -4;
            }
            long timeStamp = System.currentTimeMillis();
            boolean isSoLoadSucceed = loadNativeLibrary();
            if (!isSoLoadSucceed) {
                ArTranslateLog.error(TAG, "load so failed!");
                return -4;
            }
            ArTranslateLog.info(TAG, "load so succeed.");
            String modelName = "cv_textGlance_fp16.ms";
            String modelCacheDir = AppUtil.getAppCachePath(context);
            if (TextUtils.isEmpty(modelCacheDir)) {
                ArTranslateLog.error(TAG, "modelCacheDir is empty!");
                return -4;
            }
            ArTranslateLog.debug(TAG, "modelCacheDir: " + modelCacheDir);
            // The model is read from assets using the app cache directory as its cache path.
            int result = loadModel(modelName, assets, modelCacheDir, mode == DetectMode.GALLERY);
            modelLoaded = (result == 0);
            ArTranslateLog.info(TAG, "load model result : " + result + ", cost : "
                    + (System.currentTimeMillis() - timeStamp) + "ms");
            return result;
        }
    }

    /**
     * Returns 0 on success, which is the only value that sets modelLoaded.
     */
    private native int loadModel(String name, AssetManager assets, String modelCachePath, boolean isForHiAI);

    /**
     * Returns the flat count-prefixed array that BubbleHelper.convertCorrResult parses, and writes
     * its status into result[0].
     */
    private native float[] runModel(Bitmap inputBitmap, int[] result);
}
