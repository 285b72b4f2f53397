// Stand-in for the HiAI vision SDK's face group of a video (vendor code); its callers only pass it through Gson.
package com.huawei.hiai.vision.visionkit.video;

public class VideoFaceGroup {
}
