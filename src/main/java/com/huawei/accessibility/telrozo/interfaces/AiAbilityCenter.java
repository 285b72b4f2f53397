/*
 * Exposes the IAiAbilityCenter operations as a process-wide singleton that forwards every call to
 * one RealAiAbility built on first access, passing arguments and return values through unchanged.
 * getInstance returns null whenever CommonUtils.isScreenReaderApp rejects the given context, so
 * callers must check for null before use. The RealAiAbility receives the context and soName from
 * the first call that gets past that check. No state is kept here beyond the instance and its
 * RealAiAbility.
 */
package com.huawei.accessibility.telrozo.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import app.ai.RealAiAbility;

import telrozo.util.CommonUtils;

public class AiAbilityCenter implements IAiAbilityCenter {
    /**
     * volatile so that a thread reading a non-null value in the unlocked first check sees a fully
     * constructed instance.
     */
    private static volatile AiAbilityCenter sInstance;
    /**
     * Target of every forwarded call; assigned only in the constructor.
     */
    private RealAiAbility mRealAiAbility;

    private AiAbilityCenter(Context context, String... soName) {
        mRealAiAbility = new RealAiAbility(context, soName);
    }

    public static AiAbilityCenter getInstance(Context context, String... soName) {
        // This check runs on every call, before the singleton check, so an existing instance is
        // still withheld (null is returned) from a context that fails it.
        if (!CommonUtils.isScreenReaderApp(context)) {
            return null;
        }
        // Double-checked locking: the unlocked test avoids taking the lock once the instance
        // exists, and the second test inside the lock stops two threads that both saw null from
        // building two instances.
        if (sInstance == null) {
            synchronized (AiAbilityCenter.class) {
                if (sInstance == null) {
                    // The context and soName from this first call are kept in the RealAiAbility;
                    // the arguments of later calls have no effect.
                    sInstance = new AiAbilityCenter(context, soName);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void prepareFeatures() {
        mRealAiAbility.prepareFeatures();
    }

    @Override
    public boolean getDeviceSupport(IHiAiConnectCallback callback) {
        return mRealAiAbility.getDeviceSupport(callback);
    }

    @Override
    public String getImageCaptionPreOcr(AccessibilityNodeInfo node) {
        return mRealAiAbility.getImageCaptionPreOcr(node);
    }

    @Override
    public String getAiAnnounceInGallery(AccessibilityNodeInfo node,
            String ocrText) {
        return mRealAiAbility.getAiAnnounceInGallery(node, ocrText);
    }

    @Override
    public String getImageCaption(AccessibilityNodeInfo node) {
        return mRealAiAbility.getImageCaption(node);
    }

    @Override
    public String doOcr(AccessibilityNodeInfo node) {
        return mRealAiAbility.doOcr(node);
    }

    @Override
    public void dailyActiveDotReport(String packageName) {
        mRealAiAbility.dailyActiveDotReport(packageName);
    }

    @Override
    public void release() {
        // The call is forwarded, but sInstance still points at this object, so getInstance keeps
        // returning this same instance afterwards.
        mRealAiAbility.release();
    }

    @Override
    public String getNameOfIcon(Rect targetCoordinateRect) {
        return mRealAiAbility.getNameOfIcon(targetCoordinateRect);
    }

    @Override
    public boolean isImageDescriptionEnabled() {
        return mRealAiAbility.isImageDescriptionEnabled();
    }

    @Override
    public boolean isOCREnabled() {
        return mRealAiAbility.isOCREnabled();
    }

    @Override
    public void registerSwitchListener(IAiSwitchChangeListener listener) {
        mRealAiAbility.registerSwitchListener(listener);
    }

    @Override
    public boolean isLanbeTorEnabled() {
        return mRealAiAbility.isLanbeTorEnabled();
    }

    @Override
    public boolean isSupportObstacleAvoidance() {
        return mRealAiAbility.isSupportObstacleAvoidance();
    }

    @Override
    public void activateObstacleAvoidance() {
        mRealAiAbility.activateObstacleAvoidance();
    }

    @Override
    public void deactivateObstacleAvoidance() {
        mRealAiAbility.deactivateObstacleAvoidance();
    }

    @Override
    public boolean isAiSwitchOn() {
        return mRealAiAbility.isAiSwitchOn();
    }

    @Override
    public void report(String packageName, Object object, int content) {
        mRealAiAbility.report(packageName, object, content);
    }

    @Override
    public void startGuideInCamera(IAiContentSpeaker speaker) {
        mRealAiAbility.startGuideInCamera(speaker);
    }

    @Override
    public void stopGuideInCamera() {
        mRealAiAbility.stopGuideInCamera();
    }

    @Override
    public String startGuideInAccessibilityLook(Bitmap bitmap, boolean autoSpeech,
            boolean needCaption) {
        return mRealAiAbility.startGuideInAccessibilityLook(bitmap, autoSpeech, needCaption);
    }

    @Override
    public void stopGuideInAccessibilityLook() {
        mRealAiAbility.stopGuideInAccessibilityLook();
    }

    @Override
    public void informEndOfGuideSpeech(String errCode) {
        mRealAiAbility.informEndOfGuideSpeech(errCode);
    }

    @Override
    public boolean isInHwCamera(String packageName) {
        return mRealAiAbility.isInHwCamera(packageName);
    }

    @Override
    public boolean isInHwPhoto(String packageName) {
        return mRealAiAbility.isInHwPhoto(packageName);
    }

    @Override
    public void informEndOfAiLookSpeech(String errCode) {
        mRealAiAbility.informEndOfAiLookSpeech(errCode);
    }
}
