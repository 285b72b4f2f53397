/*
 * Turns screenshots or gallery images into spoken text: image captions, recognised face names, a
 * notice that text is present, OCR results and icon names. Two secure settings, for image
 * description and OCR, gate that work. The constructor reads them into volatile flags and
 * registers observers whose changes go to every registered switch listener, including the camera
 * controller and this object, which then connects or tears down the vision engine. Guide requests
 * go to the camera controller, or to the look controller when one was created. prepareFeatures
 * re-arms the observers and starts a daily feature-cache refresh on a shared static handler, and
 * release undoes both and destroys the detectors.
 */
package app.ai;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.accessibility.ailib.hiai.HiAiControl;
import com.huawei.accessibility.ailib.hiai.IconDetectProcessor;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;
import com.huawei.accessibility.ailib.hiai.OcrPreProcessor;
import com.huawei.accessibility.telrozo.interfaces.IAiAbilityCenter;
import com.huawei.accessibility.telrozo.interfaces.IAiContentSpeaker;
import com.huawei.accessibility.telrozo.interfaces.IAiSwitchChangeListener;
import com.huawei.accessibility.telrozo.interfaces.IHiAiConnectCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.camera.CameraControl;
import app.feature.cache.FeaturesCache;
import app.look.AccessibilityLookControl;

import telrozo.util.CommonUtils;
import telrozo.util.ReporterUtils;

public class RealAiAbility implements IAiAbilityCenter, IAiSwitchChangeListener {
    private static final String TAG = "RealAiAbility";

    /**
     * Created in the static block with the no-argument constructor, so it posts to the looper of
     * whichever thread first loads this class; it is shared by every instance for the daily
     * refresh.
     */
    public static Handler handler;

    /**
     * Static so that release can remove whatever runnable the latest prepareFeatures posted; the
     * runnable reschedules itself each time it runs.
     */
    public static Runnable dailyTaskRunnable;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms between feature-cache refreshes.
     */
    private static final long DAILY_TASK_DELAY_MS = 24 * 60 * 60 * 1000;

    public Context context;

    public CameraControl guideController;

    public AccessibilityLookControl accessibilityLookControl;

    /**
     * Cached copies of the two settings, written by the switch callbacks and read by the query
     * methods; volatile makes a write on the observer's thread visible to callers on other
     * threads.
     */
    public volatile boolean imageCaptionSwitchOn = false;

    public volatile boolean ocrSwitchOn = false;

    /**
     * Called in insertion order on each settings change; duplicates are not filtered, so a
     * listener added twice is called twice.
     */
    public List<IAiSwitchChangeListener> switchListeners;

    public ContentObserver imageDescriptionObserver;

    public ContentObserver ocrObserver;

    static {
        handler = new Handler();
    }

