/*
 * Connects the Huawei AI ability service to the screen reader's speech. As the active window's
 * package changes, it starts or stops a camera guide and marks an AILook mode. It speaks the text
 * that the camera guide passes to speak and the AILook announcements, then reports each utterance
 * id back as ended. A single pendingUtteranceId is shared by both paths: it is set when speech
 * starts and cleared by whichever completion listener, delayed handler or interrupting event
 * reports it. When the speech controller is not ready, speak reports the end through
 * SpeechDetectHandler without speaking.
 */
package accessibility.focus;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;
import com.huawei.accessibility.telrozo.interfaces.IAiContentSpeaker;

import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.EventTextUtil;
import tts.Logger;
import tts.MessageHandler;
import tts.NodeUtils;

/**
 * 华为相机引导与 AILook 朗读的处理器。<br/>
 */
public class HuaweiAiProcessor implements AccessibilityEventHandler, IAiContentSpeaker {
    private static final String TAG = "ProcessorHuaweiAI";

    /**
     * 语音控制器未就绪时，延迟通知引导语音结束。
     */
    private static class SpeechDetectHandler extends MessageHandler<HuaweiAiProcessor> {
        private String text;
        private String utteranceId;

        public SpeechDetectHandler(HuaweiAiProcessor owner) {
            super(owner);
        }

        /**
         * Only the latest text and id are kept. Removing message 1 before sending restarts the 200
         * ms timer, so several calls in quick succession produce one notice, for the last id.
         */
        public void informCameraSpeechEndDelayed(String text, String utteranceId) {
            this.text = text;
            this.utteranceId = utteranceId;
            Logger.debug(TAG, "SpeechDetectHandler informCameraSpeechEndDelayed called.");
            removeMessages(1);
            sendEmptyMessageDelayed(1, 200);
        }

        @Override
        protected void handleMessage(Message msg, HuaweiAiProcessor owner) {
            Logger.info(TAG, "SpeechDetectHandler, handleMessage, msg: %d", msg.what);
            if (msg.what == 1) {
                Logger.info(TAG, "Call cameraSpeechEnd from SpeechDetectHandler, text: %s, utteranceId: %s",
                        text, utteranceId);
                // The text is only logged; only the id is reported.
                owner.informGuideSpeechDelayed(utteranceId);
            }
        }
    }

    private ScreenReaderService service;
    private Speaker speechController;
    /**
     * The start and range listeners only log; they are passed to speak to fill those slots.
     */
    private Speaker.UtteranceStartListener utteranceStartListener = new Speaker.UtteranceStartListener() {
        @Override
        public void run() {
            Logger.debug(TAG, "Utterance start.");
        }
    };
    private Speaker.UtteranceRangeListener utteranceRangeListener = new Speaker.UtteranceRangeListener() {
        @Override
        public void onRangeStart(int start, int end) {
            Logger.debug(TAG, "Utterance range start.");
        }
    };
    /**
     * Passed as the completion callback of the camera speak call. The id is cleared before it is
     * reported, so the interrupt handling in onAccessibilityEvent cannot report the same id again.
     */
    private Speaker.ModeChangeListener utteranceCompleteListener = new Speaker.ModeChangeListener() {
        @Override
        public void onModeChanged(int status) {
            Logger.debug(TAG, "Utterance complete.");
            if (pendingUtteranceId != null) {
                Logger.info(TAG, "Call informEndOfGuideSpeech with %s", pendingUtteranceId);
                String utteranceId = pendingUtteranceId;
                pendingUtteranceId = null;
                AiAbilityCenter.getInstance(service).informEndOfGuideSpeech(utteranceId);
            }
        }
    };

    /**
     * Set when an AILook window becomes active. stopAiLookGuide sends a stop only while this flag
     * is true.
     */
    private boolean aiLookActive;
    /**
     * Guards startCameraGuide and stopCameraGuide, so the AI service is told to start or stop only
     * when the state actually changes.
     */
    private boolean cameraGuideActive;
    /**
     * Id of the last utterance whose end has not been reported. Camera and AILook speech share it,
     * so starting one overwrites an id still pending from the other.
     */
    private String pendingUtteranceId;
    private Speaker.ModeChangeListener aiLookCallback;
    /**
     * Created on the first speak call made while the controller is not ready.
     */
    private SpeechDetectHandler speechDetectHandler;

