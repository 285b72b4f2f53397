package com.huawei.accessibility.ailib.hiai;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.feature.cache.FeatureEntry;
import app.feature.cache.FeaturesCache;

import com.huawei.accessibility.telrozo.interfaces.IHiAiConnectCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.VisionFaceFeatureConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telrozo.util.VectorUtils;

/**
 * load face detect engine and done face detect and match name operations.
 */
public class FaceDetectProcessor {
    private static final String TAG = "FaceDetectProcessor";

    /**
     * Cosine score a query face must reach against a cached entry to count as a match. A score of
     * exactly 0.7375 matches.
     */
    private static final double CLUSTER_THRESHOLD = 0.7375;

    private static volatile FaceDetectProcessor sInstance;

    private boolean mIsFaceDetectSupport = false;

    private FaceFeatureExtractor mExtractor;
    private VisionFaceFeatureConfiguration mFeatureVisionConfig;
    private Context mContext;

    private FaceDetectProcessor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * extract the face feature from the bitmap by face extractor
     *
     * @param bitmap to extract face features
     * @param faces  The detected face results, which can be acquired by {{@link FaceDetector}} interface
     * @return the extracted face features or empty
     */
    private List<FaceFeature> extractFeature(Bitmap bitmap, List<Face> faces) {
        // If the service is down, start it and wait briefly. If it still isn't connected, return
        // an empty list. An exception from extract is only logged, and whatever was collected is
        // returned.
        Log.d(TAG, "extractFeature: begin" + System.currentTimeMillis());
        List<FaceFeature> faceFeatures = new ArrayList<>();
        HiAiControl hiAiControl = HiAiControl.getInstance(mContext);
        if (!hiAiControl.isServiceConnected()) {
            Log.i(TAG, "extractFeature -> service not connect, init vision base.");
            hiAiControl.initVisionBase(null);
            hiAiControl.waitServiceConnect();
            if (!hiAiControl.isServiceConnected()) {
                Log.e(TAG, "extractFeature -> service not connected.");
                return faceFeatures;
            }
        }
        // Must run before extract: it creates mExtractor on first use and puts the current faces
        // into the configuration.
        initFaceDetect(faces);
        VisionImage img = VisionImage.fromBitmap(bitmap);
        try {
            mExtractor.extract(img, faceFeatures, null);
        } catch (Exception e) {
            Log.e(TAG, "extractFeature: exception raised");
        }
        Log.d(TAG, "extractFeature: size=" + faceFeatures.size()
                + " end:" + System.currentTimeMillis());
        return faceFeatures;
    }

