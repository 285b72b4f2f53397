// Stand-in for the HiAI SDK's local cache of data waiting for upload (vendor code). Uploads go nowhere here (see
// ImageUploadHelper), so nothing is kept to clear.
package com.huawei.hiai.pdk.dataupload;

public final class DataCacheManager {
    private static final DataCacheManager INSTANCE = new DataCacheManager();

    private DataCacheManager() {
    }

    public static DataCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearCacheData() {
    }
}
