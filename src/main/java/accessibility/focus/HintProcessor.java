/*
 * Speaks a delayed usage hint for a focused node or for a screen, gated by the "novice_remind"
 * preference, which defaults to on. An input-focus or accessibility-focus event stores its source
 * node, and postScreenHint stores text instead. Each post first cancels any pending hint, then
 * registers a listener with the speaker. When that listener reports 4, HintHandler posts a message
 * 400 ms later. That message has the compositor speak one of four hint ids for a still
 * accessibility-focused node, or speaks the stored screen text. Key presses always cancel pending
 * hints, and clicks and touch starts cancel them unless the pending hint came from an input-focus
 * event.
 */
package accessibility.focus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;

import com.wellelor.accessibility.compositor.Compositor;

import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.DefaultPrefsProvider;
import tts.EventHandler;
import util.KeyHandler;
import tts.Logger;
import tts.MessageHandler;
import tts.NodeUtils;
import util.RecentFlagsBase;

// 提示信息处理器
public class HintProcessor implements AccessibilityEventHandler, KeyHandler {
    private final HintHandler hintHandler;
    private final SharedPreferences prefs;
    private final Compositor compositor;
    private final Context context;
    private final Speaker speaker;
    private CharSequence pendingScreenText;
    /**
     * This class owns the node. It is recycled by cancelHints, or by the handler once the hint has
     * run.
     */
    private AccessibilityNodeInfoCompat pendingNode;
    private int pendingEventType;
    /**
     * False only when flag 15 was set at post time. It is reset to true after a node hint runs or
     * is cancelled.
     */
    private boolean isNormalHint = true;
    private int pendingUtteranceId;

    private final Speaker.ModeChangeListener utteranceListener = new Speaker.ModeChangeListener() {
        @Override
        public void onModeChanged(int utteranceId) {
            Logger.info("HintsProcessor", "Last utterance completed: %d", utteranceId);
            // 表示为处理失败
            if (utteranceId != 4) {
                Logger.info("HintsProcessor", "Focused text spoke failed, status: %d", utteranceId);
                return;
            }
            // A hint cancelled between posting and this callback leaves both pending fields null,
            // so nothing is scheduled.
            if (pendingScreenText == null && pendingNode == null) {
                Logger.debug("HintsProcessor", "Pending screen hint and source is null. ");
                return;
            }
            hintHandler.scheduleHintMessage();
        }
    };

    public HintProcessor(Context context, Speaker speaker, Compositor compositor) {
        // A null speaker is rejected at once, since posting a hint registers a listener on it and
        // screen hints speak through it.
        if (speaker == null) {
            throw new IllegalStateException();
        }

        this.prefs = DefaultPrefsProvider.getPrefs(context, "boyhood_setting");// 读取配置信息

        this.context = context;
        this.compositor = compositor;
        this.speaker = speaker;
        this.hintHandler = new HintHandler(this);
    }

    /** 将播报放入语音管理队列并指定结束监听 */
    private void postHintRunnable() {
        // 下一个播报id
        pendingUtteranceId = speaker.nextUtteranceId() - 1;
        Logger.info("HintsProcessor", "postA11yHintRunnable, next utterance id: %d.",
                pendingUtteranceId);
        // The listener is keyed to the id one below the speaker's next id. For example, a next id
        // of 12 attaches it to utterance 11.
        speaker.addListener(pendingUtteranceId, utteranceListener);
    }

    /** 组件提示信息 */
    private void postNodeHint(AccessibilityEvent event, AccessibilityNodeInfoCompat source) {
        // Cancelling first discards any earlier node (recycling it) and screen text, so only one
        // hint is pending at a time.
        cancelHints();
        this.pendingNode = source;
        this.pendingEventType = event.getEventType();
        Logger.info("HintsProcessor", "Ready to handle hit for event type: %d, node: %s",
                pendingEventType, pendingNode);
        // Flag 15, raised by FocusRelocator.jumpToTop, selects the non-normal hint variant for
        // this hint.
        this.isNormalHint = !(RecentFlags.getInstance().checkAndClearRecentFlag(15));

        postHintRunnable();
    }

    private void speakHint(CharSequence text, boolean interrupt) {
        EventHandler.Callback callback = EventHandler.EMPTY_CALLBACK;
        // Flags start at 2, and interrupt adds bit 4: 2|4 gives 6. The only caller passes false,
        // so it sends 2.
        int flags = 2;

        if (interrupt)
            flags |= 4;

        speaker.speak(
                text,
                1,
                flags,
                null,
                callback);
    }

    public void cancelHints() {
        hintHandler.cancelHintMessage();
        pendingScreenText = null;
        if (pendingNode != null) {
            pendingNode.recycle();
        }

        pendingNode = null;
        isNormalHint = true;
    }

    public void cancelOnScreenChange() {
        // A pending hint from an input-focus event survives screen changes; anything else is
        // cancelled.
        if (pendingNode == null || pendingEventType != AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            Logger.debug("HintsProcessor", "Cancel hints when screen state changed.");
            this.cancelHints();
        }
    }

    public void postScreenHint(CharSequence text) {
        if (!isHintEnabled())
            return;

        Logger.debug("HintsProcessor", "Posts a hit for screen.");
        cancelHints();
        pendingScreenText = text;
        postHintRunnable();
    }

