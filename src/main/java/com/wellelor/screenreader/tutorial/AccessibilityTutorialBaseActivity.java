/*
 * Hosts a sequence of tutorial pages in a ViewAnimator, with the pages supplied by subclasses
 * through addPages. onCreate builds nothing unless touch exploration is on. When it is, onCreate
 * wires the rotor controller, loads the feedback sounds, adds the pages and opens the page named
 * by saved state or the launching intent. Leaving a page stops the controller and calls the page's
 * onLeave, while the new page is activated only when the slide-in animation ends. While resumed,
 * the activity broadcasts that gestures are being learned, and it clears that on pause.
 */
package com.wellelor.screenreader.tutorial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.screenreader_huawei.R;

import app.screenreader.ThemeUtils;

import tts.DefaultPrefsProvider;

/**
 * An activity that walks users through screen reader gestures.
 */
@TargetApi(16)
public abstract class AccessibilityTutorialBaseActivity extends BaseActivity {
    /**
     * Fetched once in onCreate. Also used to interrupt spoken feedback on every page change.
     */
    private AccessibilityManager accessibilityManager;

    private ViewAnimator animator;

    /**
     * Gesture controller whose listener shows or hides the touch guard on the current page. Its
     * stop is called on every page change.
     */
    private RotorView controller;

    /**
     * Sound pool used to play page completion sound.
     */
    private SoundPool soundPool;

    /**
     * Sound ID for the screen reader ready sound.
     */
    private int readySoundId;

    /**
     * Sound ID for page complete sound.
     */
    private int succeedSoundId;

