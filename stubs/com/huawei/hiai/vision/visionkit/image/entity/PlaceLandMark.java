// Stand-in for the HiAI vision SDK's landmark (vendor code); its callers only pass it through Gson.
package com.huawei.hiai.vision.visionkit.image.entity;

public class PlaceLandMark {
}
