// Stand-in for the HiAI SDK's token request body, sent as JSON (vendor code).
package com.huawei.hiai.pdk.unifiedaccess;

public class AuthBody {
    private final String ak;
    private final String sk;
    private final String cert;

    public AuthBody(String ak, String sk) {
        this(ak, sk, null);
    }

    public AuthBody(String ak, String sk, String cert) {
        this.ak = ak;
        this.sk = sk;
        this.cert = cert;
    }
}
