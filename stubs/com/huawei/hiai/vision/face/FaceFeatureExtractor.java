// Stand-in for the HiAI vision SDK's face-feature extractor (vendor code; the work runs in the
// device's AI engine). It gives the features a test handed in
// (VisionBase.setResult(FaceFeatureExtractor.class, list)), else none.
package com.huawei.hiai.vision.face;

import android.content.Context;

import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.VisionFaceFeatureConfiguration;

import java.util.List;

public class FaceFeatureExtractor extends VisionBase {
    private VisionFaceFeatureConfiguration mConfiguration;

    public FaceFeatureExtractor(Context context) {
        super(context);
    }

    public void setConfiguration(VisionFaceFeatureConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    protected VisionFaceFeatureConfiguration getConfiguration() {
        return mConfiguration;
    }

    @SuppressWarnings("unchecked")
    public int extract(VisionImage image, List<FaceFeature> result, VisionCallback<List<FaceFeature>> callback) {
        int code = checkVisionImage(image, false) != 210 ? 200 : prepare();
        if (code == 0 && handedResult() != null) {
            result.addAll((List<FaceFeature>) handedResult());
        }
        return report(code, result, callback);
    }
}
