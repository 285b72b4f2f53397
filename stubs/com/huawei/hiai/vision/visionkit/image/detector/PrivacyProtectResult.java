// Stand-in for the HiAI vision SDK's privacy-protect result (vendor code), read with Gson from the engine's JSON.
package com.huawei.hiai.vision.visionkit.image.detector;

import java.util.List;

public class PrivacyProtectResult {
    private List<PrivacyRect> privacyRects;

    public List<PrivacyRect> getPrivacyRects() {
        return privacyRects;
    }

    public void copyData(PrivacyProtectResult other) {
        privacyRects = other.privacyRects;
    }
}
