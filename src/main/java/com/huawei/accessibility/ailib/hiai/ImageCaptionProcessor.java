/*
 * Produces a text caption for a bitmap through the vision service's accessibility detector, and
 * reports whether the caption plugin is present. A single process-wide instance holds the
 * application context and one lazily built detector. The caption and plugin queries first make
 * sure the shared HiAiControl service is connected, starting it and waiting if needed, and then
 * call initImageCaptionDetect before using mImageDetector. clearImageDetector drops the detector,
 * so the next query builds and prepares a new one. The plugin answer is cached in settings so it
 * can still be given when the service cannot be reached.
 */
package com.huawei.accessibility.ailib.hiai;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.accessibility.ailib.R;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.image.detector.AccessibilityDetector;
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityResult;

import telrozo.util.CommonUtils;

public class ImageCaptionProcessor {
    private static final String TAG = "ImageCaptionProcessor";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ImageCaptionProcessor sInstance;

    /**
     * Null until initImageCaptionDetect first runs, and null again after clearImageDetector, so
     * getImageDetector can return null.
     */
    private AccessibilityDetector mImageDetector;

    private Context mContext;

    private ImageCaptionProcessor(Context context) {
        // Keeps the application context rather than the caller's, because the singleton lives on
        // past whichever component first asked for it.
        this.mContext = context.getApplicationContext();
    }

    private AccessibilityConfiguration getConfiguration() {
        return new AccessibilityConfiguration.Builder()
                .setProcessMode(0)
                .setDetectType(1)
                .build();
    }

    /**
     * The context from the first call wins; later calls ignore their argument and return the same
     * instance.
     */
    public static ImageCaptionProcessor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ImageCaptionProcessor.class) {
                if (sInstance == null) {
                    sInstance = new ImageCaptionProcessor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds, configures and prepares the detector only when none exists, so repeated calls are
     * cheap; it does not connect the service itself.
     */
    private void initImageCaptionDetect() {
        if (this.mImageDetector == null) {
            Log.i(TAG, "initImageCaptionDetect:");
            this.mImageDetector = new AccessibilityDetector(this.mContext);
            AccessibilityConfiguration config = getConfiguration();
            this.mImageDetector.setDetectConfig(config);
            // The prepare() result is only logged; the detector stays assigned whatever prepare()
            // returns.
            Log.i(TAG, "initImageCaptionDetect:detector.prepare()=" + this.mImageDetector.prepare());
        }
    }

    /**
     * @Description: [get image detector]
     */
    public AccessibilityDetector getImageDetector() {
        return mImageDetector;
    }

    /**
     * @Description: [Judge whether the image caption plugin is downloaded]
     * @Return: true for download
     */
    public boolean isImageCaptionPluginDownloaded() {
        Log.i(TAG, "isImageCaptionPluginDownloaded");
        HiAiControl inst = HiAiControl.getInstance(mContext);
        // When the service is down, it is started with no callback and this thread blocks in
        // waitServiceConnect before checking again.
        if (!inst.isServiceConnected()) {
            Log.i(TAG, "isImageCaptionPluginDownloaded -> service not connect, init vision base.");
            inst.initVisionBase(null);
            inst.waitServiceConnect();

            // If the service is still not connected, the last answer stored in settings is
            // returned and the detector is never queried.
            if (!inst.isServiceConnected()) {
                // A cached status of 0 marks the plugin as downloaded
                boolean isCachedPluginDownloaded = (CommonUtils.getPluginDownloadStatus(mContext,
                        "image_cached_plugin_download_status") == 0);
                Log.e(TAG, "isImageCaptionPluginDownloaded -> service not connected.isCachedPluginDownlo"
                        + "aded:" + isCachedPluginDownloaded);
                return isCachedPluginDownloaded;
            }
        }

        initImageCaptionDetect();
        int availability = mImageDetector.getAvailability();
        // Any availability other than -6 counts as downloaded, so -2, the value
        // isOldBaseNotSupportingIc checks for, still yields true here.
        boolean isCachedPluginDownloaded = availability != -6;

        // Stores the fresh answer so that the disconnected branch above can return it on a later
        // call.
        CommonUtils.putPluginDownloadToSettings(mContext, "image_cached_plugin_download_status",
                isCachedPluginDownloaded ? 0 : 1);
        Log.i(TAG, "isImageCaptionPluginDownloaded:getAvailability=" + mImageDetector.getAvailability());
        return isCachedPluginDownloaded;
    }

    /**
     * True only when availability is exactly -2; it builds the detector if needed but does not
     * connect the service first.
     */
    public boolean isOldBaseNotSupportingIc() {
        Log.d(TAG, "isOldBaseNotSupportingIc:");
        initImageCaptionDetect();
        return mImageDetector.getAvailability() == -2;
    }

    /**
     * clear image detector
     */
    public void clearImageDetector() {
        mImageDetector = null;
    }

    /**
     * @Description: [Get image caption content of the bitmap]
     * @Param: bitmap
     */
    public String getImageCaptionContent(final android.graphics.Bitmap bitmap, boolean... isByShortcutMenu) {
        // The optional flag matters only when detection fails: if its first element is true, the
        // localized empty-description string is returned instead of "".
        Log.i(TAG, "getImageCaption");

        if (bitmap == null) {
            Log.e(TAG, "getImageCaption：bitmap = null");
            return "";
        }

        Log.i(TAG, "getImageCaption:image.size=" + bitmap.getWidth() + "----" + bitmap.getHeight());
        // Detection runs on a mutable ARGB_8888 copy, so the caller's bitmap is not changed.
        VisionImage image = VisionImage.fromBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));

        if (image == null) {
            Log.e(TAG, "getImageCaption:image = null");
            return "";
        }

        HiAiControl inst = HiAiControl.getInstance(mContext);
        if (!inst.isServiceConnected()) {
            Log.i(TAG, "getImageCaption: service not connect, init vision base.");
            inst.initVisionBase(null);
            inst.waitServiceConnect();

            if (!inst.isServiceConnected()) {
                Log.e(TAG, "getImageCaption: service not connected.");
                return "";
            }
        }
        initImageCaptionDetect();

        AccessibilityResult result = new AccessibilityResult();
        Log.d(TAG, "getImageCaptionContent: isLanguageChina=" + CommonUtils.isLanguageChina());
        // Requests language type 0 when CommonUtils reports a Chinese locale, and 1 otherwise.
        result.setLanguageType(CommonUtils.isLanguageChina() ? 0 : 1);

        int resultCode = mImageDetector.detectImageCaption(image, result, null);
        if (resultCode != 0) {
            Log.e(TAG, "getImageCaption: resultCode = " + resultCode);

            if (isByShortcutMenu != null && isByShortcutMenu.length > 0 && isByShortcutMenu[0]) {
                Log.i(TAG, "isByShortcutMenu: true");
                return mContext.getString(R.string.ai_image_desc_empty);
            }

            return "";
        }
        String text = result.getText();
        Log.d(TAG, "getImageCaptionContent: getLanguageType=" + result.getLanguageType());
        Log.d(TAG, "getImageCaption:result.getText=" + text);

        // A successful but empty caption becomes the localized empty-description string; a
        // non-empty one gets a trailing comma, so "a dog on grass" is returned as "a dog on
        // grass,".
        if (CommonUtils.isEmpty(text)) {
            text = mContext.getString(R.string.ai_image_desc_empty);
        } else {
            text = text + ",";
        }
        return text;
    }
}
