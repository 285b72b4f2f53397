/*
 * Contract for the AI accessibility features: image captions and OCR text for accessibility nodes,
 * icon naming by screen rectangle, switch and device-support queries, obstacle avoidance, camera
 * and look guidance, and usage reporting. AiAbilityCenter implements it by forwarding each method
 * unchanged to RealAiAbility.
 */
package com.huawei.accessibility.telrozo.interfaces;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public interface IAiAbilityCenter {
    void prepareFeatures();

    boolean getDeviceSupport(IHiAiConnectCallback callback);

    String getImageCaptionPreOcr(AccessibilityNodeInfo node);

    String getAiAnnounceInGallery(AccessibilityNodeInfo node,
            String ocrText);

    String getImageCaption(AccessibilityNodeInfo node);

    String doOcr(AccessibilityNodeInfo node);

    void dailyActiveDotReport(String packageName);

    void release();

    String getNameOfIcon(Rect targetCoordinateRect);

    /**
     * The listener gets the image caption and OCR switch states through IAiSwitchChangeListener.
     */
    void registerSwitchListener(IAiSwitchChangeListener listener);

    boolean isLanbeTorEnabled();

    boolean isSupportObstacleAvoidance();

    void activateObstacleAvoidance();

    void deactivateObstacleAvoidance();

    boolean isAiSwitchOn();

    boolean isImageDescriptionEnabled();

    boolean isOCREnabled();

    void report(String packageName, Object object, int content);

    /**
     * The speaker gets text together with an error code through IAiContentSpeaker.speak.
     */
    void startGuideInCamera(IAiContentSpeaker speaker);

    void stopGuideInCamera();

    String startGuideInAccessibilityLook(Bitmap bitmap, boolean autoSpeech, boolean needCaption);

    void stopGuideInAccessibilityLook();

    void informEndOfAiLookSpeech(String errCode);

    void informEndOfGuideSpeech(String errCode);

    boolean isInHwCamera(String packageName);

    boolean isInHwPhoto(String packageName);
}
