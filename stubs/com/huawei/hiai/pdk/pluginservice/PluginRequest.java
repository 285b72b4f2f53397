// Stand-in for the HiAI plugin service's request for one model plugin (vendor code).
package com.huawei.hiai.pdk.pluginservice;

public class PluginRequest {
    private final int mPluginId;

    public PluginRequest(int pluginId) {
        mPluginId = pluginId;
    }

    public int getPluginId() {
        return mPluginId;
    }
}
