// Stand-in for the vendor mobile services' route-lookup request info (vendor code).
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    private String mAppName;
    private String mSerCountry;

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }
}
