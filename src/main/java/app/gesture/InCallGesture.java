/*
 * Lets in-call gestures answer, hang up or toggle the speaker. onAccessibilityEvent records the
 * class, package, text and time of window state changes. While the current class has the prefix
 * tested there, it drops some short-lived or system events. isVoiceCallWindow uses that record to
 * decide whether an app call screen is showing. handleInCallGesture first tries text-matched
 * button clicks there through handleWechatOrQQCall, then falls back to the telephony call state;
 * gesture ids come from shared preferences with defaults 4, 3 and 1.
 */
package app.gesture;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.screenreader.PhoneCallUtils;
import app.screenreader.WechatUtils;
import app.settings.PreferenceSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.EventTextUtil;
import tts.Logger;
import tts.NodeUtils;

public class InCallGesture implements AccessibilityEventHandler {
    private static final String TAG = "InCallGesture";
    private ScreenReaderService service;
    /**
     * Class name of the last accepted window state change. It starts null and drives both the
     * filters in onAccessibilityEvent and isVoiceCallWindow.
     */
    private String currentClassName;
    private CharSequence currentPackage;
    private String currentText;
    /**
     * Loaded once from a resource array. If the stored event text contains any entry,
     * isVoiceCallWindow treats the window as a call screen.
     */
    private List<String> matchTexts;
    /**
     * Wall-clock time of the last accepted event, used for the 1500 ms drop window; dropped events
     * leave it unchanged.
     */
    private long lastEventTime;

    public InCallGesture(ScreenReaderService service) {
        this.service = service;

        matchTexts = new ArrayList<>();
        String[] callTexts = service.getResources().getStringArray(R.array.weichat_call_match_text);
        Collections.addAll(matchTexts, callTexts);
    }

    /**
     * Tries the two answer-button texts first; if neither clicks, it looks for the slide-to-answer
     * text and swipes instead. Returns true when either path was taken.
     */
    private boolean clickAnswerButton(AccessibilityNodeInfo root) {
        if (WechatUtils.clickByTexts(root,
                service.getString(R.string.answer),
                service.getString(R.string.qq_call_answer))) {
            return true;
        }

        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(service.getString(R.string.slide_to_the_right_answer));
        if (nodes != null && nodes.size() > 0) {
            AccessibilityNodeInfo slideNode = nodes.get(0);
            Rect source = new Rect();
            slideNode.getBoundsInScreen(source);
            Rect dest = new Rect();
            root.getBoundsInScreen(dest);
            // Swipes from the slide node's left edge to the root's right edge, each at its own
            // vertical center, over 500 ms. With a slide node spanning (100..300, 1800..1900) and
            // root (0..1080, 0..2000), that is (100, 1850) to (1080, 1000).
            service.performSwipe(source.left, source.centerY(), dest.right, dest.centerY(), 500);

            NodeUtils.recycleNodeList(nodes);
            return true;
        }

        return false;
    }

