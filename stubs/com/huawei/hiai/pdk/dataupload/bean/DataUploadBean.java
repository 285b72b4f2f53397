// Stand-in for the HiAI SDK's upload request: JSON metadata plus the data bytes (vendor code).
package com.huawei.hiai.pdk.dataupload.bean;

public class DataUploadBean {
    private final transient byte[] mDataValue;

    public DataUploadBean(byte[] dataValue) {
        mDataValue = dataValue;
    }

    public byte[] getDataValue() {
        return mDataValue;
    }
}
