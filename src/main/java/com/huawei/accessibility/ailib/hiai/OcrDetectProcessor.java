/*
 * Reads text from screen regions and bitmaps with the vision service's text detector and turns the
 * result into one string. A single process-wide instance holds the application context, a lazily
 * prepared TextDetector and a support flag. doOcrDetectText screenshots an accessibility node's
 * bounds, shifting them for one package in portrait, while getOcrDetectText works on a supplied
 * bitmap and may rotate it first. Both detection paths connect the shared HiAiControl service if
 * needed and then call initOcrTextDetect before detecting. updateOcrDetect refreshes the support
 * flag using a throwaway detector, and calcSupportOcrDetect returns that flag, starting the
 * service when needed.
 */
package com.huawei.accessibility.ailib.hiai;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.telrozo.interfaces.IHiAiConnectCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.TextLine;
import com.huawei.hiai.vision.visionkit.text.config.VisionTextConfiguration;

import java.util.ArrayList;
import java.util.List;

import telrozo.util.CommonUtils;
import telrozo.util.ReporterUtils;

public class OcrDetectProcessor {
    private static final String TAG = "OcrDetect";
    private static final int POINT_GAP = 15;
    /**
     * Serves as the zero rotation angle, as the x and y origin passed to createBitmap, and as
     * index 0 into point lists.
     */
    private static final int DEGREE_START = 0;

    private static volatile OcrDetectProcessor sInstance;
    private Context mContext;
    private TextDetector mTextDetector;
    private boolean mIsOcrDetectSupport = false;
    /**
     * getOcrDetectText() hands out this same list and clearOcrDetectText empties it, so every
     * caller shares one instance.
     */
    private List<Object> mOcrDetectDataList;

    private OcrDetectProcessor(Context context) {
        mContext = context.getApplicationContext();
        mOcrDetectDataList = new ArrayList<Object>();
    }

    /**
     * @Description: point conversion
     */
    private List<Point> conversionPoints(List<Point> pointList) {
        // Closes a polygon by appending its first point, so [A,B,C,D] becomes [A,B,C,D,A]; the
        // list passed in is modified and returned, while a null or empty list yields a new empty
        // list.
        if (pointList == null || pointList.size() <= 0) {
            return new ArrayList<Point>();
        }

        pointList.add(pointList.get(DEGREE_START));
        return pointList;
    }

