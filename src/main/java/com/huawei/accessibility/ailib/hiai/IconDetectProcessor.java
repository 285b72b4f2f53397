/*
 * Turns a bitmap of a single icon into a localized description, and reports whether the icon
 * detection plugin is available. getNameOfIcon copies the bitmap into a VisionImage and makes sure
 * the vision service is connected through HiAiControl. It then lazily builds the shared
 * AccessibilityDetector and maps the detected label to a name. The label is an index into a name
 * list filled once in the constructor. isIconDetectPluginDownloaded asks the same detector and
 * caches the answer in settings, falling back to that cached value when the service cannot be
 * reached.
 */
package com.huawei.accessibility.ailib.hiai;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.accessibility.ailib.R;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.image.detector.AccessibilityDetector;
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityResult;

import java.util.ArrayList;
import java.util.List;

import telrozo.util.CommonUtils;

/**
 * load icon detect engine and done icon detect and match name operations.
 */
public class IconDetectProcessor {
    private static final String TAG = "IconDetectProcessor";

    /**
     * Capacity hint matching the 24 names added in initIconNameList.
     */
    private static final int ICON_NAME_SIZE = 24;

    private static volatile IconDetectProcessor sInstance;

    private AccessibilityDetector mIconDetector;
    private Context mContext;
    /**
     * Position in this list is the detector's label value, so its order must match the labels.
     */
    private List<String> mIconNameList = new ArrayList<>(ICON_NAME_SIZE);

    private IconDetectProcessor(Context context) {
        mContext = context.getApplicationContext();
        // Needs mContext set just above, since every name comes from its resources.
        initIconNameList();
    }

