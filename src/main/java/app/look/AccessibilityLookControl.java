package app.look;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;

import telrozo.util.CommonUtils;

/**
 * Guide for the AI Look app: describes the pictures that app hands over (caption, then any text
 * found), the same way the camera guide describes its surroundings. The app speaks an announced
 * result itself and reports its end (informEndOfSpeech); until then no new result is made, so
 * results do not pile up while one is being spoken.
 */
public class AccessibilityLookControl {
    private static final String TAG = "AccessibilityLookControl";

    private static volatile AccessibilityLookControl sInstance;

    private final Context context;

    private volatile boolean speaking = false;

    private AccessibilityLookControl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AccessibilityLookControl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccessibilityLookControl.class) {
                if (sInstance == null) {
                    sInstance = new AccessibilityLookControl(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The caption is included when needCaption is set and image description is on; text found by
     * OCR follows when OCR is on. "" while an earlier announced result is still being spoken.
     */
    public String startGuide(Bitmap bitmap, boolean isAnnounce, boolean needCaption) {
        if (speaking) {
            Log.d(TAG, "startGuide: still speaking the last result");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (needCaption && CommonUtils.isSettingEnabled(context, "accessibility_image_description_enabled", 1, 0)) {
            sb.append(ImageCaptionProcessor.getInstance(context).getImageCaptionContent(bitmap));
        }
        if (CommonUtils.isSettingEnabled(context, "accessibility_ocr_enabled", 1, 0)) {
            String ocrResult = OcrDetectProcessor.getInstance(context).getOcrDetectText(bitmap, 0);
            if (!CommonUtils.isEmpty(ocrResult)) {
                sb.append(context.getString(R.string.detect_text)).append(ocrResult);
            }
        }
        speaking = isAnnounce && sb.length() > 0;
        return sb.toString();
    }

    public void stopGuide() {
        Log.i(TAG, "stopGuide");
        speaking = false;
    }

    public void informEndOfSpeech(String utteranceId) {
        Log.i(TAG, "informEndOfSpeech: " + utteranceId);
        speaking = false;
    }
}
