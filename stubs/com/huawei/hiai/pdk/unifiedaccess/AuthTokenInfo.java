// Stand-in for the HiAI SDK's access token with its expiry time (vendor code).
package com.huawei.hiai.pdk.unifiedaccess;

public class AuthTokenInfo {
    private String mToken;
    private long mExpiredTime;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /** Expiry as System.currentTimeMillis() time. */
    public void setExpiredTime(long expiredTime) {
        mExpiredTime = expiredTime;
    }

    public boolean isTokenExpired() {
        return System.currentTimeMillis() >= mExpiredTime;
    }
}