    public static IconDetectProcessor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IconDetectProcessor.class) {
                if (sInstance == null) {
                    sInstance = new IconDetectProcessor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * For label 2 this formats the third entry, the icon_setting string, into
     * icon_name_description; a negative label gives an empty string.
     */
    private String getNameByLabel(int label) {
        if (mIconNameList == null || label < 0 || mContext == null) {
            return "";
        }
        return mContext.getResources()
                .getString(R.string.icon_name_description, mIconNameList.get(label));
    }

    private void initIconDetect() {
        // Built once and reused across calls; after clearIconDetector the next call builds a new
        // one.
        if (mIconDetector == null) {
            Log.i(TAG, "initIconDetect");
            mIconDetector = new AccessibilityDetector(mContext);
            AccessibilityConfiguration options = new AccessibilityConfiguration.Builder()
                    .setProcessMode(0)
                    .build();
            mIconDetector.setDetectConfig(options);
            // The prepare result is only logged; callers go on to use the detector either way.
            Log.i(TAG, "initIconDetect:detector.prepare()=" + mIconDetector.prepare());
        }
    }

    /**
     * Order defines the label mapping: index 0 is search, 1 is more, 2 is setting, and so on
     * through index 23.
     */
    private void initIconNameList() {
        mIconNameList.add(mContext.getString(R.string.icon_search));
        mIconNameList.add(mContext.getString(R.string.icon_more));
        mIconNameList.add(mContext.getString(R.string.icon_setting));
        mIconNameList.add(mContext.getString(R.string.icon_add));
        mIconNameList.add(mContext.getString(R.string.icon_back));
        mIconNameList.add(mContext.getString(R.string.icon_expand));
        mIconNameList.add(mContext.getString(R.string.icon_collapse));
        mIconNameList.add(mContext.getString(R.string.icon_share));
        mIconNameList.add(mContext.getString(R.string.icon_shutdown));
        mIconNameList.add(mContext.getString(R.string.icon_help));
        mIconNameList.add(mContext.getString(R.string.icon_info));
        mIconNameList.add(mContext.getString(R.string.icon_edit));
        mIconNameList.add(mContext.getString(R.string.icon_menu));
        mIconNameList.add(mContext.getString(R.string.icon_more));
        mIconNameList.add(mContext.getString(R.string.icon_voice_input));
        mIconNameList.add(mContext.getString(R.string.icon_delete));
        mIconNameList.add(mContext.getString(R.string.icon_clear));
        mIconNameList.add(mContext.getString(R.string.icon_complete));
        mIconNameList.add(mContext.getString(R.string.icon_shoot));
        mIconNameList.add(mContext.getString(R.string.icon_gallery));
        mIconNameList.add(mContext.getString(R.string.icon_play));
        mIconNameList.add(mContext.getString(R.string.icon_pause));
        mIconNameList.add(mContext.getString(R.string.icon_like));
        mIconNameList.add(mContext.getString(R.string.icon_like));
    }

    public void clearIconDetector() {
        mIconDetector = null;
    }

    /**
     * Null before the first detection or availability check, and after clearIconDetector.
     */
    public AccessibilityDetector getIconDetector() {
        return mIconDetector;
    }

    /**
     * get icon from bitmap
     *
     * @param bitmap The  image data need be detect
     * @return the match icon result
     */
    public String getNameOfIcon(Bitmap bitmap) {
        Log.i(TAG, "getNameOfIcon -> begin");
        // Holds log text only; every failure path returns an empty string.
        String name;
        if (bitmap == null) {
            name = "getNameOfIcon -> bitmap = null";
            Log.e(TAG, name);
            return "";
        }

        // Detection runs on a mutable ARGB_8888 copy, so the caller's bitmap is left as it is.
        VisionImage img = VisionImage.fromBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        if (img == null) {
            return "";
        }

        HiAiControl hiAiControl = HiAiControl.getInstance(mContext);
        if (!hiAiControl.isServiceConnected()) {
            Log.i(TAG, "getNameOfIcon -> service not connect, init vision base.");
            hiAiControl.initVisionBase(null);
            // Blocks for up to about 420 ms before the connection is checked again.
            hiAiControl.waitServiceConnect();
            if (!hiAiControl.isServiceConnected()) {
                name = "getNameOfIcon -> service not connected.";
                Log.e(TAG, name);
                return "";
            }
        }

        initIconDetect();
        // The detect return code is only logged; the label is read from result whatever that code
        // is.
        AccessibilityResult result = new AccessibilityResult();
        Log.i(TAG, "resultCode = " + mIconDetector.detect(img, result, null)
                + "..IconLabel:" + result.getIconLabel());

        return getNameByLabel(result.getIconLabel());
    }

    /**
     * to judge if the icon detect engine downloaded
     *
     * @return if true, the engine has downloaded
     */
    public boolean isIconDetectPluginDownloaded() {
        HiAiControl hiAiControl = HiAiControl.getInstance(mContext);
        if (!hiAiControl.isServiceConnected()) {
            Log.i(TAG, "isIconDetectPluginDownloaded -> service not connect, init vision base.");
            hiAiControl.initVisionBase(null);
            hiAiControl.waitServiceConnect();
            if (!hiAiControl.isServiceConnected()) {
                // Without a connection, the answer is the value stored by the last successful
                // check, where 0 meant downloaded.
                boolean isCachedPluginDownloaded =
                        CommonUtils.getPluginDownloadStatus(mContext, "icon_cached_plugin_download_status")
                                == 0;
                Log.e(TAG, "isIconDetectPluginDownloaded -> service not connected."
                        + "isCachedPluginDownloaded:" + isCachedPluginDownloaded);

                return isCachedPluginDownloaded;
            }
        }
        initIconDetect();
        int resultCode = mIconDetector.getAvailability();
        // Only availability code -6 counts as not downloaded; every other code, 0 included, counts
        // as downloaded.
        boolean isPluginDownloaded = resultCode != -6;
        // stored as 0 when downloaded, 1 otherwise
        CommonUtils.putPluginDownloadToSettings(
                mContext, "icon_cached_plugin_download_status", isPluginDownloaded ? 0 : 1);
        Log.i(TAG, "isPluginDownloaded" + isPluginDownloaded);
        return isPluginDownloaded;
    }
}
