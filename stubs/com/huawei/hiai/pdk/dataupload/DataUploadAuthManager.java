// Stand-in for the HiAI SDK's cached upload credentials (vendor code). Uploads go nowhere here (see
// ImageUploadHelper), so nothing is kept to clear.
package com.huawei.hiai.pdk.dataupload;

public final class DataUploadAuthManager {
    private static final DataUploadAuthManager INSTANCE = new DataUploadAuthManager();

    private DataUploadAuthManager() {
    }

    public static DataUploadAuthManager getInstance() {
        return INSTANCE;
    }

    public void clearAuthData() {
    }
}
