package com.huawei.hiai.pdk.unifiedaccess;

import okhttp3.Response;

import java.io.InputStream;

/**
 *
 * Callback Interface
 *
 */
public interface IAccessCallback {

    /**
     * Callback method for the access cloud system and receive response from server
     *
     * @param response response is the outcome of the cloud access
     */
    void onResponse(Response response);

    /**
     * The two onResult overloads deliver the result either as a stream or as text.
     */
    void onResult(InputStream result);

    void onResult(String result);

    /**
     * result code of the cloud access
     *
     * @param code result code
     * @param message error msg
     */
    void onResultCode(int code, String message);
}
