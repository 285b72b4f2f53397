/*
 * Finds accessibility nodes whose text or description matches any of several strings and clicks
 * one, and recognizes the push-to-talk button in WeChat. clickByTexts tries the strings in order
 * and clicks the first clickable match through an accessibility action. When matches exist but
 * none is clickable, it posts a ServiceEvent carrying the center of the last matched node's screen
 * bounds.
 */
package app.screenreader;

import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;

import java.util.List;

import app.settings.AccessibilityNodeUtils;
import org.greenrobot.eventbus.EventBus;

import event.ServiceEvent;
import tts.Logger;
import tts.NodeActions;
import tts.NodeUtils;

/**
 * Wechat detector utils.
 *
 */
public class WechatUtils {
    private static final String TAG = "WechatUtils";
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    public static boolean clickByTexts(AccessibilityNodeInfo nodeInfo, String... texts) {
        if (nodeInfo == null) {
            return false;
        }
        // One Rect is reused for every match, so after the loops it holds the bounds of the last
        // node examined, which the fallback uses.
        Rect rect = new Rect();
        boolean clicked = false;
        boolean exist = false;
        for (String text : texts) {
            List<AccessibilityNodeInfo> nodes = AccessibilityNodeUtils.findNodesByTextOrDesc(nodeInfo, text);
            for (int i = 0; i < nodes.size(); i++) {
                AccessibilityNodeInfo node = nodes.get(i);
                node.getBoundsInScreen(rect);
                if (node.isClickable()) {
                    boolean result = NodeActions.performAction(node, AccessibilityNodeInfo.ACTION_CLICK, null);
                    Logger.e(TAG, "Perform ACTION_CLICK: %b", result);
                    clicked = true;
                    exist = true;
                    break;
                } else {
                    exist = true;
                }
            }
            // Nodes are recycled before any return, including the early return after a click.
            NodeUtils.recycleNodes(nodes);
            if (clicked) {
                return true;
            }
        }
        if (exist) {
            // No clickable node was found, so simulate a click at the last matched node's center.
            EventBus.getDefault().post(new ServiceEvent(1007, rect.centerX(), rect.centerY()));
            Logger.e(TAG, "Simulate click, x: %d, y: %d", rect.centerX(), rect.centerY());
            return true;
        }
        return false;
    }

    public static boolean isWechatVoiceButton(Context context, AccessibilityNodeInfoCompat listViewItem) {
        if (listViewItem == null) {
            return false;
        }
        // The package and the text must both be non-null and match exactly, or the result is
        // false.
        return listViewItem.getPackageName() != null && listViewItem.getPackageName().equals(WECHAT_PACKAGE_NAME)
                && listViewItem.getText() != null && listViewItem.getText().toString().equals(
                context.getString(R.string.weichat_push_to_talk));
    }
}
