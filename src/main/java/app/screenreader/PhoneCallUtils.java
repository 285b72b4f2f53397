/*
 * Answers calls, ends calls and switches the speaker on phone calls from an accessibility service
 * by acting on the in-call or system UI. Answering and hanging up first try to click known
 * resource IDs in the active window, then fall back to nodes matched by localized text. If no text
 * node is found, the bounds of a glow pad view are posted as a ServiceEvent over EventBus for its
 * subscribers. Speaker toggling goes through AudioManager first and falls back to UI clicks only
 * when the speaker state did not change.
 */
package app.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.screenreader.activity.InCallScreenCheckActivity;
import com.wellelor.screenreader_huawei.R;

import java.util.List;

import app.settings.AccessibilityNodeUtils;
import event.ServiceEvent;
import tts.Logger;
import tts.NodeActions;
import tts.NodeUtils;

public class PhoneCallUtils {

    /**
     * Returns true as soon as a click succeeds; the text search runs only when no ID gave a
     * clickable node or the click action reported failure.
     */
    private static boolean answerPhoneByNodeClick(final AccessibilityService service) {
        //将接听按钮的资源ID保存在数组成员的前面，视资源ID的优先级从大到到依次存放在数组中
        boolean result = clickNodeById(service, "com.android.incallui:id/answerbutton", "com.android.systemui:id/iv_action2");
        Logger.e("PhoneUtils", "answerPhoneByNodeClick, clickNodeById result: %b.", result);
        if (result) {
            return true;
        }
        result = clickNodeByText(service, service.getString(R.string.answer_call));
        Logger.e("PhoneUtils", "answerPhoneByNodeClick, clickNodeByText result: %b.", result);
        return result;
    }


