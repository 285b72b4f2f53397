package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import ssl.CertificateManager;
import ssl.SslConfig;
import ssl.TrustManager;

/**
 * http client wrapper
 *
 */
public class HttpUtil {
    /**
     * Wraps one OkHttp client shared by the whole process. It uses the TLS setup from the ssl
     * package, short timeouts and a small connection pool.
     */
    private static final String TAG = "HttpUtil";

    private static final long DEFAULT_TIME_OUT = 2000;

    private static final long DEFAULT_WRITE_TIME_OUT = 2000;

    /**
     * Connect times out after 500 ms. Read and write each time out after 2000 ms, and each limit
     * is measured on its own.
     */
    private static final long DEFAULT_CONNECTION_TIME_OUT = 500;

    private static final int ALIVE_TIME = 5;

    /**
     * The pool keeps at most 5 idle connections and drops each after 5 idle seconds.
     */
    private static final int MAX_CONNECTIONPOOL_NUM = 5;

    private static volatile HttpUtil instance;

    /**
     * Only the constructor assigns this. It stays null if TLS setup throws one of the caught
     * exceptions.
     */
    private static OkHttpClient sOkHttpClient;

    /**
     * The context is used only for TLS setup. Later getInstance calls ignore their context,
     * because the context of the first caller whose TLS setup succeeds builds the client.
     */
    private HttpUtil(Context context) {
        try {
            SslConfig sslSocketFactory = SslConfig.create(context);
            TrustManager trustManager = CertificateManager.create(context);
            sOkHttpClient = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, trustManager)
                    .hostnameVerifier(SslConfig.HOSTNAME_VERIFIER)
                    .connectTimeout(DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .connectionPool(new ConnectionPool(MAX_CONNECTIONPOOL_NUM, ALIVE_TIME, TimeUnit.SECONDS))
                    .eventListener(new NetworkMeterEventListener())
                    .build();
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException!");
        } catch (CertificateException e) {
            HiAILog.e(TAG, "CertificateException!");
        } catch (NoSuchAlgorithmException e) {
            HiAILog.e(TAG, "NoSuchAlgorithmException!");
        } catch (KeyStoreException e) {
            HiAILog.e(TAG, "KeyStoreException!");
        } catch (KeyManagementException e) {
            HiAILog.e(TAG, "KeyManagementException!");
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "IllegalAccessException!");
        }
    }

    /**
     * Build a request body with Json Part
     *
     * @param json       json data
     * @return multiBody
     */
    public static Optional<RequestBody> buildMultiBodyWithJsonPart(String json) {
        HiAILog.i(TAG, "buildMultiBodyWithJsonPart");
        // A null json gives an empty result. An empty string still produces a form part.
        if (json == null) {
            HiAILog.e(TAG, "json null");
            return Optional.empty();
        }
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder("hivoice-boundary").setType(
                MultipartBody.FORM);
        // This builds the same single "json" form part that post(String, String, Map) builds.
        multiBodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"json\""), jsonBody);
        return Optional.ofNullable(multiBodyBuilder.build());
    }

    /**
     * Get instance of HttpUtil.
     *
     * @param context Context
     * @return instance of HttpUtil.
     */
    public static HttpUtil getInstance(Context context) {
        // Double-checked locking. The volatile field makes sure other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    HttpUtil util = new HttpUtil(context);
                    if (sOkHttpClient == null) {
                        return util;
                    }
                    instance = util;
                }
            }
        }
        return instance;
    }

    /**
     * Make get request
     *
     * @param url the url of server
     * @return response of server response
     * @throws IOException exception occur
     */
    public Response get(String url) throws IOException {
        HiAILog.d(TAG, "pre connect before access");
        if (sOkHttpClient == null) {
            throw new IOException("OkHttpClient is not initialized");
        }
        Request request = new Request.Builder().url(url).get().build();
        // Blocks the calling thread until the response headers arrive or a timeout fires. The
        // caller must close the Response.
        return sOkHttpClient.newCall(request).execute();
    }

    /**
     * Make post request
     *
     * @param url        pdk engine uri
     * @param body       json data request
     * @param headParams headParams json data
     * @return response of server response
     * @throws IOException exception occur
     */
    public Response post(String url, String body, Map<String, String> headParams) throws IOException {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body);
        MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder("hivoice-boundary").setType(
                MultipartBody.FORM);
        multiBodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"json\""), jsonBody);
        return post(url, multiBodyBuilder.build(), headParams);
    }

    /**
     * Make post request with requestbody
     *
     * @param url        pdk engine uri
     * @param body       json data request
     * @param headParams headParams json data
     * @return response of server response
     * @throws IOException Throws IO exception
     */
    public Response post(String url, RequestBody body, Map<String, String> headParams) throws IOException {
        HiAILog.i(TAG, "post body");
        if (sOkHttpClient == null) {
            throw new IOException("OkHttpClient is not initialized");
        }
        Request.Builder request = new Request.Builder().url(url);
        // headParams must not be null. OkHttp rejects invalid header names or values with
        // IllegalArgumentException; such a header is skipped and the request is still sent.
        for (Map.Entry<String, String> entry : headParams.entrySet()) {
            try {
                request.addHeader(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                HiAILog.e(TAG, "post IllegalArgumentException occurs");
            }
        }
        Request postRequest = request.post(body).build();
        // Blocking call, bound by the client timeouts above.
        Response temp = sOkHttpClient.newCall(postRequest).execute();
        HiAILog.d(TAG, "POST complete, return value");
        return temp;
    }
}
