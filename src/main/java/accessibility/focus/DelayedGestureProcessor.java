/*
 * Plays a repeating gesture-detection feedback pattern a short delay after a gesture detection
 * starts, and cancels or stops it when detection ends. onAccessibilityEvent posts the shared
 * feedbackRunnable on a Handler at start and removes it at end. getEventMask limits delivery to
 * these two event types.
 */
package accessibility.focus;

import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.R;

import speech.FeedbackController;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * 手势检测开始后延迟播放提示，手势检测结束时停止。
 */
public class DelayedGestureProcessor implements AccessibilityEventHandler {
    private final FeedbackController feedback;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the runnable runs
     * on that thread.
     */
    private final Handler handler = new Handler();

    public DelayedGestureProcessor(FeedbackController feedback) {
        // A null controller fails here, at construction, rather than later inside the runnable.
        if (feedback == null) throw new IllegalStateException();
        this.feedback = feedback;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                // If detection ends within 70 ms, removeCallbacks drops the runnable before it
                // runs, so nothing is played.
                handler.postDelayed(feedbackRunnable, 70);
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                handler.removeCallbacks(feedbackRunnable);
                // Removing the runnable only covers feedback that has not started yet;
                // stopFeedback is also called so that feedback already playing is stopped.
                feedback.stopFeedback();
                break;
            default:  // do nothing
        }
    }

    /**
     * 需要监听的事件列表
     */
    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_GESTURE_DETECTION_START | AccessibilityEvent.TYPE_GESTURE_DETECTION_END;
    }

    /**
     * 播放手势检测提示
     */
    private final Runnable feedbackRunnable = new Runnable() {
        @Override
        public void run() {
            feedback.playFeedback(R.array.gesture_detection_repeated_pattern);
        }
    };
}
