/*
 * Builds the last page of the basic tutorial. Its next button opens the gesture practice activity
 * instead of another page.
 */
package com.wellelor.screenreader.tutorial;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.wellelor.screenreader_huawei.R;

/**
 * Last page of the basic tutorial: tells what shortcut gestures are and opens their practice.
 */
public class GestureTutorialPageView extends TutorialPage {
    public GestureTutorialPageView(final AccessibilityTutorialBaseActivity activity) {
        super(activity, activity.getString(R.string.tutorial_category_title_gesture),
                activity.getString(R.string.tutorial_gestures_text));
        // The shared next button is reused. This listener replaces the one TutorialPage set, so
        // the button no longer calls showNextPage().
        final Button practise = (Button) findViewById(R.id.tutorial_next);
        practise.setText(R.string.tutorial_gestures_practise);
        practise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(
                        new Intent(activity, AccessibilityTutorialGestureActivity.class));
            }
        });
    }
}
