/*
 * Robolectric tests for the tutorial screens. The category preference screen starts the basic
 * tutorial and the gesture list, each entry in the gesture list carries an active_module extra,
 * and AccessibilityTutorialGestureActivity answers gestures that arrive as permission-guarded
 * broadcasts. A gesture page only judges gestures once its slide-in animation has run to the end
 * and the touch guard is gone, so checkGesturePage finishes that animation by hand between a
 * gesture that is ignored and the ones that are judged.
 */
package com.wellelor.screenreader.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.wellelor.screenreader_huawei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tts.DefaultPrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so that the AccessibilityManager reports touch exploration as on while
     * the tutorial screens are built.
     */
    @Before
    public void screenReaderOn() {
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setTouchExplorationEnabled(true);
    }

    @Test
    public void categoryOpensBasicTutorialAndGestureList() {
        AccessibilityTutorialCategoryActivity category =
                Robolectric.buildActivity(AccessibilityTutorialCategoryActivity.class).setup().get();
        // Opening the category screen stores first_time_user as false; reading it with a default
        // of true shows that the value was actually written.
        assertFalse(DefaultPrefsProvider.getPreferences(app).getBoolean("first_time_user", true));
        PreferenceScreen screen = category.getPreferenceScreen();

        // Clicking preference 0 starts the basic tutorial and clicking preference 1 starts the
        // gesture list. Each started intent is built into its activity by hand.
        screen.onItemClick(null, null, 0, 0);
        Intent basic = shadowOf(category).getNextStartedActivity();
        AccessibilityTutorialActivity tutorial =
                Robolectric.buildActivity(AccessibilityTutorialActivity.class, basic).setup().get();
        assertTrue(tutorial.getCurrentPage() instanceof BasicTutorialPage);

        screen.onItemClick(null, null, 1, 0);
        AccessibilityTutorialGestureListActivity list = Robolectric.buildActivity(
                AccessibilityTutorialGestureListActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        PreferenceScreen gestures = list.getPreferenceScreen();
        // Titles count from 1 while active_module counts from 0: the third entry, "3. Swipe left
        // then up", carries module 2.
        assertEquals(8, gestures.getPreferenceCount());
        assertEquals("3. Swipe left then up", gestures.getPreference(2).getTitle().toString());
        assertEquals(2, gestures.getPreference(2).getIntent().getIntExtra("active_module", -1));
    }

    @Test
    public void gesturePageAnswersRightAndWrongGestures() {
        // module 1: up then right (14); module 6: left then down (10)
        checkGesturePage(1, 14, 10);
        checkGesturePage(6, 10, 14);
    }

    private void checkGesturePage(int module, int right, int wrong) {
        // active_module selects which gesture the page expects; right and wrong are gesture ids
        // sent by broadcast.
        Intent intent = new Intent(app, AccessibilityTutorialGestureActivity.class)
                .putExtra("active_module", module);
        AccessibilityTutorialGestureActivity activity =
                Robolectric.buildActivity(AccessibilityTutorialGestureActivity.class, intent)
                        .setup().get();
        TutorialPage page = activity.getCurrentPage();
        TextView feedback = page.findViewById(R.id.tutorial_feedback);
        sendGesture(right); // the touch guard still covers the page: ignored
        assertEquals("", feedback.getText().toString());
        // The page's parent is the ViewAnimator whose in-animation reveals it.
        slideIn((ViewAnimator) page.getParent());
        assertFalse(activity.isTouchGuardVisible());

        sendGesture(wrong);
        // A wrong gesture and a right gesture each replace the feedback text, so a right answer
        // still succeeds after a wrong one.
        assertTrue(feedback.getText().toString().startsWith("That was another gesture."));
        sendGesture(right);
        assertTrue(feedback.getText().toString().startsWith("Well done."));
    }

    /**
     * Robolectric's ViewAnimator switches pages without animating; run the page's slide-in to its
     * end as the screen would, which activates the page.
     */
    private static void slideIn(ViewAnimator animator) {
        Animation in = animator.getInAnimation();
        // Gives the animation a 1×1 size, starts it at time 0 and then asks for its state at 10000
        // ms, a time taken to lie past its duration, so the animation ends and its end listeners
        // run.
        in.initialize(1, 1, 1, 1);
        in.setStartTime(0);
        in.getTransformation(10000, new Transformation());
    }

    private void sendGesture(int gestureId) {
        // Sends the gesture id on the action the tutorial listens for, restricted to receivers
        // that hold the app's broadcast permission; draining the main looper then delivers it
        // before the feedback is read.
        app.sendBroadcast(new Intent("com.wellelor.action.NOTIFY_GESTURE")
                        .putExtra("gesture_id", gestureId),
                "com.wellelor.screenreader_huawei.permission.BROADCAST");
        ShadowLooper.idleMainLooper();
    }
}
