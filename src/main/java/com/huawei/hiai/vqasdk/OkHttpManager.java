package com.huawei.hiai.vqasdk;

import android.content.Context;
import android.util.Log;

import h4.a0_2;
import h4.b0_2;
import h4.c0_2;
import h4.d0_2;
import h4.k_2;
import h4.w_2;
import h4.y_2;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import r2.b_2;
import r2.d_2;
import r2.e_2;

/**
 * OkHttpManager.
 *
 */
public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    /**
     * Content type sent with every post body.
     */
    private static final w_2 JSON = w_2.f("application/json; charset=utf-8");
    private static final int ALIVE_TIME = 5;
    private static final int MAX_CONNECTIONPOOL_NUM = 5;
    private static volatile OkHttpManager sOkHttpManager = null;
    private static y_2 sOkHttpClient = null;
    /**
     * All three timeouts are in milliseconds: 500 to connect, 2000 to read and 2000 to write.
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
        // Double-checked locking. The volatile field makes other threads see a fully constructed
        // instance. Only the first caller's context is kept, and contexts passed later are
        // ignored.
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
     * Runs once, from the private constructor, so every post shares one static client. Each
     * checked exception from the setup calls is caught and logged here instead of being thrown to
     * getInstance.
     */
    private void initOkHttpClient() {
        try {
            b_2 sslProvider = b_2.b(mContext);
            e_2 hostnameVerifier = d_2.a(mContext);
            Log.i(TAG, "HttpUtil!");
            y_2.a_2 clientBuild = new y_2.a_2();
            sOkHttpClient = clientBuild.W(sslProvider, hostnameVerifier)
                    .I(b_2.i).b(sConnectionTimeOut, TimeUnit.MILLISECONDS)
                    .J(sReadTimeOut, TimeUnit.MILLISECONDS)
                    .X(sWriteTimeOut, TimeUnit.MILLISECONDS)
                    .K(true)
                    .c(new k_2(MAX_CONNECTIONPOOL_NUM, ALIVE_TIME, TimeUnit.SECONDS)).a();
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
        // Blocking call, so it must not run on the main thread. On a missing body or an
        // IOException it returns an empty string, which callers treat as failure.
        Log.i(TAG, "post");
        a0_2 request;
        d0_2 responseBody;
        String result;
        b0_2 body = b0_2.c(JSON, params);
        request = new a0_2.a_2().o(url).h(body).b();
        // try-with-resources closes the response on every exit path, including the early return.
        try (c0_2 response = sOkHttpClient.v(request).i()) {
            responseBody = response.a();
            if (responseBody == null) {
                Log.e(TAG, "responseBody is null");
                return "";
            }
            result = responseBody.o();
            return result;
        } catch (IOException e) {
            Log.e(TAG, "post responseBody error");
            return "";
        }
    }
}
