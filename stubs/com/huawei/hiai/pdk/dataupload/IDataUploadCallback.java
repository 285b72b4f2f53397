// Stand-in for the HiAI SDK's data-upload callback (vendor code).
package com.huawei.hiai.pdk.dataupload;

public interface IDataUploadCallback {
    void onResult(DataUploadResultCode code, Object result);
}