    /**
     * Precedence is answer, then hang-up, then speaker: if two preferences hold the same id, only
     * the earlier branch runs.
     */
    private boolean handleWechatOrQQCall(int gestureId) {
        boolean handled = false;

        Logger.logFormat(TAG, "handleWechatOrQQVoiceCall, gestureId: %d.", gestureId);

        SharedPreferences prefs = PreferenceSettings.getSharedPreferences(service);
        // These defaults apply when the preferences were never written; handleInCallGesture reads
        // the same keys with the same defaults, so the two places must stay in step.
        int answerGestureId = prefs.getInt("incall_answer", 4);
        int hangupGestureId = prefs.getInt("incall_hangup", 3);
        int switchSpeakerGestureId = prefs.getInt("incall_speaker", 1);

        Logger.logFormat(TAG, "handleWechatOrQQVoiceCall, answerGesture: %d, hangupGesture: %d, "
                + "speakerGesture: %d.", answerGestureId, hangupGestureId, switchSpeakerGestureId);

        // Click answer button.
        if (gestureId == answerGestureId) {
            AccessibilityNodeInfo root = service.getRootInActiveWindow();
            // Check if it's QQ.
            if (root != null && TextUtils.equals(root.getPackageName(), "com.tencent.mobileqq")) {
                // Click QQ answer button.
                handled = clickAnswerButton(root);
                Logger.logFormat(TAG, "answer QQ call: %b", handled);
            } else {
                // Click the Weichat answer button.
                handled = WechatUtils.clickByTexts(root,
                        service.getString(R.string.answer));
                Logger.logFormat(TAG, "Answer Weichat call by click node: %b", handled);
                if (!handled) {
                    // Go through all windows to search the Weichat window.
                    List<AccessibilityWindowInfo> windows = service.getWindows();
                    // Stops at the first window whose root has the package and whose answer text
                    // clicks; every other root fetched is recycled inside the loop.
                    for (AccessibilityWindowInfo window : windows) {
                        AccessibilityNodeInfo node = window.getRoot();
                        if (node != null) {
                            if (TextUtils.equals("com.tencent.mm", node.getPackageName())) {
                                // Click the Weichat answer button.
                                handled = WechatUtils.clickByTexts(node,
                                        service.getString(R.string.answer));
                                Logger.logFormat(TAG, "Answer Weichat call by click window node: %b",
                                        handled);
                                if (handled) {
                                    NodeUtils.recycleNode(node);
                                    break;
                                }
                            }
                            NodeUtils.recycleNode(node);
                        }
                    }
                }
            }
            if (root != null) {
                root.recycle();
            }
        } else if (gestureId == hangupGestureId) {
            AccessibilityNodeInfo root = service.getRootInActiveWindow();
            if (root == null) {
                return handled;
            }
            // One click attempt covers the hang-up, reject, ignore and cancel texts, plus the
            // second app's hang-up text.
            handled = WechatUtils.clickByTexts(root,
                    service.getString(R.string.hang_up),
                    service.getString(R.string.refused_to),
                    service.getString(R.string.ignore),
                    service.getString(R.string.cancel_button_text),
                    service.getString(R.string.qq_call_hang_up));
            Logger.logFormat(TAG, "Hangup call by click node: %b", handled);
            // The window search runs only when the active root itself has this package, unlike the
            // answer path, which searches whenever the first click fails.
            if (!handled && TextUtils.equals("com.tencent.mm", root.getPackageName())) {
                // Go through all windows to search the Weichat window.
                List<AccessibilityWindowInfo> windows = service.getWindows();
                for (AccessibilityWindowInfo window : windows) {
                    AccessibilityNodeInfo node = window.getRoot();
                    if (node != null) {
                        if (TextUtils.equals("com.tencent.mm", node.getPackageName())) {
                            handled = WechatUtils.clickByTexts(node,
                                    service.getString(R.string.hang_up),
                                    service.getString(R.string.refused_to),
                                    service.getString(R.string.ignore),
                                    service.getString(R.string.cancel_button_text));
                            Logger.logFormat(TAG, "Hangup Weichat call by click window node: %b",
                                    handled);
                            if (handled) {
                                NodeUtils.recycleNode(node);
                                break;
                            }
                        }
                        NodeUtils.recycleNode(node);
                    }
                }
            }
            root.recycle();
        } else if (gestureId == switchSpeakerGestureId) {
            // Click switch speaker button.
            AccessibilityNodeInfo root = service.getRootInActiveWindow();
            if (root == null) {
                return handled;
            }
            // Four speaker labels are tried, and there is no window search for this gesture.
            handled = WechatUtils.clickByTexts(root,
                    service.getString(R.string.device_speaker_text1),
                    service.getString(R.string.device_speaker_text2),
                    service.getString(R.string.device_speaker_text3),
                    service.getString(R.string.device_speaker_text4));
            Logger.logFormat(TAG, "Switch speaker by click node: %b", handled);
            root.recycle();
        }

        return handled;
    }

    /**
     * Decides from the stored event fields, not the live window: either an exact class match
     * against the resource list or, for one package, a text match against matchTexts.
     */
    private boolean isVoiceCallWindow() {
        if (TextUtils.isEmpty(currentClassName)) {
            Logger.log(TAG, "isVoiceOrVideoCallWindow: false, mCurrentWindowClassName is null.");
            return false;
        }

        String[] windowNames = service.getResources().getStringArray(R.array.voice_or_video_call_window_names);
        // An empty or missing class list ends the check before the text test can run.
        if (windowNames != null && windowNames.length > 0) {
            for (int i = 0; i < windowNames.length; i++) {
                if (TextUtils.equals(currentClassName, windowNames[i])) {
                    Logger.log(TAG, "isVoiceOrVideoCallWindow: true, found in-call window.");
                    return true;
                }
            }
        } else {
            Logger.log(TAG, "isVoiceOrVideoCallWindow: false, windowNames is null.");
            return false;
        }

        // Check via text only when the page is wechat call page.
        if (TextUtils.equals("com.tencent.mm", currentPackage)) {
            // Check if it is Wechat call window.
            if (matchTexts != null) {
                for (String text: matchTexts) {
                    // Substring test, so an entry "ab" matches a stored text "xaby".
                    if (currentText != null && currentText.contains(text)) {
                        Logger.log(TAG, "isVoiceOrVideoCallWindow: true, found in-call text.");
                        return true;
                    }
                }
            }
        }

        Logger.log(TAG, "isVoiceOrVideoCallWindow: false, failed all tests.");
        return false;
    }

