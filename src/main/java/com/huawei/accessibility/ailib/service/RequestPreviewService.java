/*
 * Bound service that exchanges Messenger messages with the camera to drive visual question
 * answering by long press. The camera binds, then sends messages that MessageHandler dispatches.
 * Each recognised message stores its replyTo in the static clientMessenger, which
 * requestCameraPreview later uses to ask the camera for a frame. A long press down checks
 * permission, network and first use before starting speech recognition, and releasing the press
 * stops it. Registered PreviewStateListeners hear true when the camera messenger arrives and false
 * on unbind.
 */
package com.huawei.accessibility.ailib.service;

import aihelper.AnnounceHelper;
import aihelper.CoverShowHelper;
import aihelper.ScreenReaderStatusHelper;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.ailib.hiai.asr.AsrHelper;
import com.huawei.accessibility.ailib.ui.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraControl;

import telrozo.util.JsonDataBuilder;
import telrozo.util.NetworkUtils;
import telrozo.util.ReporterUtils;
import telrozo.util.SharePreferenceUtils;

/**
 * Handles camera messages for visual question answering.
 */

public class RequestPreviewService extends Service {
    public static final int MSG_CAMERA_MESSENGER = 100;

    public static final String TAG = "RequestPreviewService";

    public static final String TIMESTAMP_KEY = "TIMESTAMP";

    public static final String INTELLIGENT_QA_KEY = "use_the_intelligent_QA_function";

    public static final int MSG_REQUEST_PREVIEW = 101;

    /**
     * Set in onBind and read by startRecognition, so it is only populated after a bind.
     */
    public static CameraControl assistantManager = null;

    /**
     * Overwritten with msg.replyTo by every recognised message, so it refers to the latest
     * sender's reply messenger.
     */
    public static Messenger clientMessenger;

    /**
     * Static, so listeners are shared by all instances of the service and are notified on the
     * camera-messenger message and on unbind.
     */
    public static List<PreviewStateListener> previewListeners = new ArrayList<>();

    public final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Sends MSG_REQUEST_PREVIEW with the timestamp under TIMESTAMP_KEY through clientMessenger,
     * which is only set once a camera message has been handled; a RemoteException is logged and
     * the request is dropped.
     */
    public static void requestCameraPreview(long timestamp) {
        Log.i(TAG, "requestCameraPreview: timestamp=" + timestamp);
        try {
            Message message = Message.obtain(null, MSG_REQUEST_PREVIEW);
            Bundle bundle = new Bundle();
            bundle.putLong(TIMESTAMP_KEY, timestamp);
            message.setData(bundle);
            clientMessenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException raised");
        }
    }

    public static void addPreviewListener(PreviewStateListener listener) {
        previewListeners.add(listener);
    }

    public final void enableVqaMode() {
        CoverShowHelper.getInstance().showAskCover();
        AnnounceHelper.getInstance().setInVqa(true);
        AnnounceHelper.getInstance().setActive(true);
        AnnounceHelper.getInstance()
                .speak(getString(R.string.announce_first_vqa_mode), "VqaFirstTips", true);
        SharePreferenceUtils.putSharedBoolean(
                this, "vqa_sp_file", "vqa_use_state", true);
    }

    /**
     * The bundle becomes a four-entry array in the order start margin, top margin, height, width,
     * and absent keys read as 0; the params are set before initCoverView runs.
     */
    public final void handlePreviewSize(Message msg) {
        if (msg.getData() == null) {
            Log.e(TAG, "handlePreviewSize: bundle is null");
            return;
        }

        final Bundle params = msg.getData();
        if (params == null) {
            Log.e(TAG, "handlePreviewSize: params null");
            return;
        }

        Log.i(TAG, "handlePreviewSize: params " + params);
        int[] previewParams =
                new int[] {
                    params.getInt("preview_margin_start_bundle_key"),
                    params.getInt("preview_margin_top_bundle_key"),
                    params.getInt("preview_height_bundle_key"),
                    params.getInt("preview_width_bundle_key"),
                };
        CoverShowHelper.getInstance().setPreviewParams(previewParams);
        CoverShowHelper.getInstance().initCoverView(this);
    }

    public final void handleLongClickDown() {
        Log.i(TAG, "handleLongClickDown");
        if (!ScreenReaderStatusHelper.isVqaAndScreenReaderEnabled(this)) {
            Log.i(TAG, "handleLongClickDown: not in camera or vqa closed");
            return;
        }

        // Without microphone permission, the press opens PermissionActivity in a new task and ends
        // there, so the user has to press again after granting it.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "handleLongClickDown: no RECORD_AUDIO permission");
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                NetworkUtils.showToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                return;
            }

