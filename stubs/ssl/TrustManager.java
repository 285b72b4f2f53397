// Stand-in for the vendor TLS helper's trust manager (vendor code); hands on to the JDK's.
package ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Each call hands unchanged to the wrapped JDK manager, with no pinning added.
 */
public final class TrustManager implements X509TrustManager {
    private final X509TrustManager mManager;

    TrustManager(X509TrustManager manager) {
        mManager = manager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mManager.getAcceptedIssuers();
    }
}