    @Override
    public int getEventMask() {
        // Only window state changes reach onAccessibilityEvent, so the stored fields follow the
        // foreground window.
        return AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // Events without a class or package are dropped before anything is stored, so the toString
        // calls below never see null.
        if (event.getClassName() == null
                || event.getPackageName() == null) {
            Logger.log(TAG, "class or package name is empty,  drop event.");
            return;
        }

        Logger.logEvent(TAG, event);

        // Workaround for Weichat and QQ
        if (currentClassName != null && currentClassName.startsWith("com.tencent")) {
            // Drops an event from another package that comes within 1500 ms of the last accepted
            // one. With an accepted event at t = 0, one at t = 1000 is dropped and one at t = 1600
            // is kept, because dropped events do not move lastEventTime.
            if (!event.getPackageName().toString().startsWith("com.tencent")
                    && System.currentTimeMillis() - lastEventTime < 1500) {
                Logger.log(TAG, "Drop closed window state changed event.");
                return;
            }

            // Events with the same prefix and one of these generic or launcher class names are
            // also dropped within 1500 ms, so the stored call window class is not replaced.
            if (event.getPackageName().toString().startsWith("com.tencent")
                    && (TextUtils.equals(event.getClassName(), "android.widget.FrameLayout")
                    || TextUtils.equals(
                    "com.tencent.mm.ui.LauncherUI",
                    event.getClassName())
                    || TextUtils.equals(
                    "com.tencent.mobileqq.activity.SplashActivity",
                    event.getClassName())
                    || TextUtils.equals(
                    "com.tencent.mm.pluginsdk.permission.PermissionActivity",
                    event.getClassName())
            )
                    && System.currentTimeMillis() - lastEventTime < 1500) {
                Logger.log(TAG, "Drop closed tencent window state changed event.");
                return;
            }

            // Workaround for Weichat call and QQ
            if (TextUtils.equals("android", event.getPackageName())
                    || TextUtils.equals("com.android.systemui", event.getPackageName())) {
                AccessibilityNodeInfo root = service.getRootInActiveWindow();
                if (root != null) {
                    Logger.logFormat(TAG, "root node: %s", root);
                    // Keep the Weichat or QQ window when it is still active.
                    if (TextUtils.equals(root.getPackageName(), "com.tencent.mobileqq")
                            || TextUtils.equals(root.getPackageName(), "com.tencent.mm")) {
                        root.recycle();
                        return;
                    }
                    root.recycle();
                }
            }
        }

        // Save current class name for future judge.
        currentClassName = event.getClassName().toString();
        currentPackage = event.getPackageName();
        // Save event time.
        lastEventTime = System.currentTimeMillis();
        Logger.logFormat(TAG, "Current window class name: %s", currentClassName);

        // Keep the event text for matching in-call texts.
        CharSequence eventText = EventTextUtil.getEventText(event);
        // A null event text clears currentText, so a stale call text cannot match a later window.
        if (eventText != null) {
            currentText = eventText.toString();
        } else {
            currentText = null;
        }
    }

    /**
     * Returns true only when a telephony action reports success or, on an app call screen, a click
     * or swipe was made.
     */
    public boolean handleInCallGesture(int gestureId) {
        boolean handled = false;

        PreferenceSettings userSettings = service.userSettings;
        // Only setting value 2 enables in-call gestures; any other value returns false at once.
        if (userSettings.incallGesture != 2) {
            Logger.logFormat(TAG, "Custom gesture for phone call is not enabled, InCallGesture: %d",
                    userSettings.incallGesture);
            return handled;
        }

        // Compatible for Weichat call.
        Logger.logFormat(TAG, "Custom gesture for QQ and Wechat enabled: %b", userSettings.incallCustomQqWechat);
        // The app path runs only when its own setting is on and a call screen is detected; if it
        // does not handle the gesture, the telephony path below still gets a chance.
        if (service.userSettings.incallCustomQqWechat && isVoiceCallWindow()) {
            handled = handleWechatOrQQCall(gestureId);
            if (handled) {
                return handled;
            }
        }
        Logger.log(TAG, "Custom gesture for QQ or Wechat failed.");

        // Without an inCallManager the call state cannot be read, so the gesture is left
        // unhandled.
        if (service.inCallManager == null) {
            Logger.log(TAG, "InCallManager is not ready, drop gesture.");
            return handled;
        }

        // Get call phone state.
        int phoneState = service.inCallManager.getActiveCallState();
        // While ringing, the answer and hang-up ids are checked in that order, and the speaker id
        // does nothing.
        if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
            Logger.logFormat(TAG, "phoneState: %d", phoneState);

            SharedPreferences prefs = PreferenceSettings.getSharedPreferences(service);
            int answerGestureId = prefs.getInt("incall_answer", 4);
            int hangupGestureId = prefs.getInt("incall_hangup", 3);

            if (gestureId == answerGestureId) {
                Logger.log(TAG, "call answerPhone().");
                // Answer the phone call.
                handled = PhoneCallUtils.answerPhone(service);
            } else if (gestureId == hangupGestureId) {
                Logger.log(TAG, "call hangupPhone().");
                // Hangup the phone call.
                handled = PhoneCallUtils.hangupPhone(service);
            }
        } else if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
            // Drop in-call gesture when phone is at idle state.

        } else {
            // In any other state value, only the speaker gesture is acted on.
            Logger.logFormat(TAG, "phoneState: %d", phoneState);

            SharedPreferences prefs = PreferenceSettings.getSharedPreferences(service);
            int switchSpeakerGestureId = prefs.getInt("incall_speaker", 1);
            prefs.getInt("incall_custom_input", 2);
            if (gestureId == switchSpeakerGestureId) {
                Logger.log(TAG, "call switchSpeak().");
                // Switch to the speaker
                handled = PhoneCallUtils.toggleSpeakerphone(service);
            }
        }

        return handled;
    }
}
