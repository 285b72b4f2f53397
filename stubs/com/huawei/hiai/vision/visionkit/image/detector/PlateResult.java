// Stand-in for the HiAI vision SDK's licence-plate result (vendor code), read with Gson from the
// engine's JSON; its callers read no field of it.
package com.huawei.hiai.vision.visionkit.image.detector;

public class PlateResult {
    public void copyData(PlateResult other) {
    }
}