    public RealAiAbility(Context context, String... features) {
        switchListeners = new ArrayList<>();
        // The observers are built before the null-context check, so these fields exist even when
        // the constructor returns early. On a change, the setting is read again rather than
        // inferred from selfChange, and the fresh value goes to every listener.
        imageDescriptionObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.i(TAG, "onChange for image caption:" + selfChange);
                super.onChange(selfChange);
                boolean turnOn = isImageDescriptionEnabled();
                for (IAiSwitchChangeListener listener : switchListeners) {
                    listener.onImageCaptionSwitchChange(turnOn);
                }
            }
        };
        ocrObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.i(TAG, "onChange for ocr:" + selfChange);
                super.onChange(selfChange);
                boolean turnOn = isOCREnabled();
                for (IAiSwitchChangeListener listener : switchListeners) {
                    listener.onOcrSwitchChange(turnOn);
                }
            }
        };
        if (context == null) {
            Log.e(TAG, "context is null.");
            return;
        }
        this.context = context.getApplicationContext();
        guideController = CameraControl.getInstance(context);
        // The look controller is created only when the first extra feature names one specific
        // package; otherwise it stays null and the look-guide methods log and return.
        if (features != null && features.length > 0 && "com.huawei.accessibilitylook".equals(features[0])) {
            accessibilityLookControl = AccessibilityLookControl.getInstance(context);
        }
        // The camera controller is registered before this object, so on a change it is told before
        // this object's flags update and before the engine is reconnected or destroyed.
        registerSwitchListener(guideController);
        registerSwitchListener(this);
        watchSwitches();
    }

    /** Reads both switches and registers their observers. */
    private void watchSwitches() {
        // The flags are filled from the settings before the observers exist, and
        // notifyForDescendants is true for both URIs.
        imageCaptionSwitchOn = isImageDescriptionEnabled();
        ocrSwitchOn = isOCREnabled();
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(Settings.Secure.getUriFor("accessibility_image_description_enabled"), true, imageDescriptionObserver);
        contentResolver.registerContentObserver(Settings.Secure.getUriFor("accessibility_ocr_enabled"), true, ocrObserver);
    }

    @Override
    public boolean getDeviceSupport(IHiAiConnectCallback callback) {
        // Once the platform check passes, both processors are queried with the callback, because
        // each call is its own statement; the result is true only when face and OCR detection are
        // both supported.
        boolean isSupportAi = CommonUtils.isSupportAiAccessibility();
        if (!isSupportAi) {
            return false;
        }
        boolean supportFaceDetect = FaceDetectProcessor.getInstance(context).calcSupportFaceDetect(callback);
        boolean supportOcrDetect = OcrDetectProcessor.getInstance(context).calcSupportOcrDetect(callback);
        return supportFaceDetect && supportOcrDetect;
    }

    @Override
    public String startGuideInAccessibilityLook(Bitmap bitmap, boolean isAnnounce, boolean needResult) {
        Log.d(TAG, "startGuideInAccessibilityLook:");
        if (bitmap == null || accessibilityLookControl == null) {
            Log.e(TAG, "bitmap or mAccessibilityLookControl is null.");
            return "";
        }
        // Returns "" when the bitmap or the look controller is missing; otherwise it returns
        // whatever the controller produces.
        return accessibilityLookControl.startGuide(bitmap, isAnnounce, needResult);
    }

    @Override
    public void stopGuideInAccessibilityLook() {
        if (accessibilityLookControl == null) {
            Log.e(TAG, "mAccessibilityLookControl is null.");
            return;
        }
        accessibilityLookControl.stopGuide();
    }

    @Override
    public void informEndOfAiLookSpeech(String packageName) {
        Log.i(TAG, "informEndOfAiLookSpeech:" + packageName);
        if (accessibilityLookControl != null) {
            accessibilityLookControl.informEndOfSpeech(packageName);
        }
    }

    @Override
    public void startGuideInCamera(IAiContentSpeaker speaker) {
        if (speaker == null) {
            Log.e(TAG, "startGuideInCamera: speaker is null");
            return;
        }
        guideController.enterCamera(speaker);
    }

    @Override
    public void stopGuideInCamera() {
        guideController.exitCamera();
    }

    @Override
    public void informEndOfGuideSpeech(String content) {
        guideController.setStateOfAnnouncement(content);
    }

    @Override
    public String getAiAnnounceInGallery(AccessibilityNodeInfo imageInfo, String imageUri) {
        Log.i(TAG, "getAiAnnounceInGallery--->begin :" + System.currentTimeMillis());
        if (imageInfo == null) {
            Log.d(TAG, "imageInfo == null");
            return "";
        }
        // The result is the node's content description followed directly, with no separator, by
        // the describeBitmap output; if no bitmap can be loaded, only the description is returned.
        String announceInGallery = "";
        CharSequence imageDescription = imageInfo.getContentDescription();
        if (!TextUtils.isEmpty(imageDescription)) {
            announceInGallery = imageDescription.toString();
        }
        Bitmap bitmap = loadGalleryBitmap(imageInfo, imageUri);
        if (bitmap == null) {
            Log.e(TAG, "bitmap == null");
            return announceInGallery;
        }
        announceInGallery += describeBitmap(bitmap);
        Log.d(TAG, "getAiAnnounceInGallery--->end :" + System.currentTimeMillis() + ";announceInGallery = " + announceInGallery);
        return announceInGallery;
    }

    @Override
    public String getImageCaptionPreOcr(AccessibilityNodeInfo imageInfo) {
        Log.i(TAG, "getImageCaptionPreOcr--->begin :" + System.currentTimeMillis());
        if (imageInfo == null)  {
            return "";
        }
        // The 0, 0 size arguments match those loadGalleryBitmap uses when no real image size is
        // known.
        Bitmap bitmap = CommonUtils.captureNodeScreenshot(context, imageInfo, 0, 0);
        if (bitmap == null) {
            return "";
        }
        String caption = describeBitmap(bitmap);
        Log.d(TAG, "getImageCaptionPreOcr--->end :" + System.currentTimeMillis());
        // Unlike getImageCaption, this goes through describeBitmap and so honours both switches;
        // with both off it yields "".
        return "" + caption;
    }

    @Override
    public String getImageCaption(AccessibilityNodeInfo imageInfo) {
        Log.i(TAG, "getImageCaption--->begin :" + System.currentTimeMillis());
        if (imageInfo == null) {
            return "";
        }
        Bitmap bitmap = CommonUtils.captureNodeScreenshot(context, imageInfo, 0, 0);
        if (bitmap == null) {
            Log.i(TAG, "getImageCaption: bitmap == null");
            return "";
        }
        // Calls the caption processor directly with an extra true argument, bypassing the image
        // caption switch and skipping face and text detection.
        String imageCaption =
                ImageCaptionProcessor.getInstance(context)
                        .getImageCaptionContent(bitmap, true);
        Log.d(TAG, "getImageCaption--->end :" + System.currentTimeMillis() + ";getImageCaption: imageCaption ==" + imageCaption);
        return imageCaption;
    }

    @Override
    public String doOcr(AccessibilityNodeInfo imageInfo) {
        Log.i(TAG, "doOcr--->begin :" + System.currentTimeMillis());
        String ocrResult = "";
        // With the cached OCR flag off, OCR is skipped and "" returned; the node goes straight to
        // the processor without a screenshot here.
        if (ocrSwitchOn) {
            ocrResult = OcrDetectProcessor.getInstance(context).doOcrDetectText(imageInfo);
            Log.d(TAG, "doOcr--->end :" + System.currentTimeMillis());
        }
        return ocrResult;
    }

    @Override
    public void registerSwitchListener(IAiSwitchChangeListener listener) {
        switchListeners.add(listener);
    }

    @Override
    public void onImageCaptionSwitchChange(boolean turnOn) {
        Log.d(TAG, "onImageCaptionSwitchChange : " + turnOn);
        // Reached through the settings observer; the flag is updated before initOrDestroyEngine so
        // that method sees the new state.
        imageCaptionSwitchOn = turnOn;
        initOrDestroyEngine();
    }

    @Override
    public void onOcrSwitchChange(boolean turnOn) {
        Log.d(TAG, "onOcrSwitchChange : " + turnOn);
        ocrSwitchOn = turnOn;
        initOrDestroyEngine();
    }

    @Override
    public boolean isAiSwitchOn() {
        // Reads the cached flags, whereas isLanbeTorEnabled reads the settings again on each call.
        Log.i(TAG, "isAiSwitchOn: " + (imageCaptionSwitchOn || ocrSwitchOn));
        return imageCaptionSwitchOn || ocrSwitchOn;
    }

    @Override
    public String getNameOfIcon(Rect nodeRect) {
        String name = "";
        // With image caption off, no screenshot, detection or event report happens, and "" is
        // returned.
        if (imageCaptionSwitchOn) {
            Log.d(TAG, "getNameOfIcon--->begin :" + System.currentTimeMillis());
            Bitmap bitmap = CommonUtils.takeScreenshot(context, nodeRect);
            name = IconDetectProcessor.getInstance(context).getNameOfIcon(bitmap);
            ReporterUtils.reportEvent(context, 202);
            Log.d(TAG, "getNameOfIcon--->end:" + System.currentTimeMillis());
        }
        return name;
    }

    @Override
    public boolean isSupportObstacleAvoidance() {
        // Obstacle avoidance is reported as unsupported, and the activate and deactivate calls
        // below do nothing.
        return false;
    }

    @Override
    public void activateObstacleAvoidance() {
    }

    @Override
    public void deactivateObstacleAvoidance() {
    }

    @Override
    public void dailyActiveDotReport(String typeStr) {
        if (CommonUtils.isEmpty(typeStr)) {
            Log.e(TAG, "dailyActiveDotReport:dotType is null");
            return;
        }
        Log.d(TAG, "dailyActiveDotReport:dotType = " + typeStr);
        // "1" maps to 0 and "2" to 1; any other non-empty string keeps "" as the reported type
        // value.
        Object dotType = "";
        if ("1".equals(typeStr)) {
            dotType = 0;
        } else if ("2".equals(typeStr)) {
            dotType = 1;
        }
        Map<String, Object> params = ReporterUtils.createParamMap("type", dotType);
        ReporterUtils.reportEventWithContent(context, 207, params);
    }

    @Override
    public boolean isOCREnabled() {
        return CommonUtils.isSettingEnabled(context,
                "accessibility_ocr_enabled", 1, 0);
    }

    @Override
    public boolean isImageDescriptionEnabled() {
        return CommonUtils.isSettingEnabled(context,
                "accessibility_image_description_enabled", 1, 0);
    }

    @Override
    public boolean isLanbeTorEnabled() {
        // True when either setting is enabled right now, read live instead of from the cached
        // flags.
        return isImageDescriptionEnabled() || isOCREnabled();
    }

    @Override
    public boolean isInHwPhoto(String packageName) {
        return false;
    }

    @Override
    public boolean isInHwCamera(String packageName) {
        return false;
    }

    public final Bitmap loadGalleryBitmap(AccessibilityNodeInfo info, String imageUri) {
        Bitmap refinedBitmap = null;
        // Without a URI, the node's screenshot is captured with a 0, 0 size hint.
        if (CommonUtils.isEmpty(imageUri)) {
            refinedBitmap = CommonUtils.captureNodeScreenshot(context, info, 0, 0);
        } else {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(imageUri));
                int realImaWidth = bitmap == null ? 0 : bitmap.getWidth();
                int realImaHeight = bitmap == null ? 0 : bitmap.getHeight();
                Log.d(TAG, "realImaWidth:" + realImaWidth + "---realImaHeight:" + realImaHeight);
                // Only images whose sides are each under twice the other are used directly:
                // 4000×3000 passes (4000 < 6000, 3000 < 8000) and is scaled, while 1000×3000 fails
                // (3000 ≥ 2000) and falls back to a node screenshot given 1000 and 3000.
                if (bitmap != null && bitmap.getWidth() < bitmap.getHeight() * 2 && bitmap.getHeight() < bitmap.getWidth() * 2) {
                    refinedBitmap = scaleBitmap(bitmap);
                }
                // Also covers scaleBitmap returning null for a zero-sized image or a failed scale,
                // and a null decoded bitmap, whose size hint is then 0, 0.
                if (refinedBitmap == null) {
                    refinedBitmap = CommonUtils.captureNodeScreenshot(context, info, realImaWidth, realImaHeight);
                }
            } catch (IOException exception) {
                // A failed load from the URI falls back to the same screenshot with a 0, 0 size
                // hint as the no-URI case.
                refinedBitmap = CommonUtils.captureNodeScreenshot(context, info, 0, 0);
                Log.e(TAG, "getAiAnnounceInGallery: IOException" + exception.getMessage());
            }
        }
        return refinedBitmap;
    }

    public final String describeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String imageCaption = "";
        String faceName = "";
        String detectResult;
        Log.d(TAG, "mIsImageCaptionSwitchOn : " + imageCaptionSwitchOn);
        // The face name is only requested while the image caption switch is on, after the caption
        // itself.
        if (imageCaptionSwitchOn) {
            Log.d(TAG, "imageCaption: begin at " + System.currentTimeMillis());
            imageCaption =
                    ImageCaptionProcessor.getInstance(context)
                            .getImageCaptionContent(bitmap);
            Log.d(TAG,
                    "imageCaption: end at & faceName: begin at" + System.currentTimeMillis());
            faceName = FaceNameCaptioner.getInstance(context).getImageCaption(bitmap);
            Log.d(TAG, "faceName: end at " + System.currentTimeMillis());
        }
        Log.d(TAG, "mIsOcrSwitchOn : " + ocrSwitchOn);
        // Text detection adds only a fixed localized notice when text is found, never the text
        // itself; with OCR off, the detector is not called.
        detectResult =
                ocrSwitchOn && OcrPreProcessor.getInstance(context)
                        .doTextDetect(bitmap)
                        ? context.getString(R.string.detect_text_announce_setting)
                        : "";
        // Event 200 with type 0 is reported only when a face name was produced.
        if (!CommonUtils.isEmpty(faceName)) {
            Map<String, Object> paramMap = ReporterUtils.createParamMap("type", 0);
            ReporterUtils.reportEventWithContent(
                    context, 200, paramMap);
        }
        // The parts are joined with no separators, and any of them may be "".
        return imageCaption + faceName + detectResult;
    }

    public final Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        // The longer side is capped at 2700 and the aspect ratio kept: 4000×3000 gives scale
        // 2700/4000 = 0.675, so 2700×2025. Images within the cap come back as the same object.
        if (height > 2700 || width > 2700) {
            Matrix matrix = new Matrix();
            float scale = width > height ?  2700f / width : 2700f / height;
            matrix.postScale(scale, scale);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (newBitmap == null) {
                Log.w(TAG, "scaleBitmap -> newBitmap == null");
                return null;
            }
            Log.d(TAG, "scaleBitmap -> new width:" + newBitmap.getWidth() + "new height:" + newBitmap.getHeight());
            return newBitmap;
        }
        return bitmap;
    }

    public final void initOrDestroyEngine() {
        HiAiControl control = HiAiControl.getInstance(context);
        // While either switch is on, the engine connects only if not already connected, so
        // repeated switch events do not reconnect; with both off it is destroyed.
        if (imageCaptionSwitchOn || ocrSwitchOn) {
            if (!control.isServiceConnected()) {
                control.initVisionBase(null);
            } else {
                Log.i(TAG, "initOrDestroyEngine: connected");
            }
        } else {
            control.destroyEngine();
        }
    }

    @Override
    public void report(String typeName, Object type, int eventId) {
        Log.d(TAG, "report:");
        Map<String, Object> params = new HashMap<>();
        // An entry is added only when the key is non-empty and the value non-null; otherwise the
        // event is still reported, with an empty map.
        if (!TextUtils.isEmpty(typeName) && type != null) {
            params.put(typeName, type);
        }
        ReporterUtils.reportEventWithContent(context, eventId, params);
    }

    @Override
    public void prepareFeatures() {
        Log.d(TAG, "prepareFeatures");
        if (context != null) {
            // release() unregisters the observers, and a service created again reuses this
            // instance, so they are registered anew (never twice) and the switches read again.
            context.getContentResolver().unregisterContentObserver(imageDescriptionObserver);
            context.getContentResolver().unregisterContentObserver(ocrObserver);
            watchSwitches();
            // watchSwitches only updates this object's flags and fires no observer, so the camera
            // controller is told the re-read values directly.
            guideController.onImageCaptionSwitchChange(imageCaptionSwitchOn);
            guideController.onOcrSwitchChange(ocrSwitchOn);
        }
        // A new runnable is made on each call and posted at once, so the cache is prepared now and
        // then every DAILY_TASK_DELAY_MS.
        dailyTaskRunnable = new Runnable() {
            @Override
            public void run() {
                FeaturesCache.getInstance(context).prepareFeatures();
                handler.postDelayed(dailyTaskRunnable, DAILY_TASK_DELAY_MS);
            }
        };
        handler.post(dailyTaskRunnable);
    }

    @Override
    public void release() {
        Log.i(TAG, "release");
        if (context != null) {
            // The observers are removed first so that a later settings change cannot call
            // initOrDestroyEngine and reconnect the engine destroyed below.
            context.getContentResolver().unregisterContentObserver(imageDescriptionObserver);
            context.getContentResolver().unregisterContentObserver(ocrObserver);
        }
        // Removes the pending daily refresh by matching the runnable stored in the static field.
        handler.removeCallbacks(dailyTaskRunnable);
        CommonUtils.destroyAllAiDetectors(context);
        HiAiControl.getInstance(context).destroyEngine();
        // The camera guide is also exited, so no camera guidance continues after the detectors and
        // engine are gone.
        guideController.exitCamera();
    }
}
