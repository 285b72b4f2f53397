/*
 * Runs the gesture tutorial as eight pages, one for each two-part swipe shortcut, on top of the
 * base tutorial activity. Detected gestures arrive as NOTIFY_GESTURE broadcasts. A receiver
 * registered only while the activity is resumed forwards each gesture_id to the page on screen,
 * and drops it while the touch guard covers that page. The page order matches the gesture list,
 * whose items open this activity at their number minus one.
 */
package com.wellelor.screenreader.tutorial;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ViewAnimator;

import com.wellelor.screenreader_huawei.R;

/**
 * An activity that walks users through screen reader gestures.
 */
@TargetApi(16)
public class AccessibilityTutorialGestureActivity extends AccessibilityTutorialBaseActivity {
    /**
     * <code>true</code> if the activity is in the resumed state, <code>false</code> otherwise.
     */
    private static boolean resumed = false;

    /**
     * An inner class, so it can reach the activity's touch-guard and current-page lookups.
     */
    class GestureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter set in onResume already limits the action, and this check repeats it
            // inside the receiver.
            if (!"com.wellelor.action.NOTIFY_GESTURE".equals(intent.getAction())) {
                return;
            }

            // A visible guard means the controller is busy, so gestures made meanwhile are not
            // graded.
            if (isTouchGuardVisible()) {
                return;
            }

            // Any exception thrown while the page handles the gesture is caught here and goes no
            // further than the receiver.
            try {
                // A broadcast without the extra is treated as gesture 0.
                int actionId = intent.getIntExtra("gesture_id", 0);
                TutorialPage page = getCurrentPage();
                if (page != null)
                    page.onGesture(actionId);
            } catch (Exception e) {

            }
        }
    }

    private GestureReceiver gestureReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate even when the base class stopped early, so onResume and
        // onPause always have a receiver to register and unregister.
        gestureReceiver = new GestureReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;

        // Pairs with the registration in onResume, so gestures are not forwarded while another
        // screen is in front.
        unregisterReceiver(gestureReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellelor.action.NOTIFY_GESTURE");
        // Only senders holding the named permission can deliver to this receiver.
        registerReceiver(gestureReceiver, filter,
                "com.wellelor.screenreader_huawei.permission.BROADCAST", null);
    }

    @Override
    protected void addPages(ViewAnimator animator) {
        // Both texts embed the label of the button that moves on: "next" for the first seven pages
        // and "finish" for the last.
        final String nextSteps =
                getString(R.string.accessibility_tutorial_gesture_succeed,
                        getString(R.string.accessibility_tutorial_next));
        final String lastStep =
                getString(R.string.accessibility_tutorial_gesture_finished,
                        getString(R.string.accessibility_tutorial_finish));

        // The arguments are the page number, its gesture title, an integer passed on to the page,
        // the action name and the closing text. The number, title and action match the same item
        // in the gesture list.
        final GestureTutorialPage gesture1 = new GestureTutorialPage(this, 1,
                R.string.title_pref_shortcut_right_and_down, 12,
                R.string.shortcut_express_menu, nextSteps);
        // The first page uses mode 0, and pages 2 to 7 use mode 1.
        gesture1.setGestureMode(0);
        gesture1.setArrowIcon(R.drawable.ic_right_down_arrow);
        animator.addView(gesture1);

        final GestureTutorialPage gesture2 = new GestureTutorialPage(this, 2,
                R.string.title_pref_shortcut_up_and_right,
                14, R.string.shortcut_notifications, nextSteps);
        gesture2.setGestureMode(1);
        gesture2.setArrowIcon(R.drawable.ic_up_right_arrow);
        animator.addView(gesture2);

        final GestureTutorialPage gesture3 = new GestureTutorialPage(this, 3,
                R.string.title_pref_shortcut_left_and_up,
                9, R.string.editor_menu_title, nextSteps);
        gesture3.setGestureMode(1);
        gesture3.setArrowIcon(R.drawable.ic_left_up_arrow);
        animator.addView(gesture3);

        final GestureTutorialPage gesture4 = new GestureTutorialPage(this, 4,
                R.string.title_pref_shortcut_down_and_left,
                15, R.string.keycombo_menu_global_back,
                nextSteps);
        gesture4.setGestureMode(1);
        gesture4.setArrowIcon(R.drawable.ic_down_left_arrow);
        animator.addView(gesture4);

        final GestureTutorialPage gesture5 = new GestureTutorialPage(this, 5,
                R.string.title_pref_shortcut_down_and_right,
                16, R.string.keycombo_menu_global_recent,
                nextSteps);
        gesture5.setGestureMode(1);
        gesture5.setArrowIcon(R.drawable.ic_down_right_arrow);
        animator.addView(gesture5);

        final GestureTutorialPage gesture6 = new GestureTutorialPage(this, 6,
                R.string.title_pref_shortcut_up_and_left,
                13, R.string.keycombo_menu_global_home,
                nextSteps);
        gesture6.setGestureMode(1);
        gesture6.setArrowIcon(R.drawable.ic_up_left_arrow);
        animator.addView(gesture6);

        final GestureTutorialPage gesture7 = new GestureTutorialPage(this, 7,
                R.string.title_pref_shortcut_left_and_down,
                10, R.string.rotor_add_label, nextSteps);
        gesture7.setGestureMode(1);
        gesture7.setArrowIcon(R.drawable.ic_left_down_arrow);
        animator.addView(gesture7);

        // The last page uses its own mode and the finishing text.
        final GestureTutorialPage gesture8 = new GestureTutorialPage(this, 8,
                R.string.title_pref_shortcut_right_and_up,
                11, R.string.shortcut_key_function_long_click,
                lastStep);
        gesture8.setGestureMode(2);
        gesture8.setArrowIcon(R.drawable.ic_right_up_arrow);
        animator.addView(gesture8);
    }

    /**
     * Because the flag is static, this is true between onResume and onPause of any instance.
     */
    public static boolean isTutorialActive() {
        return resumed;
    }
}
