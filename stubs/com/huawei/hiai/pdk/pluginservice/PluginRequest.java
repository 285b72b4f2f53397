// Stand-in for the HiAI plugin service's request for one model plugin (vendor code).
package com.huawei.hiai.pdk.pluginservice;

public class PluginRequest {
    private final int mPluginId;

    public PluginRequest(int pluginId) {
        mPluginId = pluginId;
    }

    /** A request for at least the given plugin version; the stand-in has no versions. */
    public PluginRequest(int pluginId, long minVersion) {
        mPluginId = pluginId;
    }

    public int getPluginId() {
        return mPluginId;
    }
}