    /** 按键按下时取消提示信息 */
    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback callback) {
        // Only key-down cancels hints, and the method always returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            cancelHints();
            Logger.debug("HintsProcessor", "Cancel hints when key is pressing.");
        }

        return false;
    }

    /** 分析辅助功能事件 */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (!isHintEnabled()) {
            Logger.debug("HintsProcessor", "Hints are not enabled.");
            return;
        }

        int eventType = event.getEventType();

        // 如果为焦点事件
        if (eventType == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            AccessibilityRecordCompat recordCompat = AccessibilityEventCompat.asRecord(event); // 记录
            AccessibilityNodeInfoCompat source = recordCompat.getSource(); // 事件源
            // An input-focus event with a null source falls through to the later checks, which
            // ignore that event type.
            if (source != null) {
                Logger.debug("HintsProcessor", "TYPE_VIEW_FOCUSED event post hint.");
                postNodeHint(event, source);
                return;
            }
        }
        // 单击或触摸交互开始时取消提示信息
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED ||
                 eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
            if (pendingNode == null || pendingEventType != AccessibilityEvent.TYPE_VIEW_FOCUSED) {
                Logger.debug("HintsProcessor", "Cancel hints that were generated before a click or in an old window configuration.");
                cancelHints();
            }
            return;
        }
        // 无障碍焦点事件
        else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            // When flag 2 is set, flag 6 is not checked for this event.
            RecentFlagsBase recentFlags = RecentFlags.getInstance();
            // 手势执行移动粒度
            if (recentFlags.checkAndClearRecentFlag(2)) {
                Logger.debug("HintsProcessor", "Skip hint after granularity move.");
                return;
            }
            // 手势执行移动光标
            if (recentFlags.checkAndClearRecentFlag(6)) {
                Logger.debug("HintsProcessor", "Skip hint after cursor control.");
                return;
            }

            AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
            AccessibilityNodeInfoCompat source = record.getSource();
            if (source != null) {
                Logger.debug("HintsProcessor", "Post hint for other event.");
                postNodeHint(event, source);
            } else {
                Logger.debug("HintsProcessor", "Null node founded.");
            }
        }
    }

    /** 判断是否允许提示信息 */
    private boolean isHintEnabled() {
        // 获取是否开启自动提示功能
        return prefs.getBoolean("novice_remind", true);
    }

    @Override
    public boolean processWhenServiceSuspended() {
        return false;
    }

    @Override
    public int getEventMask() {
        // Clicks and touch starts are received only so that they can cancel hints.
        return AccessibilityEvent.TYPE_VIEW_CLICKED |
                AccessibilityEvent.TYPE_VIEW_FOCUSED |
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED |
                AccessibilityEvent.TYPE_TOUCH_INTERACTION_START;
    }


    // 事件处理类
    private static class HintHandler extends MessageHandler<HintProcessor> {

        private static final int MESSAGE_SEND_HINT = 0x01; // 发送hint消息

        public HintHandler(HintProcessor owner) {
            super(owner);
        }

        public void cancelHintMessage() {
            Logger.debug("HintsProcessor", "Cancel hint message.");
            removeMessages(MESSAGE_SEND_HINT);
        }

        @Override
        public void handleMessage(Message m, HintProcessor owner) {
            switch (m.what) {
                case MESSAGE_SEND_HINT:
                    if (owner.pendingNode != null) {
                        int utteranceId;
                        // The node is refreshed so that the accessibility-focus check uses current
                        // state.
                        final AccessibilityNodeInfoCompat source = NodeUtils.refreshNode(owner.pendingNode);
                        if (source != null) {
                            if (source.isAccessibilityFocused()) {
                                // 根据事件类型和是否为完整提示选择播报内容
                                if (owner.pendingEventType == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
                                    // Input-focus hints use the first pair of ids and other events
                                    // the second pair, with a normal hint taking the first id of
                                    // each pair. For example, an accessibility-focus hint after
                                    // flag 15 gives 1073741857.
                                    utteranceId = (owner.isNormalHint) ?
                                                   1073741860 :
                                                   1073741859;
                                } else {
                                    utteranceId = (owner.isNormalHint) ?
                                                   1073741858 :
                                                   1073741857;
                                }
                                EventHandler.Callback callback = EventHandler.EMPTY_CALLBACK;
                                owner.compositor.speak(utteranceId,
                                                       source,
                                                       callback);
                                Logger.info("HintsProcessor", "Speaking hint for node: %s", source);
                            } else {
                                Logger.info("HintsProcessor", "Skipping hint for unfocused node: %s, isAccessibilityFocused: %b",
                                            source, source.isAccessibilityFocused());
                            }
                            source.recycle();
                        } else {
                            Logger.debug("HintsProcessor", "Refresh node failed.");
                        }
                        // pendingNode is cleared after its recycle call so that a later cancelHints
                        // does not act on it again.
                        owner.pendingNode.recycle();
                        owner.pendingNode = null;
                        owner.isNormalHint = true;
                    } else if (owner.pendingScreenText != null) {
                        // Screen text is spoken through the speaker without interrupting, and then
                        // cleared.
                        owner.speakHint(owner.pendingScreenText, false);
                        Logger.info("HintsProcessor", "Speaking hint for screen: %s", owner.pendingScreenText);
                        owner.pendingScreenText = null;
                    }

                    break;

                default:
                    Logger.info("HintsProcessor", "Unknown message: %d.", m.what);
                    break;
            }
        }

        public void scheduleHintMessage() {
            Logger.debug("HintsProcessor", "Start sending hint message.");
            // The 400 ms delay starts when the speaker listener fires, not when the hint was
            // posted.
            sendEmptyMessageDelayed(MESSAGE_SEND_HINT, 400);

            HintProcessor owner = getOwner();
            if (owner.pendingNode != null) {
                Logger.info("HintsProcessor", "Queuing hint for node: %s, isAccessibilityFocused: %b",
                            owner.pendingNode, owner.pendingNode.isAccessibilityFocused());
            } else if (owner.pendingScreenText != null) {
                Logger.info("HintsProcessor", "Queuing hint for screen: %s", owner.pendingScreenText);
            }
        }
    }
}
