package telrozo.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.accessibility.ailib.hiai.HiAiControl;
import com.huawei.accessibility.ailib.hiai.IconDetectProcessor;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.screenrecorder.activities.SurfaceControlEx;

import huawei.android.widget.HwToolbar;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Common utilities
 *
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    public static final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^0-9]");
    private static final int BALTIMORE_VERSION = 1000;
    private static final int VQA_SUPPORTED_VERSION = 990;
    private static final int QUALCOMM_8425_VERSION = 8425;
    private static final int QUALCOMM_888_VERSION = 888;
    private static final int DEFAULT_FONT_SIZE = 8;
    private static final int LARGE_FONT_SIZE = 20;
    private static final int EXTRA_LARGE_FONT_SIZE = 24;
    private static final int SUPER_LARGE_FONT_SIZE = 28;
    private static final int TOOLBAR_HEIGHT = 80;
    private static final int TEXTVIEW_TEXT_SIZE = 35;
    private static final int IMAGEBUTTON_LAYOUT_LEFTMARGIN = 10;
    private static final int TEXT_PADDING = 4;
    /**
     * These system properties are read once, when the class loads. Each is an empty string when
     * the property is unset.
     */
    public static final String HARDWARE_PLATFORM = SystemPropertiesEx
            .get("ro.hardware", "");
    public static final String BOARD_PLATFORM = SystemPropertiesEx
            .get("ro.board.platform", "");
    public static final String CPU_INFO = SystemPropertiesEx
            .get("ro.config.cpu_info_display", "");

    /**
     * Obtain the screen height, including the navigation bar and status bar.
     *
     * @param context the current context
     * @return screen height in pixels
     */
    public static int getScreenHeight(Context context) {
        // In portrait the status bar and navigation bar heights are added to dm.heightPixels. In
        // landscape heightPixels is used as is. For example, 2200 + 100 + 120 = 2420. Returns 0
        // for a null context or a missing WindowManager.
        int screenHeight;
        if (context == null) {
            Log.e(TAG, "getScreenWidth: context = null");
            return 0;
        }
        WindowManager windowManager = getWindowManager(context);
        if (windowManager != null) {
            boolean isPortrait = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int statusBarHeight = getStatusBarHeight(context);
            int navigationBarHeight = getNavigationBarHeight(context);
            if (isPortrait) {
                screenHeight = dm.heightPixels + statusBarHeight + navigationBarHeight;
            } else {
                screenHeight = dm.heightPixels;
            }
            Log.d(TAG, "" + "dm.heightPixels = " + dm.heightPixels + ";" + "screenHeight = "
                    + screenHeight);
            return screenHeight;
        }
        return 0;
    }

    /**
     * Get ccm config of isSupportAiAccessibility.
     *
     * @return isSupportAiAccessibility or not
     */
    public static boolean isSupportAiAccessibility() {
        boolean ccmConfig = SystemPropertiesEx.getBoolean("hw_mc.hiai.accessibility_ai", false);
        Log.i(TAG, "isSupportAiAccessibility: ccmConfig = " + ccmConfig);
        return ccmConfig;
    }

    /**
     * Obtain the screen width, including the navigation bar and status bar.
     *
     * @param context the current context
     * @return screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        // This mirrors getScreenHeight: the bar heights are added to the width only in landscape.
        // For example, 2200 + 100 + 120 = 2420 wide.
        int screenWidth;
        if (context == null) {
            Log.e(TAG, "getScreenWidth: context = null");
            return 0;
        }
        WindowManager windowManager = getWindowManager(context);
        if (windowManager != null) {
            boolean isPortrait = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int statusBarHeight = getStatusBarHeight(context);
            int navigationBarHeight = getNavigationBarHeight(context);
            if (isPortrait) {
                screenWidth = dm.widthPixels;
            } else {
                screenWidth = dm.widthPixels + statusBarHeight + navigationBarHeight;
            }
            Log.d(TAG, "" + "dm.widthPixels = " + dm.widthPixels + ";" + "screenWidth = "
                    + screenWidth);
            return screenWidth;
        }
        return 0;
    }

    /**
     * whether support vqa, only Kirin 990 above and Qualcomm 888 above support vqa.
     *
     * @return whether support vqa or not
     */
    public static boolean isSupportVqa() {
        // Both versions compare as plain ints. A "baltimore" hardware name yields 1000, which
        // passes the 990 check. A "taro" board yields 8425, which passes the 888 check.
        boolean isVqaSupportConfig = getHisiVersion() >= VQA_SUPPORTED_VERSION
                || getQualcommVersion() >= QUALCOMM_888_VERSION;
        Log.i(TAG, "isSupportVqa: isVqaSupportConfig = " + isVqaSupportConfig);
        return isVqaSupportConfig;
    }

    /**
     * Get the height of the status bar.
     *
     * @param context the current context
     * @return the height of the status bar in pixels
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        if (context == null) {
            Log.e(TAG, "getStatusBarHeight-> get null parameters.");
            return statusBarHeight;
        }
        try {
            // The resource id is read by reflection from the internal R.dimen class. Any of the
            // caught failures leaves the height at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(temp);
            Log.d(TAG, "getStatusBarHeight: height= " + statusBarHeight);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
                | NoSuchFieldException | NumberFormatException e) {
            Log.e(TAG, "get status bar exception");
            Log.d(TAG, "getStatusBarHeight: height= " + statusBarHeight);
        }
        return statusBarHeight;
    }

    /**
     * Obtain the android WindowManager.
     *
     * @param context the current context
     * @return WindowManager instance
     */
    public static WindowManager getWindowManager(Context context) {
        if (context == null) {
            Log.e(TAG, "getWindowManager: context = null");
            return null;
        }
        Object windowManagerObj = context.getSystemService(android.content.Context.
                WINDOW_SERVICE);
        // The instanceof check maps both a missing service and an unexpected type to null.
        WindowManager windowManager = windowManagerObj instanceof WindowManager
                ? (WindowManager) windowManagerObj : null;
        if (windowManager == null) {
            Log.e(TAG, "getWindowManager: windowManager = null");
            return null;
        }
        return windowManager;
    }

    /**
     * Check the current network status.
     *
     * @param context the current context
     * @return true: the network is connected. False: the network is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            Log.e(TAG, "isNetworkConnected: context is null");
            return false;
        }
        ConnectivityManager connectivityManager;
        Object connectivityObj = context.getSystemService(android.content
                .Context.CONNECTIVITY_SERVICE);
        connectivityManager = connectivityObj instanceof ConnectivityManager
                ? (ConnectivityManager) connectivityObj : null;
        if (connectivityManager != null) {
            // getActiveNetworkInfo is null when there is no active network. The result is
            // NetworkInfo.isAvailable() of the active network.
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                return netWorkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Get font size.
     *
     * @param fontMode font mode
     * @return font size
     */
    public static float getExtraLargeFontSize(int fontMode) {
        // Modes 1 to 3 match the levels returned by FontScaleUtils.getFontScaleLevel. Any other
        // mode, including 0, gives 8.
        if (fontMode == 1) {
            return LARGE_FONT_SIZE;
        } else if (fontMode == 2) {
            return EXTRA_LARGE_FONT_SIZE;
        } else if (fontMode == 3) {
            return SUPER_LARGE_FONT_SIZE;
        } else {
            Log.i(TAG, "not currently in extra large font mode");
            return DEFAULT_FONT_SIZE;
        }
    }

    /**
     * Get the version info of Kirin chip on the current device.
     *
     * @return the version info of Kirin chip
     */
    public static int getHisiVersion() {
        int version = 0;
        // "baltimore" is checked first. Otherwise every non-digit is stripped from a kirin name
        // and the rest is parsed, so "kirin990" gives 990. A kirin name with no digits, or with
        // too many to fit an int, fails to parse and gives 0.
        if (HARDWARE_PLATFORM.toLowerCase(Locale.ENGLISH).contains("baltimore")) {
            Log.w(TAG, "getHisiVersion is baltimore");
            version = BALTIMORE_VERSION;
        } else if (!TextUtils.isEmpty(HARDWARE_PLATFORM)
                && HARDWARE_PLATFORM.toLowerCase(Locale.ENGLISH).contains("kirin")) {
            String platformVersion = NON_DIGIT_PATTERN.matcher(HARDWARE_PLATFORM).
                    replaceAll("").trim();
            Log.w(TAG, "getHisiVersion is " + platformVersion);
            try {
                version = Integer.parseInt(platformVersion);
            } catch (NumberFormatException numberFormatException) {
                Log.e(TAG, "getHisiVersion NumberFormatException");
                version = 0;
            }
        } else {
            Log.w(TAG, "getHisiVersion: PLATFORM_VERSION is empty.");
        }
        return version;
    }

    /**
     * Get the version info of Qualcomm chip on the current device.
     *
     * @return the version info of Qualcomm chip, or 0 if unknown
     */
    public static int getQualcommVersion() {
        int version = 0;
        String platformVersion = BOARD_PLATFORM;
        Log.i(TAG, "getQualcommVersion: QUALCOMM_PLATFORM_VERSION: " + platformVersion);
        // An unset board platform yields 0.
        if (TextUtils.isEmpty(platformVersion)) {
            Log.w(TAG, "getQualcommVersion: PLATFORM_VERSION is empty.");
            return version;
        }
        Log.i(TAG, "getQualcommVersion: QUALCOMM_PLATFORM_VERSION: " + platformVersion);
        // "taro" matches regardless of CPU_INFO. "lahaina" counts only when the cpu_info_display
        // property contains "888". Any other board yields 0.
        if (platformVersion.toLowerCase(Locale.ENGLISH).contains("taro")) {
            Log.i(TAG, "getQualcommVersion: 8425");
            version = QUALCOMM_8425_VERSION;
        } else if (platformVersion.toLowerCase(Locale.ENGLISH).contains("lahaina")
                && CPU_INFO.toLowerCase(Locale.ENGLISH).contains("888")) {
            Log.i(TAG, "getQualcommVersion: 888");
            version = QUALCOMM_888_VERSION;
        }
        return version;
    }

    /**
     * The dip value is converted to the unit of pixel.
     *
     * @param context the current context
     * @param valueInDipUnit the value to be converted in dip
     * @return the converted value in pixels
     */
    public static int dipToPx(Context context, float valueInDipUnit) {
        if (context == null) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (valueInDipUnit * density + 0.5f);
    }

    /**
     * Obtain the plug-in download status from the Settings.
     *
     * @param context the current context
     * @param key the key in the setting panel
     * @return the plug-in download status obtained(-1 or 0 or 1)
     */
    public static int getPluginDownloadStatus(Context context, String key) {
        // Invalid input returns -1, the same value as an unset key, so callers cannot tell the two
        // apart.
        if (context == null || TextUtils.isEmpty(key)) {
            int status = -1;
            Log.e(TAG, "getPluginDownloadStatus..valid param");
            return status;
        }
        return Settings.Secure.getInt(context.getContentResolver(), key, -1);
    }

    /**
     * Intercepts the screen based on the incoming area.
     *
     * @param context the current context
     * @param iconRect specified rectangle
     * @return the Bitmap of the screenshot
     */
    public static Bitmap takeScreenshot(Context context, Rect iconRect) {
        if (context == null || iconRect == null) {
            Log.e(TAG, "takeScreenshot: context = null");
            return null;
        }
        WindowManager windowManager = getWindowManager(context);
        if (windowManager == null) {
            return null;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics;
        displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        int rotation = display.getRotation();
        // The capture uses the rectangle's own width and height and the current display rotation.
        return SurfaceControlEx.screenshot(iconRect, iconRect.width(), iconRect.height(), rotation);
    }

    /**
     * The node bounds are remapped by transformRect using the real image width and height before
     * the capture.
     */
    public static Bitmap captureNodeScreenshot(Context context, AccessibilityNodeInfo nodeInfo,
                                               int width, int height) {
        if (context == null || nodeInfo == null) {
            Log.e(TAG, "takeScreenshot: context == null || nodeInfo = null");
            return null;
        }
        Rect rect = new Rect();
        nodeInfo.getBoundsInScreen(rect);
        Log.d(TAG, "takeScreenshot:rect:" + rect.left + "-" + rect.top + "-" + rect.right + "-"
                + rect.bottom);
        rect = transformRect(context, rect, width, height);
        Log.d(TAG, "takeScreenshot:newRect:" + rect.left + "-" + rect.top + "-" + rect.right + "-"
                + rect.bottom);
        Bitmap bitmap = CommonUtils.takeScreenshot(context, rect);
        Log.i(TAG, "takeScreenshot:bitmap size:" + (bitmap == null ? "none" : bitmap.getWidth() + "---" + bitmap.getHeight()));
        return bitmap;
    }

    /** Convert the icon rectangle to the region where the screenshot is intercepted.
     *
     * @param context the current context
     * @param iconRect original rectangle
     * @param realImageWidth the real image width configured by the server
     * @param realImageHeight the real image height configured by the server
     * @return modified rectangle
     */
    public static Rect transformRect(Context context, Rect iconRect, int realImageWidth,
                                     int realImageHeight) {
        // Both screen dimensions are capped at 2700 pixels before any scaling. Integer division
        // truncates every derived size below.
        int screenWidth = Math.min(getScreenWidth(context), 2700);
        int screenHeight = Math.min(getScreenHeight(context), 2700);
        int totalImageWidth = screenWidth;
        int totalImageHeight = screenHeight;
        int rectLeft = iconRect.left;
        int rectTop = iconRect.top;
        int rectRight = iconRect.right;
        int rectBottom = iconRect.bottom;
        Log.d(TAG, "transformRect: rect0:" + rectLeft + "-" + rectTop + "-" + rectRight
                + "-" + rectBottom);
        Log.d(TAG, "transformRect: realImageWidth-realImageHeight :" + realImageWidth
                + "-" + realImageHeight);
        boolean isPortrait = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // A zero real width or height falls back to the node's own width or height for that axis.
        if (realImageWidth == 0) {
            totalImageWidth = rectRight - rectLeft;
        } else if (!isPortrait) {
            // In landscape the image width is the screen height scaled by the real aspect ratio.
            // For example, screen height 1080 and a 640x480 image give 1080 * 640 / 480 = 1440.
            totalImageWidth = screenHeight * realImageWidth / realImageHeight;
        }
        if (realImageHeight == 0) {
            totalImageHeight = rectBottom - rectTop;
        } else if (isPortrait) {
            totalImageHeight = realImageHeight * totalImageWidth / realImageWidth;
        }
        Log.i(TAG, "transformRect: imageWidth= " + totalImageWidth + "---imageHeight= "
                + totalImageHeight);
        // Portrait example: screen 1080x2340 and a 480x640 image give height 640 * 1080 / 480 =
        // 1440. That is within the 2160 cap, so top = (2340 - 1440) / 2 = 450 and bottom = 1890.
        // Left and right keep the node's bounds.
        if (isPortrait) {
            // Height is capped at twice the width, so very tall images are cut to a 1:2 region.
            if (totalImageHeight > 2 * totalImageWidth) {
                totalImageHeight = 2 * totalImageWidth;
                Log.i(TAG, "ORIENTATION_PORTRAIT: image aspect ratio > 1:2");
            } else {
                Log.i(TAG, "ORIENTATION_PORTRAIT: image aspect ratio < 1:2");
                if (realImageWidth != 0) {
                    totalImageHeight = realImageHeight * totalImageWidth / realImageWidth;
                }
            }
            // The region is centered vertically only when a real height is given; otherwise the
            // node's top is kept.
            if (realImageHeight != 0) {
                rectTop = (screenHeight - totalImageHeight) / 2;
            }
            rectBottom = rectTop + totalImageHeight;
        } else {
            // Width is capped at twice the height. The region is centered horizontally only when a
            // real width is given.
            if (totalImageWidth > 2 * totalImageHeight) {
                totalImageWidth = 2 * totalImageHeight;
                Log.i(TAG, "ORIENTATION_LANDSCAPE: image aspect ratio > 1:2");
            } else {
                Log.i(TAG, "ORIENTATION_LANDSCAPE: image aspect ratio < 1:2");
                if (realImageHeight != 0) {
                    totalImageWidth = realImageWidth * totalImageHeight / realImageHeight;
                }
            }
            if (realImageWidth != 0) {
                rectLeft = (screenWidth - totalImageWidth) / 2;
            }
            rectRight = rectLeft + totalImageWidth;
        }
        Rect rect1 = new Rect(rectLeft, rectTop, rectRight, rectBottom);
        return getValidRect(rect1, screenWidth, screenHeight);
    }

    /** Obtain the valid image interception area on the screen.
     *
     * @param rect original rectangle
     * @param screenWidth screen width
     * @param screenHeight screen height
     * @return modified rectangle
     */
    public static Rect getValidRect(Rect rect, int screenWidth, int screenHeight) {
        // Each edge is clamped on its own to [0, screen size]. For example, left -20 becomes 0 and
        // right 3000 becomes 2700 on a 2700-wide screen. Edges are not reordered, so an inverted
        // rectangle stays inverted.
        Log.i(TAG, "getValidRect:");
        int rectLeft;
        int rectRight;
        int rectTop;
        int rectBottom;
        if (rect.left < 0) {
            rectLeft = 0;
        } else {
            rectLeft = Math.min(rect.left, screenWidth);
        }
        if (rect.top < 0) {
            rectTop = 0;
        } else {
            rectTop = Math.min(rect.top, screenHeight);
        }
        if (rect.right < 0) {
            rectRight = 0;
        } else {
            rectRight = Math.min(rect.right, screenWidth);
        }
        if (rect.bottom < 0) {
            rectBottom = 0;
        } else {
            rectBottom = Math.min(rect.bottom, screenHeight);
        }
        Rect newRect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
        Log.i(TAG, "getValidRect: Rect:" + newRect.left + "-" + newRect.top + "-"
                + newRect.right + "-" + newRect.bottom);
        return newRect;
    }

    /** Obtain the NodeRect.
     *
     * @param nodeInfo the icon control obtained from AccessibilityService
     * @return node rectangle
     */
    public static Rect getNodeRect(AccessibilityNodeInfo nodeInfo) {
        Log.i(TAG, "getNodeRect -> begin");
        if (nodeInfo == null) {
            Log.e(TAG, "getNodeRect: nodeInfo = null");
            return null;
        }
        Rect rect = new Rect();
        nodeInfo.getBoundsInScreen(rect);
        return rect;
    }

    /**
     * Sort strings.
     *
     * @param strs The strings needed to sort
     * @return the sorted strings
     */
    public static List<String> sortByName(List<String> strs) {
        Log.i(TAG, "nameSort:");
        // Sorts the given list in place with Chinese collation and returns the same list.
        Collections.sort(strs, Collator.getInstance(Locale.CHINA));
        return strs;
    }

    /***
     * Set ActionBar.
     *
     */
    public static void initActionBar(Activity activity, int toobarId, String title) {
        if (null == activity) {
            return;
        }
        HwToolbar toolbar = activity.findViewById(toobarId);
        activity.setActionBar(toolbar);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "initViewValue: actionBar == null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);
        actionBar.show();
    }

    /**
     * adjust margin and text size.
     *
     * @param context current context.
     * @param toolBar target toolBar.
     */
    public static void configToolbar(Context context, Toolbar toolBar) {
        if (context == null || toolBar == null) {
            Log.e(TAG, "configToolbar context or toolBar is null.");
            return;
        }
        TextView titleView = null;
        ImageButton imageButton = null;
        View child;
        // When several children share a type, the last ImageButton and the last TextView found are
        // used.
        for (int i = 0; i < toolBar.getChildCount(); i++) {
            child = toolBar.getChildAt(i);
            if (child instanceof ImageButton) {
                imageButton = (ImageButton) child;
            }
            if (child instanceof TextView) {
                titleView = (TextView) child;
            }
        }
        configToolbarButtons(titleView, imageButton, context, toolBar);
    }

    /**
     * Put the plug-in download status into the Settings.
     *
     * @param context current context.
     * @param key the key in the setting panel.
     * @param value the plug-in download status.
     */
    public static void putPluginDownloadToSettings(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "putPluginDownloadToSettings..valid param");
        } else {
            // Writing Settings.Secure requires WRITE_SECURE_SETTINGS; the platform throws
            // SecurityException without it.
            Settings.Secure.putInt(context.getContentResolver(), key, value);
        }
    }

    /**
     * Stop detector.
     *
     * @param context   context
     * @param key       the key in the setting panel
     * @param detector  the detector to destroy
     */
    public static void destroyAiDetector(Context context, String key, VisionBase detector) {
        if (context == null || isEmpty(key) || detector == null) {
            Log.e(TAG, "destoryAiDetector: params is null");
            return;
        }
        Log.i(TAG, "destoryAiDetector: " + "key :" + key);
        // The detector is destroyed before the processor's cached reference is cleared. An unknown
        // key still destroys the detector but clears no cache.
        HiAiControl.getInstance(context).destroyDetector(detector);

        switch (key) {
            case "key_ai_detector_image_description":
                ImageCaptionProcessor.getInstance(context).clearImageDetector();
                break;
            case "key_ai_detector_face":
                FaceDetectProcessor.getInstance(context).clearExtractor();
                break;
            case "key_ai_detector_icon":
                IconDetectProcessor.getInstance(context).clearIconDetector();
                break;
            case "key_ai_detector_ocr":
                OcrDetectProcessor.getInstance(context).clearTextDetector();
                break;
            default:
                Log.e(TAG, "destoryAiDetector: no detector");
        }
    }

    /**
     * Put data about whether turn on the switch in settings.
     *
     * @param key     the key of stored item
     * @param context context
     * @param value   accessibility value 0 or 1
     */
    public static void putAccessibilitySwitchToSettings(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "putAccessibilitySwitchToSettings..valid param");
            return;
        }
        Log.i(TAG, "putAccessibilitySwitchToSettings: " + (value ? 1 : 0));
        Settings.Secure.putInt(context.getContentResolver(), key, value ? 1 : 0);
    }

    public static void configToolbarButtons(TextView titleView, ImageButton imageButton, Context context,
                                            Toolbar toolBar) {
        // All four arguments are required; with any null, nothing is changed.
        if (imageButton == null || titleView == null || context == null || toolBar == null) {
            Log.e(TAG, "imageButton or titleView or context or toolBar is null.");
            return;
        }
        Toolbar.LayoutParams imageLayoutParams = null;
        ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
        if (layoutParams instanceof Toolbar.LayoutParams) {
            imageLayoutParams = (Toolbar.LayoutParams) layoutParams;
        }
        if (imageLayoutParams == null) {
            Log.e(TAG, "imageLayoutParams is null.");
            return;
        }
        imageLayoutParams.leftMargin = dipToPx(context, IMAGEBUTTON_LAYOUT_LEFTMARGIN);
        imageButton.setLayoutParams(imageLayoutParams);
        titleView.setPadding(dipToPx(context, TEXT_PADDING), 0, 0, 0);
        // Below a font scale of 1.75 only the margin, the padding and a 20dp title are applied.
        // From 1.75 up, the taller toolbar layout is applied as well.
        if (FontScaleUtils.getFontScale(context) < 1.75F) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LARGE_FONT_SIZE);
            Log.i(TAG, "the current font size does not exceed one extra large font.");
            return;
        }
        configToolbarLayout(titleView, imageButton, imageLayoutParams, context, toolBar);
    }

    public static void configToolbarLayout(TextView titleView, ImageButton imageButton,
                                           Toolbar.LayoutParams imageLayoutParams, Context context, Toolbar toolBar) {
        if (titleView == null || imageButton == null || imageLayoutParams == null) {
            Log.e(TAG, "imageButton or titleView or imageLayoutParams is null.");
            return;
        }
        if (context == null || toolBar == null) {
            Log.e(TAG, "context or toolBar is null.");
            return;
        }
        ViewGroup.MarginLayoutParams toolBarParams = null;
        // The toolbar needs MarginLayoutParams; otherwise its height, the title size and the
        // button gravity stay unchanged.
        ViewGroup.LayoutParams params = toolBar.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            toolBarParams = (ViewGroup.MarginLayoutParams) params;
        }
        if (toolBarParams == null) {
            Log.e(TAG, "toolBarParams is null.");
            return;
        }
        toolBarParams.height = dipToPx(context, TOOLBAR_HEIGHT);
        toolBar.setLayoutParams(toolBarParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTVIEW_TEXT_SIZE);
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(imageLayoutParams);
    }

    /**
     * Check whether the app that needs to be granted the permission is screen reader app.
     *
     * @param context the current context
     * @return true: Screen Reader APP false: Other APPs that do not require permission
     */
    public static boolean isScreenReaderApp(Context context) {
        if (context == null) {
            Log.i(TAG, "checkPermission: context is null");
            return false;
        }
        Log.i(TAG, "packageName = " + context.getPackageName());
        // True only for these two exact package names.
        return "com.wellelor.screenreader_huawei".equals(context.getPackageName())
                || "com.huawei.accessibilitylook".equals(context.getPackageName());
    }

    /**
     * Determine whether the system app has turned on the corresponding switch in talkback.
     *
     * @param context the current context
     * @param key       the key of settings
     * @param expectedValue   the expected value to be compared with the actual value
     * @param defaultValue    default value
     * @return whether turned on or off
     */
    public static boolean isSettingEnabled(Context context, String key, int expectedValue, int defaultValue) {
        // False for a null context or an empty key. An unset key is compared using defaultValue.
        return context != null && !isEmpty(key)
                && Settings.Secure.getInt(context.getContentResolver(),
                key, defaultValue) == expectedValue;
    }

    /**
     * check character sequence is null or not.
     *
     * @param charSequence a character sequence to check
     * @return whether the character sequence is null or not
     */
    public static boolean isEmpty(String charSequence) {
        // Only null or zero length counts as empty; whitespace does not.
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Get the package information for the specified application.
     *
     * @param context     The application context from which to retrieve
     * @param packageName The name of the package to query
     * @return the long version code, or 0 if it cannot be obtained
     */
    public static long getPackageVersionCode(Context context, String packageName) {
        String error;
        if (context == null || isEmpty(packageName)) {
            error = "context or packageName is null";
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(packageName, PackageManager.GET_INSTRUMENTATION);
                return packageInfo.getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                error = "name not found";
            }
        }
        Log.e(TAG, error);
        return 0;
    }

    /**
     * Destroy all AI detectors.
     *
     * @param context context
     */
    public static void destroyAllAiDetectors(Context context) {
        Log.i(TAG, "destoryAiAllDetector");
        if (context == null) {
            Log.e(TAG, "destoryAiAllDetector:..context is null");
            return;
        }
        // If a processor currently holds no detector, destroyAiDetector returns early for that key
        // and clears nothing.
        destroyAiDetector(context, "key_ai_detector_image_description", ImageCaptionProcessor.
                getInstance(context).getImageDetector());
        destroyAiDetector(context, "key_ai_detector_face", FaceDetectProcessor.
                getInstance(context).getExtractor());
        destroyAiDetector(context, "key_ai_detector_icon", IconDetectProcessor.
                getInstance(context).getIconDetector());
        destroyAiDetector(context, "key_ai_detector_ocr", OcrDetectProcessor.
                getInstance(context).getTextDetector());
    }

    /**
     * 上报图像描述与OCR使用率.
     *
     * @param context context
     * @param key     图像描述与OCR开关
     * @param value   图像描述与OCR开关的值,0:关闭, 1:打开
     */
    public static void reportAccessibilitySwitch(Context context, String key, int value) {
        Map<String, Object> content = ReporterUtils.createParamMap("type", value);
        // Keys other than the two below still report an event, with id -1.
        int id = -1;
        if ("accessibility_image_description_enabled".equals(key)) {
            id = 206;
        } else if ("accessibility_ocr_enabled".equals(key)) {
            id = 205;
        }
        ReporterUtils.reportEventWithContent(context, id, content);
    }

    /**
     * Get the height of the navigation bar.
     *
     * @param context the current context
     * @return the height of the navigation bar in pixels
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        if (context == null) {
            Log.d(TAG, "checkAllPermissionsGranted-> get null parameters.");
            return navigationBarHeight;
        }
        Resources resources = context.getResources();
        // The platform dimen is looked up by name, in the "android" package.
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        Log.d(TAG, "getNavigationBarHeight: height= " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Get the language setting.
     *
     * @return language is Chinese or other
     */
    public static boolean isLanguageChina() {
        Log.d(TAG, "isLanguageChina:" + Locale.getDefault().getLanguage());
        // Only the language code is compared, so every "zh" region or script counts.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
