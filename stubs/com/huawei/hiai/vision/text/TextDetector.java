// Stand-in for the HiAI vision SDK's text detector (OCR; vendor code, the work runs in the device's
// AI engine). It finds the text a test handed in (VisionBase.setResult(TextDetector.class, text)),
// else none.
package com.huawei.hiai.vision.text;

import android.content.Context;

import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.config.VisionTextConfiguration;

public class TextDetector extends VisionBase {
    private VisionTextConfiguration mConfiguration;

    public TextDetector(Context context) {
        super(context);
    }

    public void setVisionConfiguration(VisionTextConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    protected VisionTextConfiguration getConfiguration() {
        return mConfiguration;
    }

    public int detect(VisionImage image, Text result, VisionCallback<Text> callback) {
        int code = checkVisionImage(image, false) != 210 ? 200 : prepare();
        if (code == 0 && handedResult() != null) {
            result.set((Text) handedResult());
        }
        return report(code, result, callback);
    }
}
