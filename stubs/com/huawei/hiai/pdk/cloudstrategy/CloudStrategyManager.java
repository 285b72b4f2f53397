// Stand-in for the HiAI SDK's cloud route manager (vendor code); hands on to the route lookup
// (GrsClient), which finds no route here.
package com.huawei.hiai.pdk.cloudstrategy;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

public final class CloudStrategyManager {
    private static final CloudStrategyManager INSTANCE = new CloudStrategyManager();

    private CloudStrategyManager() {
    }

    public static CloudStrategyManager getInstance() {
        return INSTANCE;
    }

    public String grsSyncProcess(String serviceName, String key) {
        return new GrsClient(null, new GrsBaseInfo()).synGetGrsUrl(serviceName, key);
    }
}
