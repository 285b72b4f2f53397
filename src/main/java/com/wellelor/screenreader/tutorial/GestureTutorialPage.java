package com.wellelor.screenreader.tutorial;

import android.widget.ImageView;

import com.wellelor.screenreader_huawei.R;

/**
 * Practice of one shortcut gesture: the screen reader forwards each gesture drawn on the page, and
 * the page says whether it was the one taught.
 */
public class GestureTutorialPage extends TutorialPage {
    private final int gestureId;

    private final String gestureName;

    private final String nextText;

    public GestureTutorialPage(AccessibilityTutorialGestureActivity activity, int pageNo,
                               int titleRes, int gestureId, int actionRes, String nextText) {
        super(activity,
                activity.getString(R.string.accessibility_tutorial_gesture_title, pageNo,
                        activity.getString(titleRes)),
                activity.getString(R.string.tutorial_gesture_text, activity.getString(actionRes)));
        this.gestureId = gestureId;
        this.gestureName = activity.getString(titleRes);
        this.nextText = nextText;
    }

    /**
     * 0: the first page, with no previous button; 1: a middle page; 2: the last page, with no next
     * button.
     */
    public void setGestureMode(int mode) {
        findViewById(R.id.tutorial_previous).setVisibility(mode == 0 ? GONE : VISIBLE);
        findViewById(R.id.tutorial_next).setVisibility(mode == 2 ? GONE : VISIBLE);
    }

    public void setArrowIcon(int resId) {
        final ImageView arrow = (ImageView) findViewById(R.id.tutorial_arrow);
        arrow.setImageResource(resId);
        arrow.setVisibility(VISIBLE);
    }

    @Override
    public void onGesture(int gestureId) {
        final boolean right = gestureId == this.gestureId;
        activity.playFeedbackSound(right);
        say(right ? nextText : activity.getString(R.string.tutorial_gesture_wrong, gestureName));
    }
}