            // Example: on the first press the stored flag is false, so enableVqaMode plays the
            // intro and writes true; the next press reaches startRecognition.
            if (isFirstVqaUse()) {
                enableVqaMode();
                return;
            }

            startRecognition();
        }
    }

    public final void handleLongClickUp() {
        Log.i(TAG, "handleLongClickUp");
        // If the release arrives while the announcer is active, it only clears the VQA flags and
        // leaves the cover and speech recognition untouched.
        if (AnnounceHelper.getInstance().isActive()) {
            Log.i(TAG, "handleLongClickUp: tip interrupt by click up");
            AnnounceHelper.getInstance().setInVqa(false);
            AnnounceHelper.getInstance().setVqaProcessing(false);
            return;
        }

        if (!ScreenReaderStatusHelper.isVqaAndScreenReaderEnabled(this)) {
            Log.i(TAG, "handleLongClickUp: not in camera or vqa closed");
            return;
        }

        if (!AnnounceHelper.getInstance().isInVqa()) {
            Log.i(TAG, "handleLongClickUp: not in vqa");
            return;
        }

        // On an ordinary release, VQA is left, the ask cover is hidden and the speech recognition
        // started by startRecognition is stopped.
        AnnounceHelper.getInstance().setInVqa(false);
        CoverShowHelper.getInstance().cancelAskCover();
        AsrHelper.getInstance(this).stopAsr();
    }

    public final boolean isFirstVqaUse() {
        return !SharePreferenceUtils.getSharedBoolean(
                this,
                "vqa_sp_file",
                "vqa_use_state",
                false);
    }

    public final void startRecognition() {
        // VQA is marked active first, so the isInVqa check in handleLongClickUp lets the later
        // release stop recognition.
        AnnounceHelper.getInstance().setInVqa(true);
        assistantManager.requestVqaPreview();
        AsrHelper.getInstance(this).startAsr();
        // Each recognition start sends one usage report.
        reportIntelligentQaUsage();
        CoverShowHelper.getInstance().updateRotation();
        CoverShowHelper.getInstance().showAskCover();
    }

    public final void reportIntelligentQaUsage() {
        JsonDataBuilder jsonDataBuilder = new JsonDataBuilder();
        jsonDataBuilder.putString("INTELLIGENT_QA", INTELLIGENT_QA_KEY);
        ReporterUtils.reportJsonData(
                getApplicationContext(), 9,
                jsonDataBuilder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Binding sets the announcer's bound flag and obtains CameraControl; onUnbind clears the
        // flag and tells listeners that VQA ended.
        AnnounceHelper.getInstance().setServiceBound(true);
        RequestPreviewService.assistantManager = CameraControl.getInstance(this);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        AnnounceHelper.getInstance().setVqaProcessing(false);
        AnnounceHelper.getInstance().setServiceBound(false);
        for (PreviewStateListener listener : previewListeners) {
            listener.onVqaStateChanged(false);
        }
        return super.onUnbind(intent);
    }

    /**
     * Built without an explicit looper from the service's field initializer, so it handles
     * messages on the thread that created the service, in arrival order.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.e(TAG, "handleMessage: msg is null");
                return;
            }

            Log.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_CAMERA_MESSENGER:
                    Log.i(TAG, "handleMessage: MSG_CAMERA_MESSENGER received");
                    // Only this message tells listeners that VQA started; the other codes just
                    // record the reply messenger.
                    clientMessenger = msg.replyTo;
                    for (PreviewStateListener listener : previewListeners) {
                        listener.onVqaStateChanged(true);
                    }
                    break;

                // preview size
                case 112:
                    clientMessenger = msg.replyTo;
                    handlePreviewSize(msg);
                    break;

                // long click down
                case 110:
                    clientMessenger = msg.replyTo;
                    handleLongClickDown();
                    break;

                // long click up
                case 111:
                    clientMessenger = msg.replyTo;
                    handleLongClickUp();
                    break;

                // volume up / volume down
                case 113:
                case 114:
                    clientMessenger = msg.replyTo;
                    // Both volume keys stop every announcement in progress.
                    AnnounceHelper.getInstance().stopAll();
                    break;

                // Unknown codes are ignored and leave clientMessenger unchanged.
                default:
                    break;
            }
        }
    }

    public interface PreviewStateListener {
        void onVqaStateChanged(boolean isVqaStarted);
    }
}
