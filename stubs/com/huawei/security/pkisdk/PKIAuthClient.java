// Stand-in for the vendor's device PKI client (vendor code; it reads the app's certificate from the
// device's key store). This device holds no vendor certificate: every lookup finds none.
package com.huawei.security.pkisdk;

public class PKIAuthClient {
    private PKIAuthClient() {
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public String getAppAuthCert(String alias) {
        return null;
    }

    public static class Builder {
        public PKIAuthClient build() {
            return new PKIAuthClient();
        }
    }
}
