// Stand-in for the HiAI vision SDK's aesthetics score of a video (vendor code); its callers only pass it through Gson.
package com.huawei.hiai.vision.visionkit.image.detector;

public class AestheticsScore {
}
