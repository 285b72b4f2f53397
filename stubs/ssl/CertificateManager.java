// Stand-in for the vendor TLS helper's certificate manager (vendor code); gives the JDK's default
// trust manager.
package ssl;

import android.content.Context;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertificateManager {
    private CertificateManager() {
    }

    /**
     * Context is ignored; the null KeyStore makes the factory load the platform's default roots.
     */
    public static TrustManager create(Context context) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((java.security.KeyStore) null);
        for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return new TrustManager((X509TrustManager) manager);
            }
        }
        throw new KeyStoreException("no X509 trust manager");
    }
}
