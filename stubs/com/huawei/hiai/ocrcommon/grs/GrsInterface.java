// Stand-in for the HiAI OCR library's route-result callback (vendor code), the callers' hook for
// GrsSdkApi's lookups.
package com.huawei.hiai.ocrcommon.grs;

public interface GrsInterface {
    void onGrsResult(String url);
}
