// Stand-in for the HiAI SDK's data-upload interface (vendor code): C configuration, D data, B callback.
package com.huawei.hiai.pdk.dataupload.base;

import android.content.Context;

public interface IDataUpload<C, D, B> {
    boolean init(Context context, C config, B callback);

    void dataUpload(D data);

    void deleteCloudData();

    void destroy();
}
