package com.wellelor.screenreader.tutorial;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.widget.ViewAnimator;

/**
 * An activity that walks users through screen reader gestures.
 */
@TargetApi(16)
public class AccessibilityTutorialActivity extends AccessibilityTutorialBaseActivity {
    /**
     * <code>true</code> if the activity is in the resumed state, <code>false</code> otherwise.
     */
    private static boolean resumed = false;

    @Override
    protected void onPause() {
        super.onPause();

        // Static, so the flag follows the last pause or resume of any instance of this class.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    protected void addPages(ViewAnimator animator) {
        // Page order fixes the indices used by the "active_module" extra: 0 is the basic page, 1
        // the gesture page.
        animator.addView(new BasicTutorialPage(this));
        animator.addView(new GestureTutorialPageView(this));
    }

    public static boolean isTutorialActive() {
        return resumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
