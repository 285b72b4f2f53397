// Stand-in for the vendor TLS helper's socket factory (vendor code, which pins the vendor's
// certificates); here TLS on the JDK's defaults with the JDK's trusted roots.
package ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Every socket and cipher-suite method hands straight to the wrapped TLS factory, with no protocol
 * or suite limits added.
 */
public final class SslConfig extends SSLSocketFactory {
    public static final HostnameVerifier HOSTNAME_VERIFIER = OkHostnameVerifier.INSTANCE;
    private final SSLSocketFactory mFactory;

    private SslConfig(SSLSocketFactory factory) {
        mFactory = factory;
    }

    /**
     * Context only reaches CertificateManager, which ignores it; no key managers are set, so no
     * client certificate is offered, and a null SecureRandom leaves the default source.
     */
    public static SslConfig create(Context context) throws IOException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException, IllegalAccessException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new javax.net.ssl.TrustManager[] {CertificateManager.create(context)}, null);
        return new SslConfig(sslContext.getSocketFactory());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return mFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return mFactory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return mFactory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return mFactory.createSocket(address, port, localAddress, localPort);
    }
}
