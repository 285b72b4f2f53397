// Stand-in for the HiAI vision SDK's face detector (vendor code; the work runs in the device's AI
// engine). It finds the faces a test handed in (VisionBase.setResult(FaceDetector.class, list)),
// else none.
package com.huawei.hiai.vision.face;

import android.content.Context;

import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.Face;

import java.util.List;

public class FaceDetector extends VisionBase {
    public FaceDetector(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public int detect(VisionImage image, List<Face> result, VisionCallback<List<Face>> callback) {
        int code = checkVisionImage(image, false) != 210 ? 200 : prepare();
        if (code == 0 && handedResult() != null) {
            result.addAll((List<Face>) handedResult());
        }
        return report(code, result, callback);
    }
}
