/*
 * Builds a spoken caption naming the people recognized in a bitmap. getImageCaption copies the
 * bitmap, and recognizeNames runs face detection, feature extraction and name matching through the
 * shared FaceDetectProcessor. It returns a map of matches. Captions come out only for one to three
 * matches; getNameFromMap removes duplicate names, sorts them and joins them, and the result is
 * put into the name_announce string resource.
 */
package app.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.hiai.vision.visionkit.face.Face;

import telrozo.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceNameCaptioner {
    private static final String TAG = "PhoneInsideControl";
    private static final int MAX_SIZE_NAME_LIMIT = 3;

    /**
     * Lazily created shared instance; volatile so the double-checked locking in getInstance
     * publishes it fully.
     */
    public static volatile FaceNameCaptioner instance = null;
    public Context context;

    public FaceNameCaptioner(Context aContext) {
        // The application context is kept so the long-lived singleton does not hold an Activity.
        context = aContext.getApplicationContext();
    }

    /**
     * Only the context passed on the first call is used; later arguments are ignored.
     */
    public static FaceNameCaptioner getInstance(Context aContext) {
        if (instance == null) {
            synchronized (FaceNameCaptioner.class) {
                if (instance == null) {
                    instance = new FaceNameCaptioner(aContext);
                }
            }
        }
        return instance;
    }

    public String getImageCaption(Bitmap bitmap) {
        Log.i(TAG, "getImageCaptionName");
        if (bitmap == null) {
            Log.d(TAG, "getImageCaptionName: bitmap == null");
            return "";
        }
        List<Face> faces = new ArrayList<>();
        // Detection works on a mutable ARGB_8888 copy, leaving the caller's bitmap untouched.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Map<Integer, String> names = recognizeNames(mutableBitmap, faces);

        if (names == null) {
            Log.d(TAG, "getImageCaptionName: names == null");
            return "";
        }
        // The limit counts map entries before duplicates are removed, so four entries give an
        // empty caption even if they carry the same name.
        if (names.size() == 0 || names.size() > MAX_SIZE_NAME_LIMIT) {
            Log.d(TAG, "getImageCaptionName: names.size() = " + names.size());
            return "";
        }

        Log.d(TAG, "getImageCaptionName: names.size() <= 3");
        String name = getNameFromMap(names);
        if (CommonUtils.isEmpty(name)) {
            Log.d(TAG, "getImageCaptionName: name is empty.");
            return name;
        } else {
            Log.d(TAG, "getImageCaptionName: name is not empty.");
            return context.getString(R.string.name_announce, name);
        }
    }

    public final String getNameFromMap(Map<Integer, String> names) {
        Log.i(TAG, "getNameFromMap");
        List<String> nameList = new ArrayList<>();
        StringBuilder nameBuilder = new StringBuilder();
        // Keeps each distinct name once, in first-seen order, before sorting.
        for (String name : names.values()) {
            if (!nameList.contains(name)){
                nameList.add(name);
            }
        }
        List<String> result = CommonUtils.sortByName(nameList);
        for (String item : result) {
            // Every name is followed by a comma, e.g. names B and A become "A,B," if sorted
            // alphabetically.
            nameBuilder.append(item + ",");
        }
        return nameBuilder.toString();
    }

    public final Map<Integer, String> recognizeNames(Bitmap mutableBitmap, List<Face> faces) {
        FaceDetectProcessor faceDetectProcessor = FaceDetectProcessor.getInstance(context);
        // Starts non-zero so that an exception in detectFaces also yields an empty map.
        int retCode = 1;
        try {
            retCode = faceDetectProcessor.detectFaces(mutableBitmap, faces);
            if (retCode != 0) {
                Log.e(TAG, "getNamesThroughFeatures: detectFaces retCode = " + retCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "getNamesThroughFeatures: exception raised");
        }
        List faceInfos =
            faceDetectProcessor.getFeature(mutableBitmap, faces);
        return retCode == 0 ? faceDetectProcessor.matchNameByFaceFeature(faceInfos)
            : new HashMap<>();
    }
}