    /**
     * return the instance of {{@link FaceDetectProcessor}}
     *
     * @return the instance
     */
    public static FaceDetectProcessor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FaceDetectProcessor.class) {
                if (sInstance == null) {
                    sInstance = new FaceDetectProcessor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * init the facial feature extractor
     *
     * @param mFaces The detected face results, which can be acquired by {{@link FaceDetector}} interface
     */
    private void initFaceDetect(List<Face> mFaces) {
        // The extractor and its configuration are built once and reused until clearExtractor drops
        // them.
        if (mExtractor == null) {
            Log.i(TAG, "initFaceDetect:");
            // create feature extractor
            mExtractor = new FaceFeatureExtractor(mContext);

            // create facial feature configure object
            mFeatureVisionConfig = new VisionFaceFeatureConfiguration.Builder()
                    .setProcessMode(0)
                    .build();
            // set the configuration
            mExtractor.setConfiguration(mFeatureVisionConfig);
            // init the extractor
            Log.i(TAG, "initFaceDetect:detector.prepare()=" + mExtractor.prepare());
        }
        if (mFeatureVisionConfig == null) {
            return;
        }
        // The faces are replaced on every call, and the configuration is set again so the
        // extractor uses this call's face list.
        mFeatureVisionConfig.setFaces(mFaces);
        mExtractor.setConfiguration(mFeatureVisionConfig);
    }

    /**
     * to judge if the config support face detect
     *
     * @return the result of process
     */
    public boolean calcSupportFaceDetect(IHiAiConnectCallback mSupportCallback) {
        HiAiControl hiAiControl = HiAiControl.getInstance(mContext);

        // Returns the cached flag without waiting. Before the first connection's support check,
        // this is false. The callback is only registered if initVisionBase has not already run.
        if (!hiAiControl.hasCalcDeviceSupport()) {
            Log.i(TAG, "calcSupportFaceDetect : has not calc device support");
            if (!hiAiControl.isServiceConnected()) {
                Log.i(TAG, "isSupportFaceDetect -> service not connect, init vision base.");
                hiAiControl.initVisionBase(mSupportCallback);
            }
        }
        return mIsFaceDetectSupport;
    }

    /**
     * clear the extractor
     */
    public void clearExtractor() {
        // The next extraction builds a fresh extractor and configuration.
        mExtractor = null;
    }

    /**
     * detect the faces in bitmap with the result parameter
     *
     * @param bitmap the support bitmap
     * @param result the result list
     * @return the process code
     */
    public int detectFaces(Bitmap bitmap, List<Face> result) {
        // Returns 500 when the service cannot be reached; otherwise returns the detector's own
        // code. A new detector is created and released on each call.
        Log.d(TAG, "detectFaces: begin=" + System.currentTimeMillis());
        HiAiControl hiAiControl = HiAiControl.getInstance(mContext);
        if (!hiAiControl.isServiceConnected()) {
            Log.i(TAG, "extractFeature -> service not connect, init vision base.");
            hiAiControl.initVisionBase(null);
            hiAiControl.waitServiceConnect();
            if (!hiAiControl.isServiceConnected()) {
                Log.e(TAG, "extractFeature -> service not connected.");
                return 500;
            }
        }
        FaceDetector detector = new FaceDetector(mContext);
        int resultCode = detector.detect(VisionImage.fromBitmap(bitmap), result, null);
        detector.release();
        Log.d(TAG, "detectFaces : size=" + result.size() + " end:" + System.currentTimeMillis());
        return resultCode;
    }

    /**
     * get the face feature extractor
     *
     * @return the face feature extractor
     */
    public FaceFeatureExtractor getExtractor() {
        return mExtractor;
    }

    /**
     * get the feature result from bitmap
     *
     * @param bitmap The  image data need be process
     * @return the feature result list
     */
    public List<float[]> getFeature(Bitmap bitmap, List<Face> faces) {
        // A null bitmap or no extracted features gives an empty list. A feature with a null vector
        // is skipped, so output positions can shift against the input faces.
        Log.i(TAG, "getFeature: begin");
        List<float[]> listFeatures = new ArrayList<>();
        if (bitmap == null) {
            return listFeatures;
        }

        List<FaceFeature> faceFeatures = extractFeature(bitmap, faces);
        if (faceFeatures == null || faceFeatures.size() <= 0) {
            Log.e(TAG, "getFeature: no faceFeatures extracted");
            return listFeatures;
        }

        for (FaceFeature feature : faceFeatures) {
            List<Float> features = feature.getFeature();
            if (features == null) {
                Log.e(TAG, "featureList is null");
                continue;
            }
            float[] featureList = new float[features.size()];
            for (int i = 0; i < features.size(); i++) {
                float featuresFloat = features.get(i);
                featureList[i] = featuresFloat;
            }
            Log.i(TAG, "features add");
            listFeatures.add(featureList);
        }
        return listFeatures;
    }

    /**
     * match the name for the face feature
     *
     * @param mListFeatures the face features need to be matched
     * @return the match result
     */
    public Map<Integer, String> matchNameByFaceFeature(List<float[]> mListFeatures) {
        // Map keys are indexes into mListFeatures. Faces with no cache entry at or above the
        // threshold are left out. The first entry that passes wins, not the best-scoring one. Null
        // or empty input gives an empty map.
        Log.i(TAG, "matchNameByFaceFeature: begin=" + System.currentTimeMillis());
        HashMap<Integer, String> faceNameMap = new HashMap<>();
        if (mListFeatures == null || mListFeatures.size() == 0) {
            Log.e(TAG, "matchNameByFaceFeature: faceLandmarkList is empty");
            return faceNameMap;
        }

        // facial feature normalization
        List<float[]> normalizationFeatures = new ArrayList<>();
        // Each slot holds the sum of squares of the normalized vector, not its square root. For
        // example, normalized [0.6, 0.8] gives 0.36 + 0.64 = 1.0.
        float[] queryFeaturesNorm = new float[mListFeatures.size()];
        for (int i = 0; i < mListFeatures.size(); i++) {
            float[] normalizedFeature = VectorUtils.normalize(mListFeatures.get(i));
            normalizationFeatures.add(normalizedFeature);
            float queryNorm = 0.0f;
            for (float tmp : normalizedFeature) {
                queryNorm = queryNorm + tmp * tmp;
            }
            queryFeaturesNorm[i] = queryNorm;
        }

        // get face feature data library query result
        List<FeatureEntry> searchResults =
                FeaturesCache.getInstance(mContext).getEntries();
        // The norms are parallel to the entries: searchFeaturesNorm[j] belongs to
        // searchResults.get(j).
        float[] searchFeaturesNorm = FeaturesCache.getInstance(mContext).getNorms();

        // comparison between query and operation library results
        for (int i = 0; i < normalizationFeatures.size(); i++) {
            float[] queryFeature = normalizationFeatures.get(i);
            boolean isMatch = false;
            for (int j = 0; j < searchResults.size(); j++) {
                float[] feature = searchResults.get(j).getFeatures();
                float normFeature = searchFeaturesNorm[j];
                float dotProduct = VectorUtils.dotProduct(feature, queryFeature);
                double cosineSimilar = VectorUtils.cosineScore(normFeature, queryFeaturesNorm[i], dotProduct);
                // Stop at the first passing entry, so entry order in the cache decides ties.
                isMatch = cosineSimilar >= CLUSTER_THRESHOLD;
                if (isMatch) {
                    Log.i(TAG, "matchNameByFaceFeature: match faces successfully");
                    faceNameMap.put(i, searchResults.get(j).getName());
                    break;
                }
            }
        }
        Log.d(TAG, "matchNameByFaceFeature: end=" + System.currentTimeMillis());
        return faceNameMap;
    }

    /**
     * to judge if the engine can support the function
     *
     * @return the result of process
     */
    public boolean updateFaceDetect() {
        // Availability code 0 means supported, and any other code means unsupported. This runs
        // from HiAiControl's connect callback.
        FaceDetector detector = new FaceDetector(mContext);
        int resultCode = detector.getAvailability();
        detector.release();
        Log.i(TAG, "isSupportFaceDetect..resultCode" + resultCode);
        switch (resultCode) {
            case 0:
                mIsFaceDetectSupport = true;
                break;
            default:
                mIsFaceDetectSupport = false;
                break;
        }
        return mIsFaceDetectSupport;
    }
}