    /**
     * Played by playFeedbackSound(false) after a wrong gesture.
     */
    private int failedSoundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, false);

        super.onCreate(savedInstanceState);

        if (accessibilityManager == null) {
            accessibilityManager =
                    (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        }

        // The tutorial cannot be followed without touch exploration, so dialog 1 is shown and
        // setup stops. In that case the controller, sound pool and animator stay null.
        if (!accessibilityManager.isTouchExplorationEnabled()) {
            showDialog(1);
            return;
        }

        final Animation inAnimation =
                AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        // Only the incoming animation gets a listener, because page activation is tied to the end
        // of the slide-in.
        inAnimation.setAnimationListener(animationListener);

        final Animation outAnimation =
                AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        // Initialize the touch controller.
        controller = new RotorView(this);
        controller.setListener(controllerListener);

        // Setup sounds for the gesture hints.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The pool allows two streams, so the ready sound and a gesture result can overlap. Each
        // load returns the ID that play needs later.
        readySoundId = soundPool.load(this, R.raw.ready, 1);
        succeedSoundId = soundPool.load(this, R.raw.tutorial_gesture_succeed, 1);
        failedSoundId = soundPool.load(this, R.raw.tutorial_gesture_failed, 1);

        animator = new ViewAnimator(this);
        animator.setInAnimation(inAnimation);
        animator.setOutAnimation(outAnimation);

        // Pages must be added before showPage runs, because showPage ignores any index outside the
        // animator's current child count.
        addPages(animator);

        final Window window = getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();

        // A fixed orientation and a screen kept on stop rotation or sleep from breaking into a
        // gesture exercise.
        attrs.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        window.setAttributes(attrs);

        setContentView(animator);

        // A restored instance returns to its saved page. Otherwise the intent's active_module
        // picks the page, and 0 is the first page.
        if (savedInstanceState != null) {
            showPage(
                    savedInstanceState.getInt("active_module", 0));
        } else {
            final Intent intent = getIntent();
            showPage((intent != null) ? intent.getIntExtra("active_module", 0) : 0);
        }

        SharedPreferences prefs = DefaultPrefsProvider.getPreferences(getApplicationContext());
        // Opening the tutorial marks the user as no longer a first-time user. The write is skipped
        // once the flag is already false.
        if (prefs.getBoolean("first_time_user", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_time_user", false);
            editor.apply();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog 1, the touch-exploration warning, is built here. Both confirming and
        // cancelling it close the activity.
        switch (id) {
            case 1:
                final DialogInterface.OnClickListener clickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };

                final DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        };

                final int alertDialogTheme = ThemeUtils.getAlertDialogTheme(this);
                return new AlertDialog.Builder(this, alertDialogTheme)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.requires_screenreader)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setOnCancelListener(cancelListener)
                        .create();
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The catch absorbs the failure when onCreate stopped early and the controller and sound
        // pool were never created.
        try {
            controller.release();
            soundPool.release();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Let the screen reader resume processing key gestures.
        Intent intent = new Intent();
        // Sent on every pause with false, pairing with the true sent from onResume. Only receivers
        // holding the named permission get it.
        intent.setAction("com.wellelor.action.LEARNING_GESTURE");
        intent.putExtra("learning_gesutre", false);
        this.sendBroadcast(intent, "com.wellelor.screenreader_huawei.permission.BROADCAST");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tell the screen reader to stop processing key gestures.
        Intent intent = new Intent();
        intent.setAction("com.wellelor.action.LEARNING_GESTURE");
        intent.putExtra("learning_gesutre", true);
        this.sendBroadcast(intent, "com.wellelor.screenreader_huawei.permission.BROADCAST");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // animator is null when onCreate stopped early, so nothing is saved and a later restore
        // falls back to page 0.
        if (animator != null) {
            final int active = animator.getDisplayedChild();
            savedInstanceState.putInt("active_module", active);
        }
    }

    public void hideTouchGuard() {
        if (animator != null) {
            // Looks up the guard only inside the page currently displayed.
            final View touchGuard = animator.getCurrentView().findViewById(R.id.touch_guard);
            if (touchGuard != null) {
                touchGuard.setVisibility(View.GONE);
            }
        }
    }

    public boolean isTouchGuardVisible() {
        if (animator != null) {
            final View touchGuard = animator.getCurrentView().findViewById(R.id.touch_guard);
            return ((touchGuard != null) && (touchGuard.getVisibility() == View.VISIBLE));
        }

        return false;
    }

    public void playFeedbackSound(boolean success) {
        if (success) {
            soundPool.play(succeedSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        } else {
            soundPool.play(failedSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    /**
     * Returns null before the animator exists. Any child found is cast to TutorialPage, so every
     * page added must be one.
     */
    public TutorialPage getCurrentPage() {
        if (animator != null) {
            final int active = animator.getDisplayedChild();
            if (active >= 0) {
                return (TutorialPage) animator.getChildAt(active);
            }
        }

        return null;
    }

    public RotorView getController() {
        return controller;
    }

    /**
     * Out-of-range indexes are ignored. With eight pages, showNextPage on the last page asks for
     * index 8, which equals the child count, and showPreviousPage on the first asks for -1, so
     * both do nothing.
     */
    private void showPage(int index) {
        if ((index < 0) || (index >= animator.getChildCount())) {
            return;
        }

        if ((accessibilityManager != null) && accessibilityManager.isEnabled()) {
            accessibilityManager.interrupt(); // stop ongoing accessibility feedback
        }

        controller.stop();

        final int active = animator.getDisplayedChild();
        final TutorialPage oldPage = (TutorialPage) animator.getChildAt(active);
        // The page being left is cleaned up before the switch. The newly shown page is activated
        // later, by the in-animation listener.
        leavePage(oldPage);

        animator.setDisplayedChild(index);
    }

    /**
     * Cleans up a tutorial page prior to leaving it.
     *
     * @param page The tutorial page being left.
     */
    private void leavePage(TutorialPage page) {
        if ((accessibilityManager != null) && accessibilityManager.isEnabled()) {
            accessibilityManager.interrupt(); // stop ongoing accessibility feedback
        }

        controller.stop();
        // Removes any key listener set on the animator, so it cannot react while the next page is
        // shown.
        animator.setOnKeyListener(null);

        page.onLeave();
    }

    private void activatePage(TutorialPage page) {
        page.onActivate();
    }

    protected abstract void addPages(ViewAnimator animator);

    void showNextPage() {
        showPage(animator.getDisplayedChild() + 1);
    }

    void showPreviousPage() {
        showPage(animator.getDisplayedChild() - 1);
    }

    /**
     * Activates whichever page is displayed once its slide-in finishes, so a page starts only
     * after it is fully on screen.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            final int index = animator.getDisplayedChild();
            final TutorialPage newPage = (TutorialPage) animator.getChildAt(index);
            activatePage(newPage);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Unused.
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Unused.
        }
    };

    private final RotorView.TutorialControllerListener controllerListener = new RotorView
            .TutorialControllerListener() {


        @Override
        public void onReady() {
            // When the controller is ready, the guard is lifted and the ready sound plays. A page
            // without a guard hears no sound.
            final View touchGuard = animator.getCurrentView().findViewById(R.id.touch_guard);
            if (touchGuard != null) {
                touchGuard.setVisibility(View.GONE);
                soundPool.play(readySoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }

        @Override
        public void onBusy() {
            final View touchGuard = animator.getCurrentView().findViewById(R.id.touch_guard);
            if (touchGuard != null) {
                touchGuard.setVisibility(View.VISIBLE);
            }

            // A synthetic ACTION_CANCEL at the current uptime ends any touch sequence already in
            // progress, so a half-made gesture is not completed while the controller is busy.
            long time = SystemClock.uptimeMillis();
            final MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            dispatchTouchEvent(cancelEvent);
        }

        @Override
        public void onGestureDetected(int swipeDirection) {
            // Do nothing.
        }
    };
}