    /**
     * Checks at once whether the camera is already in front, so the guide can start without
     * waiting for a window change. If no root is available yet, it retries once after 500 ms on
     * the service's main handler.
     */
    public HuaweiAiProcessor(ScreenReaderService service) {
        this.service = service;
        speechController = service.getSpeechController();

        AccessibilityNodeInfo root = this.service.getRootInActiveWindow();
        if (root != null) {
            Logger.info(TAG, "Init AI processor, root: %s", root);
            if (TextUtils.equals("com.huawei.camera", root.getPackageName())) {
                this.startCameraGuide();
            }
            NodeUtils.recycle(root);
            return;
        }
        Logger.debug(TAG, "Init AI processor, root is null.");

        // 根节点为空时，延迟后再取一次
        service.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessibilityNodeInfo root = HuaweiAiProcessor.this.service.getRootInActiveWindow();
                if (root != null) {
                    Logger.info(TAG, "Get root delayed: %s", root);
                } else {
                    Logger.debug(TAG, "Get root delayed, root is null.");
                }
                if (root != null && TextUtils.equals("com.huawei.camera", root.getPackageName())) {
                    HuaweiAiProcessor.this.startCameraGuide();
                }
                NodeUtils.recycle(root);
            }
        }, 500);
    }

    /**
     * Reports the end of a guide utterance that was never spoken; an empty id is ignored. The
     * shared pending id is also cleared, which drops any id still waiting from an earlier spoken
     * utterance.
     */
    private void informGuideSpeechDelayed(String utteranceId) {
        if (!TextUtils.isEmpty(utteranceId)) {
            pendingUtteranceId = null;
            Logger.info(TAG, "Call informEndOfGuideSpeech with %s delayed.", utteranceId);
            AiAbilityCenter.getInstance(service).informEndOfGuideSpeech(utteranceId);
        }
    }

    private void speakAiLook(CharSequence text, final String utteranceId) {
        // The callback is built once and reused. It reports to the AI center instance for the
        // AILook package, not to the default one used by the camera path.
        if (aiLookCallback == null) {
            aiLookCallback = new Speaker.ModeChangeListener() {
                @Override
                public void onModeChanged(int status) {
                    if (pendingUtteranceId != null) {
                        String utteranceId = pendingUtteranceId;
                        pendingUtteranceId = null;
                        Logger.info(TAG, "Speak for AILook completed, status: %d, UtteranceId: %s", status, utteranceId);
                        AiAbilityCenter.getInstance(service, "com.huawei.accessibilitylook").informEndOfAiLookSpeech(utteranceId);
                    }
                }
            };
        }
        // The id must be stored in the field before speaking, because the callback reads
        // pendingUtteranceId rather than this parameter. A null id means the callback reports
        // nothing.
        pendingUtteranceId = utteranceId;
        speechController.speak(text, 3, 4, null, null, null, aiLookCallback, null);
    }

    /**
     * Only marks AILook as active. Unlike startCameraGuide, it makes no call to the AI service.
     */
    private void startAiLookApp() {
        if (aiLookActive) {
            Logger.debug(TAG, "Already in AiLook app.");
            return;
        }
        aiLookActive = true;
        Logger.debug(TAG, "Starting AILook app.");
    }

    private void startCameraGuide() {
        // The flag is set before the call, so the guide is started only once until
        // stopCameraGuide resets it.
        if (cameraGuideActive) {
            Logger.debug(TAG, "Has Called startGuideInCamera() before, return.");
            return;
        }
        cameraGuideActive = true;
        Logger.debug(TAG, "Call startGuideInCamera().");
        // Passing this registers the processor as the IAiContentSpeaker, so guide text comes back
        // through speak.
        AiAbilityCenter.getInstance(service).startGuideInCamera(this);
    }

    public void stopAiLookGuide() {
        if (!aiLookActive) {
            Logger.debug(TAG, "Has not launch AILook app before, return.");
            return;
        }
        aiLookActive = false;
        Logger.debug(TAG, "Call stopGuideInAccessibilityLook().");
        AiAbilityCenter.getInstance(service, "com.huawei.accessibilitylook").stopGuideInAccessibilityLook();
    }

    public void stopCameraGuide() {
        if (!cameraGuideActive) {
            Logger.debug(TAG, "Has not called startGuideInCamera() before, return.");
            return;
        }
        cameraGuideActive = false;
        Logger.debug(TAG, "Call stopGuideInCamera().");
        AiAbilityCenter.getInstance(service).stopGuideInCamera();
    }

    /**
     * {@link IAiContentSpeaker#speak}
     */
    @Override
    public void speak(String message, String utteranceId) {
        // When the controller is ready, an empty message interrupts current speech instead of
        // speaking. When it is not ready, an empty message is dropped and no end notice is sent.
        if (speechController.isReady()) {
            if (TextUtils.isEmpty(message)) {
                speechController.interrupt(true);
                return;
            }
            Logger.info(TAG, "Camera speak: %s, utteranceId: %s", message, utteranceId);
            // Stored before speaking so that utteranceCompleteListener can report this id when the
            // utterance completes.
            pendingUtteranceId = utteranceId;
            speechController.speak(message, 3,
                    4, null, utteranceStartListener,
                    utteranceRangeListener, utteranceCompleteListener, null);
        } else {
            if (TextUtils.isEmpty(message)) return;

            if (speechDetectHandler == null) {
                speechDetectHandler = new SpeechDetectHandler(this);
            }
            Logger.info(TAG, "Speech controller not ready. text: %s, utteranceId: %s", message, utteranceId);
            // Nothing is spoken; after 200 ms the id is reported as ended through
            // informGuideSpeechDelayed.
            speechDetectHandler.informCameraSpeechEndDelayed(message, utteranceId);
        }
    }

    /**
     * {@link AccessibilityEventHandler#onAccessibilityEvent}
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        Logger.logEvent(TAG, event);
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                // Each window change re-evaluates both modes. Because start and stop do nothing
                // when the flag already matches, repeated events from the same package cause no
                // extra service calls.
                AccessibilityNodeInfo root = this.service.getRootInActiveWindow();
                if (root != null) {
                    Logger.info(TAG, "Root: %s", root);
                } else {
                    Logger.debug(TAG, "Root is null.");
                }
                if (root != null && TextUtils.equals("com.huawei.camera", root.getPackageName())) {
                    startCameraGuide();
                } else {
                    stopCameraGuide();
                }
                if (root != null && TextUtils.equals("com.huawei.accessibilitylook", root.getPackageName())) {
                    startAiLookApp();
                } else {
                    stopAiLookGuide();
                }
                NodeUtils.recycle(root);
                break;
            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                // Only an AILook announcement whose parcelable data is a Bundle is spoken and ends
                // with break. Any other announcement, or one without such data, is handled like
                // the interrupting events below.
                if (TextUtils.equals(event.getPackageName(), "com.huawei.accessibilitylook")) {
                    // AILook 定制通道
                    Parcelable data = event.getParcelableData();
                    if (data != null && data instanceof Bundle) {
                        Bundle bundle = (Bundle) data;
                        String utteranceId = bundle.getString("UtteranceId");
                        CharSequence text = EventTextUtil.getEventText(event);
                        Logger.info(TAG, "Found AiLook event, text: %s, UtteranceId: %s", text, utteranceId);
                        speakAiLook(text, utteranceId);
                        break;
                    }
                }  // 会顺着执行到下面
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                // These events are treated as interrupting the pending utterance, which is
                // reported as ended at once. The id is cleared in this first block, so when both
                // modes are active only the camera guide receives the report.
                if (cameraGuideActive && !TextUtils.isEmpty(pendingUtteranceId)) {
                    Logger.info(TAG, "Interrupt by other event, call informEndOfGuideSpeech with %s", pendingUtteranceId);
                    String utteranceId = pendingUtteranceId;
                    pendingUtteranceId = null;
                    AiAbilityCenter.getInstance(service).informEndOfGuideSpeech(utteranceId);
                }
                if (aiLookActive && !TextUtils.isEmpty(pendingUtteranceId)) {
                    Logger.info(TAG, "Interrupt by other event, call informEndOfAiLookSpeech with %s", pendingUtteranceId);
                    String utteranceId = pendingUtteranceId;
                    pendingUtteranceId = null;
                    AiAbilityCenter.getInstance(service, "com.huawei.accessibilitylook").informEndOfAiLookSpeech(utteranceId);
                }
                break;
            default:  // do nothing
        }
    }

    /**
     * 需要监听的事件列表
     */
    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                | AccessibilityEvent.TYPE_ANNOUNCEMENT
                | AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                | AccessibilityEvent.TYPE_WINDOWS_CHANGED;
    }
}
