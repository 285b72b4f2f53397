/*
 * Keeps one process-wide OkHttp client for JSON POSTs to the cloud service. getInstance creates
 * the single manager lazily with double-checked locking, and the constructor builds the client
 * with the certificate-based SSL socket factory, a fixed hostname verifier, short timeouts and a
 * small connection pool. post reads the client under the class lock and rebuilds it if an earlier
 * build left it null. It then runs the call synchronously on the calling thread and turns every
 * failure into an empty string.
 */
package com.huawei.hiai.vqasdk;

import android.content.Context;
import android.util.Log;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import ssl.CertificateManager;
import ssl.SslConfig;
import ssl.TrustManager;

/**
 * OkHttpManager.
 *
 */
public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Keep-alive time in seconds for idle pooled connections.
     */
    private static final int ALIVE_TIME = 5;
    private static final int MAX_CONNECTIONPOOL_NUM = 5;
    /**
     * volatile is what lets the unlocked first null check in getInstance see a fully constructed
     * manager.
     */
    private static volatile OkHttpManager sOkHttpManager = null;
    /**
     * Written only by initOkHttpClient. Both callers hold the class lock at that point:
     * getInstance's synchronized block for the constructor, and post's block for a rebuild.
     */
    private static OkHttpClient sOkHttpClient = null;
    /**
     * Timeouts in milliseconds: 500 ms to connect, and 2000 ms for each read or write.
     */
    private static long sConnectionTimeOut = 500;
    private static long sReadTimeOut = 2000;
    private static long sWriteTimeOut = 2000;
    private Context mContext;

    private OkHttpManager(final Context context) {
        mContext = context;
        initOkHttpClient();
    }

    /**
     * Singleton instance.
     *
     * @param context the context.
     * @return return the instance.
     */
    public static OkHttpManager getInstance(Context context) {
        // After the first call, the context argument is ignored and the manager built with the
        // first context is returned.
        if (sOkHttpManager == null) {
            synchronized (OkHttpManager.class) {
                if (sOkHttpManager == null) {
                    sOkHttpManager = new OkHttpManager(context);
                }
            }
        }
        return sOkHttpManager;
    }

    /**
     * Runs from the private constructor, and again from post while no client has been built, so
     * every post shares one static client. Each
     * checked exception from the setup calls is caught and logged here instead of being thrown to
     * getInstance.
     */
    private void initOkHttpClient() {
        try {
            SslConfig sslProvider = SslConfig.create(mContext);
            TrustManager hostnameVerifier = CertificateManager.create(mContext);
            Log.i(TAG, "HttpUtil!");
            OkHttpClient.Builder clientBuild = new OkHttpClient.Builder();
            // The pool keeps up to 5 idle connections for 5 seconds each. retryOnConnectionFailure
            // lets OkHttp retry a failed connection attempt once on its own.
            sOkHttpClient = clientBuild.sslSocketFactory(sslProvider, hostnameVerifier)
                    .hostnameVerifier(SslConfig.HOSTNAME_VERIFIER).connectTimeout(sConnectionTimeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(sReadTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(sWriteTimeOut, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .connectionPool(new ConnectionPool(MAX_CONNECTIONPOOL_NUM, ALIVE_TIME, TimeUnit.SECONDS)).build();
        } catch (IOException e) {
            Log.e(TAG, "IOException!");
        } catch (CertificateException e) {
            Log.e(TAG, "CertificateException!");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException!");
        } catch (KeyStoreException e) {
            Log.e(TAG, "KeyStoreException!");
        } catch (KeyManagementException e) {
            Log.e(TAG, "KeyManagementException!");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException!");
        }
    }

    /**
     * It is used to request a synchronization.
     *
     * @param url    cloud service address.
     * @param params json data.
     * @return response result.
     */
    public String post(String url, String params) {
        Log.i(TAG, "post");
        Request request;
        ResponseBody responseBody;
        String result;
        OkHttpClient client;
        // The client is copied to a local under the lock, so the request below runs outside the
        // lock and parallel posts don't wait on each other.
        synchronized (OkHttpManager.class) {
            if (sOkHttpClient == null) {
                initOkHttpClient();
            }
            client = sOkHttpClient;
        }
        // Reached when the rebuild also failed, for example on a certificate or key store
        // exception, so each post retries the build.
        if (client == null) {
            Log.e(TAG, "OkHttpClient is not initialized");
            return "";
        }
        RequestBody body = RequestBody.create(JSON, params);
        request = new Request.Builder().url(url).post(body).build();
        // try-with-resources closes the response and frees its pooled connection. The HTTP status
        // code is not checked here, so an error page body is returned like any other body; callers
        // judge the JSON content.
        try (Response response = client.newCall(request).execute()) {
            responseBody = response.body();
            if (responseBody == null) {
                Log.e(TAG, "responseBody is null");
                return "";
            }
            // string() reads the whole body into memory; an IOException while reading also ends in
            // the empty string.
            result = responseBody.string();
            return result;
        } catch (IOException e) {
            Log.e(TAG, "post responseBody error");
            return "";
        }
    }
}