    /**
     * Tries each ID in the given order and stops at the first successful click, so earlier IDs
     * take priority. For each ID only the first non-null clickable node is clicked. For example,
     * with IDs A and B where A's only node is not clickable, no click happens for A and B is tried
     * next. An exception stops the search and gives false, and a missing active window root gives
     * false.
     */
    private static boolean clickNodeById(final AccessibilityService service, String... resourceIds) {
        final AccessibilityNodeInfo root = service.getRootInActiveWindow();

        if (root == null) {
            return false;
        }
        boolean result = false;
        try {
            //查找id是否存在
            for (String resourceId : resourceIds) {
                try {
                    List<AccessibilityNodeInfo> answerButtonNodeList = root.findAccessibilityNodeInfosByViewId(resourceId);
                    if (answerButtonNodeList != null) {
                        try {
                            // 只点击第一个可点击的节点
                            for (AccessibilityNodeInfo node : answerButtonNodeList) {
                                if (node == null || !node.isClickable()) {
                                    continue;
                                }
                                result = NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_CLICK, null);
                                break;
                            }
                        } catch (Exception e) {
                            result = false;
                        } finally {
                            // The found list is recycled whether or not the click threw.
                            NodeUtils.recycleNodes(answerButtonNodeList);
                        }
                    }
                    if (result)
                        break;
                } catch (Exception e) {
                    result = false;
                    break;
                }
            }
        } finally {
            // The root is recycled even when the loop exits through a break or an exception.
            root.recycle();
        }
        return result;
    }

    /**
     * Unlike the ID search, every node matching any of the texts is clicked, and the result is
     * true if at least one click reported success.
     */
    private static boolean clickNodeByText(final AccessibilityService service, final String... texts) {
        boolean result = false;
        final AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return false;
        }


        Logger.e("PhoneUtils", "Active window root: %s", root);
        List<AccessibilityNodeInfo> nodeList = AccessibilityNodeUtils.findNodesByText(root, texts);
        if (nodeList != null && nodeList.size() > 0) {
            Logger.e("PhoneUtils", "Found %d nodes.", nodeList.size());
            for (AccessibilityNodeInfo node : nodeList) {
                result |= NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_CLICK, null);
                node.recycle();
            }
        } else {
            Logger.d("PhoneUtils", "Have not found node.");

            // When no text matches, the first glow pad view's bounds are posted as a ServiceEvent
            // with code 1008. The event carries the view's center point, then its left edge at
            // center height. The method then reports true without performing any click itself.
            List<AccessibilityNodeInfo> findNodes = root.findAccessibilityNodeInfosByViewId("com.android.incallui:id/glow_pad_view");
            if (findNodes != null && findNodes.size() > 0) {
                AccessibilityNodeInfo info = findNodes.get(0);
                Rect bounds = new Rect();
                info.getBoundsInScreen(bounds);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ServiceEvent(1008, bounds.centerX(), bounds.centerY(), bounds.left, bounds.centerY()));
                info.recycle();
                result = true;
            }
        }
        root.recycle();
        return result;
    }

    /**
     * Finds nodes by either of two speaker labels and reports true if any of them qualified for
     * the posted event below.
     */
    private static boolean clickDeviceSpeakerNode(final AccessibilityService service) {
        boolean result = false;
        final AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return false;
        }
        final List<AccessibilityNodeInfo> deviceSpeakerNodeList = AccessibilityNodeUtils.findNodesByText(root, service.getString(R.string.device_speaker_text1), service.getString(R.string.device_speaker_text2));
        if (deviceSpeakerNodeList == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : deviceSpeakerNodeList) {
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            // Only a node whose center lies strictly right of and below the origin posts a
            // ServiceEvent with code 1007 and that center; for example, a node with empty bounds
            // at 0,0 is skipped.
            if (bounds.centerX() > 0 && bounds.centerY() > 0) {
                result = true;
                org.greenrobot.eventbus.EventBus.getDefault().post(
                        new ServiceEvent(1007, bounds.centerX(),
                                bounds.centerY()));
            }
            node.recycle();

        }
        root.recycle();
        return result;
    }

    /**
     * Uses the same two-stage strategy as answering: three known end or decline button IDs in
     * priority order, then text matching either hang-up label.
     */
    private static boolean hangupPhoneByNodeClick(final AccessibilityService service) {
        boolean result = clickNodeById(service, "com.android.incallui:id/declinebutton", "com.android.incallui:id/endButton", "com.android.systemui:id/iv_action1");
        Logger.e("PhoneUtils", "hangupPhoneByNodeClick, clickNodeById result: %b.", result);
        if (result) {
            return true;
        }
        result = clickNodeByText(service, service.getString(R.string.device_hangup_text1), service.getString(R.string.device_hangup_text2));
        Logger.e("PhoneUtils", "hangupPhoneByNodeClick, clickNodeByText result: %b.", result);
        return result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to launch into.
     */
    public static void openInCallScreen(AccessibilityService service) {
        Intent intent = new Intent();
        intent.setClass(service, InCallScreenCheckActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /**
     * Flips the speakerphone through AudioManager and reads the state back; for example, if it was
     * off and now reads on, the toggle counts as done. If the state read back is unchanged, it
     * falls back to clicking the audio button IDs and then the speaker-label nodes.
     */
    public static boolean toggleSpeakerphone(final AccessibilityService service) {
        boolean result;
        final AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        boolean speakerPhoneOn = audioManager.isSpeakerphoneOn();
        if (!speakerPhoneOn) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
        result = speakerPhoneOn != audioManager.isSpeakerphoneOn();
        if (result) {
            return true;
        }
        result = clickNodeById(service, "com.android.incallui:id/showAudioButton", "com.android.systemui:id/iv_action3");
        if (!result) {
            result = clickDeviceSpeakerNode(service);
        }
        return result;
    }

    /**
     * The public entry points delegate to the two-stage node-click strategies above.
     */
    public static boolean answerPhone(final AccessibilityService service) {
        return answerPhoneByNodeClick(service);
    }

    public static boolean hangupPhone(final AccessibilityService service) {
        return hangupPhoneByNodeClick(service);
    }
}