    public static OcrDetectProcessor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OcrDetectProcessor.class) {
                if (sInstance == null) {
                    sInstance = new OcrDetectProcessor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * @Description: Get coordinate information of mapping record
     */
    private Rect getRectInGallery(Context context, Rect rect) {
        // Starts from a copy, so the caller's rect is never changed; the copy is returned as it is
        // when the device is not in portrait.
        Rect rectInGallery = new Rect(rect);

        if (context == null || rect == null) {
            Log.e(TAG, "getRectInGallery: context or rect is null");
            return rectInGallery;
        }

        // Only in portrait is the top edge moved down by the status bar height. In landscape the
        // node rect is used as it is.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int left;
            int top;
            int right;
            int bottom;
            left = rect.left;
            // For example, a node rect (0,100,1080,600) with a status bar height of 80 becomes
            // (0,180,1080,600).
            top = rect.top + CommonUtils.getStatusBarHeight(mContext);
            right = rect.right;
            bottom = rect.bottom;

            rectInGallery = new Rect(left, top, right, bottom);
            Log.i(TAG, "getRectInGallery: rectInGallery :" + rectInGallery.left + "-" + rectInGallery.top + "-"
                    + rectInGallery.right + "-" + rectInGallery.bottom);
        }

        return rectInGallery;
    }

    /**
     * @Description: Joins the text lines of all text blocks
     */
    private String getTextForNotFullScreen(List<TextBlock> textBlockList) {
        // Concatenates every line value of every block with no separator and skips blocks without
        // lines; when nothing is gathered, including for a null or empty list, the localized
        // OCR-empty string is returned.
        StringBuffer stringBuffer = new StringBuffer();

        if (textBlockList != null && textBlockList.size() != 0) {
            Log.i(TAG, "getTextForNotFullScreen: textBlockList.size() = " + textBlockList.size());
            for (TextBlock textBlock : textBlockList) {
                List<TextLine> textLines = textBlock.getTextLines();

                if (textLines == null || textLines.size() == 0) {
                    continue;
                }

                for (TextLine textLine : textLines) {
                    stringBuffer.append(textLine.getValue());
                }
            }
        }

        Log.i(TAG, "getTextForNotFullScreen: stringBuffer = " + stringBuffer.toString());
        if (CommonUtils.isEmpty(stringBuffer.toString())) {
            return mContext.getString(R.string.ai_ocr_empty);
        }

        return stringBuffer.toString();
    }

    private void initOcrTextDetect() {
        // Returns at once when a detector exists, so the configuration is applied once per
        // detector; clearTextDetector forces a rebuild on the next call.
        if (this.mTextDetector != null) {
            return;
        }
        Log.i(TAG, "initOcrTextDetect:");
        this.mTextDetector = new TextDetector(this.mContext);
        // config VisionTextConfiguration by setting
        VisionTextConfiguration config = new VisionTextConfiguration.Builder()
                .setProcessMode(0)
                .setDetectEndCloudMode(1)
                .setDetectType(196611)
                .setLanguage(0)
                .build();

        this.mTextDetector.setVisionConfiguration(config);
        // The prepare() result is only logged; the detector stays assigned whatever prepare()
        // returns.
        Log.i(TAG, "initOcrTextDetect:detector.prepare()=" + this.mTextDetector.prepare());
    }

    /**
     * @Description: Picture rotation
     */
    private Bitmap rotateImage(Bitmap bitmap, int degrees) {
        // Builds a filtered, rotated copy of the whole bitmap, then recycles the source when
        // createBitmap returned a different object, so the caller must not use the bitmap it
        // passed in afterwards.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap bmp2 = Bitmap.createBitmap(bitmap,
                DEGREE_START, DEGREE_START, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bmp2 != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp2;
    }

    /**
     * Performs no detection itself: it returns mIsOcrDetectSupport as last set by updateOcrDetect,
     * or false before that. Only when device support has not been calculated and the service is
     * down does it start the service with the given callback, and it does not wait for the
     * connection.
     */
    public boolean calcSupportOcrDetect(IHiAiConnectCallback connectCallback) {
        HiAiControl inst = HiAiControl.getInstance(mContext);
        if (!inst.hasCalcDeviceSupport()) {
            Log.i(TAG, "calcSupportOcrDetect : has not calc device support");
            if (!inst.isServiceConnected()) {
                Log.i(TAG, "isSupportOcrDetect -> service not connect, init vision base.");
                inst.initVisionBase(connectCallback);
            }
        }
        return mIsOcrDetectSupport;
    }

    /**
     * @Description: Clean off the ocr detection document store
     */
    public void clearOcrDetectText() {
        Log.i(TAG, "clearOcrDetectText");

        // Empties the shared list in place, so any reference already obtained from
        // getOcrDetectText() also becomes empty.
        mOcrDetectDataList.clear();
    }

    public void clearTextDetector() {
        this.mTextDetector = null;
    }

    /**
     * Takes a screenshot of the node and runs Ocr detection on it
     */
    public String doOcrDetectText(AccessibilityNodeInfo nodeInfo) {
        Bitmap bitmap;
        Rect rectInGallery;
        Log.i(TAG, "doOcrDetectText -> begin");

        // Failures return different values: null for a null node, a missing screenshot or a
        // missing image; "" for a missing rect or an unreachable service; and the localized empty
        // string when detection fails or finds no text.
        if (nodeInfo == null) {
            Log.e(TAG, "doOcrDetectText: nodeInfo = null");
            return null;
        }

        Rect rect = CommonUtils.getNodeRect(nodeInfo);
        if (rect == null) {
            return "";
        }
        Log.d(TAG, "doOcrDetectText:rect.left=" + rect.left);
        // Only nodes from this package get the status-bar shift; all other nodes are captured at
        // their raw screen bounds.
        if ("com.huawei.photos".equals(nodeInfo.getPackageName())) {
            rectInGallery = getRectInGallery(this.mContext, rect);
        } else {
            rectInGallery = rect;
        }

        bitmap = CommonUtils.takeScreenshot(this.mContext, rectInGallery);
        if (bitmap == null) {
            return null;
        }
        VisionImage image = VisionImage.fromBitmap(bitmap);

        if (image == null) {
            return null;
        }

        HiAiControl inst = HiAiControl.getInstance(mContext);
        if (!inst.isServiceConnected()) {
            Log.i(TAG, "doOcrDetectText -> service not connect, init vision base.");
            inst.initVisionBase(null);
            // Blocks until the service connects or the wait ends; the check below decides whether
            // to go on.
            inst.waitServiceConnect();

            if (!inst.isServiceConnected()) {
                Log.e(TAG, "doOcrDetectText -> service not connected.");
                return "";
            }
        }
        initOcrTextDetect();

        Text text = new Text();
        int resultCode = mTextDetector.detect(image, text, null);
        Log.i(TAG, "doOcrDetectText: resultCode = " + resultCode);

        if (resultCode != 0) {
            // A non-zero result code is returned as the localized empty text, not as an error
            // value.
            return this.mContext.getString(R.string.ai_ocr_empty);
        }
        List<TextBlock> textBlockList = text.getBlocks();
        // Event 204 is reported only after a detection that returned 0, before the blocks are
        // joined.
        ReporterUtils.reportEvent(this.mContext, 204);
        return getTextForNotFullScreen(textBlockList);
    }

    /**
     * @Description: Runs Ocr detection on the bitmap rotated by the given angle
     */
    public String getOcrDetectText(Bitmap bitmap, int angle) {
        Log.i(TAG, "getOcrDetectText -> begin");

        if (bitmap == null) {
            Log.e(TAG, "getOcrDetectText: bitmap = null");
            return "";
        }

        Log.i(TAG, "oriention angle is " + angle);
        // A non-zero angle rotates the image and recycles the caller's bitmap; for example, angle
        // 90 on a 400x300 bitmap runs detection on a 300x400 one.
        if (angle != DEGREE_START) {
            // Rotate the photo
            bitmap = rotateImage(bitmap, angle);
        }

        VisionImage image = VisionImage.fromBitmap(bitmap);
        if (image == null) {
            return "";
        }

        HiAiControl inst = HiAiControl.getInstance(mContext);
        if (!inst.isServiceConnected()) {
            Log.i(TAG, "getOcrDetectText -> service not connect, init vision base.");
            inst.initVisionBase(null);
            inst.waitServiceConnect();

            if (!inst.isServiceConnected()) {
                Log.e(TAG, "getOcrDetectText -> service not connected.");
                return "";
            }
        }
        initOcrTextDetect();

        Text text = new Text();
        int resultCode = mTextDetector.detect(image, text, null);
        // The result code is only logged, and text.getValue() is returned without checking it; the
        // localized empty string is never substituted here, unlike in doOcrDetectText.
        Log.i(TAG, "resultCode = " + resultCode + " ; text = " + text.getValue());

        return text.getValue();
    }

    /**
     * @Description: Get ocr detection document
     */
    public List<Object> getOcrDetectText() {
        return mOcrDetectDataList;
    }

    public TextDetector getTextDetector() {
        return this.mTextDetector;
    }

    /**
     * Creates a temporary detector only to read its availability and then destroys it through
     * HiAiControl; the flag becomes true only for a result of 0, and the cached mTextDetector is
     * not touched.
     */
    public boolean updateOcrDetect() {
        HiAiControl inst = HiAiControl.getInstance(mContext);

        TextDetector detector = new TextDetector(mContext);

        int resultCode = detector.getAvailability();
        Log.i(TAG, "isSupportOcrDetect..resultCode" + resultCode);
        inst.destroyDetector(detector);
        if (resultCode == 0) {
            mIsOcrDetectSupport = true;
        } else {
            mIsOcrDetectSupport = false;
        }
        return mIsOcrDetectSupport;
    }
}
