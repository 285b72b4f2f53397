package com.wellelor.screenreader.tutorial;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellelor.screenreader_huawei.R;

/**
 * A page of a tutorial activity's ViewAnimator. Its layout holds a title, a text, a feedback
 * line, previous / next buttons and the touch guard that covers the page until the controller is
 * ready.
 */
public abstract class TutorialPage extends FrameLayout {
    protected final AccessibilityTutorialBaseActivity activity;

    private final TextView feedback;

    protected TutorialPage(AccessibilityTutorialBaseActivity activity, CharSequence title,
                           CharSequence text) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.tutorial_page, this, true);
        ((TextView) findViewById(R.id.tutorial_title)).setText(title);
        ((TextView) findViewById(R.id.tutorial_text)).setText(text);
        feedback = (TextView) findViewById(R.id.tutorial_feedback);
        findViewById(R.id.tutorial_previous).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialPage.this.activity.showPreviousPage();
            }
        });
        findViewById(R.id.tutorial_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialPage.this.activity.showNextPage();
            }
        });
    }

    /**
     * Called once the page has slid in; the controller then hides the touch guard when ready.
     */
    public void onActivate() {
        activity.getController().start();
    }

    public void onLeave() {
        feedback.setText(null);
    }

    /**
     * A gesture the screen reader forwarded while this page is shown.
     */
    public void onGesture(int gestureId) {
    }

    /**
     * Shows the text on the feedback line and has the screen reader speak it.
     */
    protected void say(CharSequence text) {
        feedback.setText(text);
        feedback.announceForAccessibility(text);
    }
}
