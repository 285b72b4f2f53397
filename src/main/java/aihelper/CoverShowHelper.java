/*
 * Shows and hides two overlay windows, an ask cover and an answer cover, placed over the camera
 * preview rectangle. setPreviewParams must be called before initCoverView. initCoverView builds
 * the window manager, the shared layout params, the orientation maps, the window size and both
 * inflated covers, and then creates a main-thread handler. Show and hide requests go through
 * performCoverAction, which runs them inline on the main thread or posts them there; show requests
 * also need canShowCover. updateRotation stores an angle that addView applies to the image
 * whenever a cover is added.
 */
package aihelper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.feature.cache.PreviewCache;

import com.huawei.accessibility.ailib.R;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoverShowHelper {
    private static final String TAG = "CoverShowHelper";

    public static volatile CoverShowHelper sInstance = null;
    public RelativeLayout askLayout;
    public RelativeLayout answerLayout;
    public ImageView askImage;
    public ImageView answerImage;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Handler handler;
    public Context context;
    /**
     * Degrees applied to the cover image when a cover is next added; set by updateRotation.
     */
    public int rotationAngle;

    /**
     * Preview rectangle; it needs at least four entries, and which index means x, y, width or
     * height depends on the branch taken in initLayoutParamsSize.
     */
    public int[] previewParams;
    public final int systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Orientation captured once in initOrientations; it chooses both the rotation map and the
     * sizing branch.
     */
    public AtomicBoolean portrait = new AtomicBoolean(false);

    /**
     * Only the map for the orientation seen at init is built; the other stays null.
     */
    public Map<Integer, Integer> portraitRotations;
    public Map<Integer, Integer> landscapeRotations;

    public CoverShowHelper() {
    }

    public static CoverShowHelper getInstance() {
        if (sInstance == null) {
            synchronized (CoverShowHelper.class) {
                if (sInstance == null) {
                    sInstance = new CoverShowHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The steps run in a fixed order: sizing reads the orientation flag, and the covers read the
     * sized layout params. The handler is created last, so calls made off the main thread before
     * the first init finishes are dropped. While VQA is processing, this stops speech and covers
     * and returns without initializing.
     */
    public void initCoverView(Context context) {
        Log.i(TAG, "initCoverView: start");

        if (AnnounceHelper.getInstance().isVqaProcessing()) {
            AnnounceHelper.getInstance().stopAll();
            return;
        }

        // Removes covers left from an earlier init before the views are rebuilt; off the main
        // thread on a first init there is no handler yet, so this step is skipped.
        CoverShowHelper.getInstance().hideCovers();

        if (context == null) {
            Log.e(TAG, "initCoverView: context null");
            return;
        }
        this.context = context;

        initWindowManager();
        initLayoutParams();
        initOrientations();
        initLayoutParamsSize();
        initAskCover();
        initAnswerCover();
        initialized.set(true);
        handler = new Handler(Looper.getMainLooper());
    }

    public final void initWindowManager() {
        Object windowServer = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowServer instanceof WindowManager) {
            windowManager = (WindowManager) windowServer;
        }
    }

    /**
     * Both covers share one params object: a full-screen transparent overlay that takes neither
     * focus nor touches, so input reaches the camera underneath. Top-left gravity makes x and y
     * offsets from the screen corner, and the short-edges cutout mode lets the window extend into
     * a display cutout.
     */
    public final void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT
        );
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * && binds tighter than ||, so this is true in portrait on a foldable device when the foldable
     * state is 2, or on an inward-fold device with state 1 and display mode 2.
     */
    public final boolean isFoldDisplayMode() {
        return portrait.get() && HwFoldScreenManagerEx.isFoldable()
                && (HwFoldScreenManagerEx.getFoldableState() == 2
                || HwFoldScreenManagerEx.isInwardFoldDevice()
                && HwFoldScreenManagerEx.getFoldableState() == 1
                && HwFoldScreenManagerEx.getDisplayMode() == 2);
    }

    public void setPreviewParams(int[] previewParams) {
        Log.i(TAG, "setPreviewParams: params "
                + Arrays.toString(previewParams));
        this.previewParams = previewParams;
    }

    /**
     * In landscape, or on a foldable device not in fold display mode, params are read as {y, x,
     * width, height} and a positive margin is added to y; otherwise they are read as {x, y,
     * height, width}. Example: {100, 50, 1080, 1440} with a margin of 480 gives x 50, y 580, width
     * 1080, height 1440. Without params the window stays at MATCH_PARENT.
     */
    public final void initLayoutParamsSize() {
        if (previewParams == null || previewParams.length < 4) {
            return;
        }

        int marginTop = getPreviewMarginTop();
        try {
            if (!portrait.get() || HwFoldScreenManagerEx.isFoldable()) {
                if (!isFoldDisplayMode()) {
                    layoutParams.x = previewParams[1];
                    layoutParams.y = marginTop > 0 ? previewParams[0] + marginTop : previewParams[0];
                    layoutParams.width = previewParams[2];
                    layoutParams.height = previewParams[3];
                } else {
                    layoutParams.x = previewParams[0];
                    layoutParams.y = previewParams[1];
                    layoutParams.width = previewParams[3];
                    layoutParams.height = previewParams[2];
                }

            } else {
                layoutParams.x = previewParams[0];
                layoutParams.y = previewParams[1];
                layoutParams.width = previewParams[3];
                layoutParams.height = previewParams[2];
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "initLayoutParamsSize error");
        } catch (Exception e) {
            Log.e(TAG, "initLayoutParamsSize exception");
        }

        Log.i(TAG, "initLayoutParamsSize: " + Arrays.toString(new int[] {
                layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height}));
    }

    public final void initAskCover() {
        // Inflated with no parent because the layout becomes the root of its own overlay window.
        View askView = LayoutInflater.from(context).inflate(R.layout.ask_cover, null);
        if (askView instanceof RelativeLayout) {
            askLayout = (RelativeLayout) askView;
        }
        // Hides the status and navigation bars while the cover window is shown.
        askLayout.setSystemUiVisibility(systemUiVisibility);
        askImage = askLayout.findViewById(R.id.hintCoverAsk);
        setCoverSize(askImage);
    }

    public final void initAnswerCover() {
        View answerView = LayoutInflater.from(context).inflate(R.layout.answer_cover, null);
        if (answerView instanceof RelativeLayout) {
            answerLayout = (RelativeLayout) answerView;
        }
        answerLayout.setSystemUiVisibility(systemUiVisibility);
        answerImage = answerLayout.findViewById(R.id.hintCoverAnswer);
        setCoverSize(answerImage);
    }

    public final void initOrientations() {
        Resources resources = context.getResources();
        if (resources == null) {
            Log.e(TAG, "initOrientations: getResources null");
            return;
        }
        int currentOrientation = resources.getConfiguration().orientation;

        portrait.set(currentOrientation == Configuration.ORIENTATION_PORTRAIT);

        // Maps the display rotation in degrees to the rotation applied to the cover image
        if (portrait.get()) {
            portraitRotations = new HashMap<>();
            portraitRotations.put(0, 0);
            portraitRotations.put(90, 270);
            portraitRotations.put(180, 180);
            portraitRotations.put(270, 90);

        } else {
            landscapeRotations = new HashMap<>();
            // For example, landscape with display rotation 90 turns the cover by 180 degrees.
            landscapeRotations.put(0, 270);
            landscapeRotations.put(90, 180);
            landscapeRotations.put(180, 90);
            landscapeRotations.put(270, 0);
        }
    }

    /**
     * Both the camera-mode flag and the two secure settings must be on; otherwise the show methods
     * do nothing.
     */
    public final boolean canShowCover() {
        boolean isBoundCamera = AnnounceHelper.getInstance().isInCamera();
        boolean isVqaAndScreenReaderEnable =
                ScreenReaderStatusHelper.isVqaAndScreenReaderEnabled(context);
        Log.i(TAG, "isVqaEnable: "
                + " isBoundCamera" + isBoundCamera
                + " isVqaAndScreenReaderEnable: " + isVqaAndScreenReaderEnable);
        return isBoundCamera && isVqaAndScreenReaderEnable;
    }

    public void showAnswerCover() {
        Log.i(TAG, "showAnswerCover");
        if (!canShowCover()) {
            Log.i(TAG, "showAnswerCover: not in camera or vqa closed");
            return;
        }
        performCoverAction(this::addAnswerCover);
    }

    public void showAskCover() {
        Log.i(TAG, "showAskCover");
        if (!canShowCover()) {
            Log.i(TAG, "showAskCover: not in camera or vqa closed");
            return;
        }
        performCoverAction(this::addAskCover);
    }

    public void hideCovers() {
        cancelAskCover();
        cancelAnswerCover();
    }

    public final int getPreviewMarginTop() {
        // getMaximumWindowMetrics exists only from API 30, so older releases get no margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.e(TAG, "getPreviewMarginTop: build version wrong");
            return 0;
        }
        if (windowManager == null || windowManager.getMaximumWindowMetrics() == null) {
            Log.e(TAG, "getPreviewMarginTop: null");
            return 0;
        }

        WindowMetrics windowMetrics =  windowManager.getMaximumWindowMetrics();
        if (windowMetrics == null || windowMetrics.getBounds() == null) {
            Log.e(TAG, "getPreviewMarginTop: windowMetrics null");
            return 0;
        }

        int realHeight = windowMetrics.getBounds().height();

        Log.i(TAG, "getPreviewMarginTop: realHeight " + realHeight);
        // Half the height left over by the preview, which centres it vertically: a real height of
        // 2400 and a preview height of 1440 give 480.
        return (realHeight - previewParams[3]) / 2;
    }

    /**
     * On the main thread the action runs at once, so the window change is done when this returns.
     * From other threads it is posted to the main looper and runs later, or it is dropped if init
     * has not yet created the handler.
     */
    public final void performCoverAction(Runnable action) {
        Log.i(TAG, "performCoverAction");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            if (handler == null) {
                Log.e(TAG, "performCoverAction: mHandler is null");
                return;
            }
            handler.post(action);
        }
    }

    /**
     * Reads the map for the current orientation; for example, portrait with display rotation 90
     * gives 270. The angle takes effect only when a cover is next added, not on a cover already
     * shown.
     */
    public void updateRotation() {
        int displayRotation = PreviewCache.getInstance().getDisplayRotation();

        rotationAngle = portrait.get() ? portraitRotations.get(displayRotation)
                : landscapeRotations.get(displayRotation);
    }

    public final void setCoverSize(ImageView imageView) {
        // A square 60% of the shorter window side; a 1080 by 1440 window gives 648.
        int coverSize = (int) (Math.min(layoutParams.width, layoutParams.height) * 0.6f);
        // A window left at MATCH_PARENT has no size here, so the layout's own size is kept.
        if (coverSize <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = coverSize;
        lp.height = coverSize;
        imageView.setLayoutParams(lp);
    }

    public final void rotateView(ImageView coverImage) {
        Log.d(TAG, "rotateView: " + rotationAngle);
        coverImage.setRotation(0);
        coverImage.setRotation(rotationAngle);
    }

    /**
     * A cover that is missing or already detached is only logged as a warning, so hiding twice is
     * a no-op. removeViewImmediate detaches the view synchronously, and window errors are logged
     * as errors.
     */
    public final void removeView(RelativeLayout removeView) {
        String errorMsg = "";
        if (windowManager == null) {
            errorMsg = "mWindowManager is null";
        } else if (removeView == null || !removeView.isAttachedToWindow()) {
            errorMsg = "layout is null or not attached to window";
        } else {
            try {
                windowManager.removeViewImmediate(removeView);
                return;
            } catch (WindowManager.InvalidDisplayException e) {
                errorMsg = "removeView: InvalidDisplayException";
            } catch (WindowManager.BadTokenException e) {
                errorMsg = "removeView: BadTokenException";
            }
            Log.e(TAG, errorMsg);
            return;
        }
        Log.w(TAG, errorMsg);
    }

    public void cancelAnswerCover() {
        Log.i(TAG, "cancelAnswerCover");
        performCoverAction(this::removeAnswerCover);
    }

    public void cancelAskCover() {
        Log.i(TAG, "cancelAskCover");
        performCoverAction(this::removeAskCover);
    }

    /**
     * Only hides the covers and clears the flag; views, params and handler stay, and a later
     * initCoverView rebuilds them.
     */
    public void destroyCoverView() {
        Log.i(TAG, "destroyCoverView");
        hideCovers();
        initialized.set(false);
    }

    /**
     * The attached check stops a cover from being added twice, which WindowManager rejects. The
     * rotation is applied before the view is added, so the cover appears already turned.
     */
    public final void addView(RelativeLayout addView, ImageView addImage) {
        if (windowManager == null) {
            Log.e(TAG, "mWindowManager is null");
            return;
        }

        if (addView == null || addView.isAttachedToWindow()) {
            Log.w(TAG, "cover is null or attached to window");
            return;
        }
        rotateView(addImage);
        String errorMessage = "";
        try {
            windowManager.addView(addView, layoutParams);
            return;
        } catch (WindowManager.BadTokenException e) {
            errorMessage = "addView: BadTokenException";
        } catch (WindowManager.InvalidDisplayException e) {
            errorMessage = "addView: InvalidDisplayException";
        }
        Log.e(TAG, errorMessage);
    }

    private void removeAskCover() {
        removeView(askLayout);
    }

    private void removeAnswerCover() {
        removeView(answerLayout);
    }

    private void addAskCover() {
        addView(askLayout, askImage);
    }

    private void addAnswerCover() {
        addView(answerLayout, answerImage);
    }

    public boolean isInitialized() {
        return initialized.get();
    }
}
