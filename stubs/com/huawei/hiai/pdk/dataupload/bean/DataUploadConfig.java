// Stand-in for the HiAI SDK's data-upload configuration (vendor code).
package com.huawei.hiai.pdk.dataupload.bean;

import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;

public class DataUploadConfig {
    private final AuthInfo mAuthInfo;
    private final String mAppName;
    private final String mAppVersion;
    private final String mAlgorithmName;
    private final String mAlgorithmVersion;
    private final UploadMode mUploadMode;

    public DataUploadConfig(AuthInfo authInfo, String appName, String appVersion, String algorithmName,
            String algorithmVersion, UploadMode uploadMode) {
        mAuthInfo = authInfo;
        mAppName = appName;
        mAppVersion = appVersion;
        mAlgorithmName = algorithmName;
        mAlgorithmVersion = algorithmVersion;
        mUploadMode = uploadMode;
    }

    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAlgorithmName() {
        return mAlgorithmName;
    }

    public String getAlgorithmVersion() {
        return mAlgorithmVersion;
    }

    public UploadMode getUploadMode() {
        return mUploadMode;
    }

    public enum UploadMode {
        EFFICIENCY
    }
}
