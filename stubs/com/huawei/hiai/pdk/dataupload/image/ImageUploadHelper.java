// Stand-in for the HiAI SDK's image upload to the vendor's cloud (vendor code). There is no cloud to
// upload to here: requests are dropped, nothing is stored, so nothing is pending or deleted.
package com.huawei.hiai.pdk.dataupload.image;

import android.content.Context;

import com.huawei.hiai.pdk.dataupload.IDataUploadCallback;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.utils.HiAILog;

final class ImageUploadHelper {
    private static final ImageUploadHelper INSTANCE = new ImageUploadHelper();

    private ImageUploadHelper() {
    }

    static ImageUploadHelper getInstance() {
        return INSTANCE;
    }

    void processImageUploadRequest(Context context, ImageMainData data, boolean isQueueFull, DataUploadConfig config,
            IDataUploadCallback callback) {
        HiAILog.i("ImageUploadHelper", "no cloud to upload to; image dropped");
    }

    void deleteCloudData(Context context, DataUploadConfig config, IDataUploadCallback callback) {
    }

    /** Uploads what is pending; nothing is, so false. */
    boolean executeDataUpload(Context context, DataUploadConfig config, DataUploadConfig.UploadMode mode,
            boolean isAsync, IDataUploadCallback callback) {
        return false;
    }
}
