// Stand-in for the HiAI SDK's data-upload result codes (vendor code).
package com.huawei.hiai.pdk.dataupload;

public enum DataUploadResultCode {
    ERROR_INVALID_UPLOAD_PARAMETER,
    ERROR_INVALID_DELETE_PARAMETER,
    ERROR_INVALID_DESTROY_PARAMETER,
    ERROR_DELETE_NETWORK_EXCEPTION,
    SUCCESS_DESTROY_SERVICE
}
