/*
 * Sends cloud delete and multipart upload requests through HttpUtil and reduces each server reply
 * to a boolean. Both public methods serialize a bean to JSON with Gson, post it, and hand the
 * response to isUploadSuccess, which reads the JSON field "code" and accepts only the string
 * "200". The response is closed in a finally block whichever way the call ends. Bad input, missing
 * Gson classes, IO errors and unparsable replies are all logged and turned into false, never
 * thrown.
 */
package com.huawei.hiai.pdk.dataupload;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.bean.DataDeleteBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadBean;
import com.huawei.hiai.pdk.unifiedaccess.HttpUtil;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现上传的具体执行过程
 *
 */
public class DataUploadRequest {
    private static final String TAG = "DataUploadRequest";

    private static final String KEY_RESULT_CODE = "code";

    private static final String VALUE_RESULT_CODE_SUCCESS = "200";

    /**
     * Prepended to the caller's token in the "token" header, so token "abc" is sent as "Bearer
     * abc".
     */
    private static final String TOKEN_PREFIX = "Bearer ";

    private static final String META_NAME = "meta";

    private static final String IMAGE_NAME = "images";

    /**
     * Appended to the Content-Disposition of the zip part, so the server receives that part as a
     * file named images.zip.
     */
    private static final String MULTIPART_FILE_NAME = "; filename=\"images.zip\"";

    private DataUploadRequest() {
    }

    /**
     * 删除云端的数据
     *
     * @param context 上下文信息
     * @param deleteUrl 实现删除功能的接口地址
     * @param dataDeleteBean 删除的请求主体信息
     * @return boolean 返回删除是否成功，成功为true
     */
    public static boolean deleteCloudData(Context context, String deleteUrl, DataDeleteBean dataDeleteBean) {
        HiAILog.i(TAG, "deleteCloudData");
        if (context == null || TextUtils.isEmpty(deleteUrl) || dataDeleteBean == null) {
            HiAILog.e(TAG, "input params is invalid");
            return false;
        }
        String metaJson;
        try {
            // Catching NoClassDefFoundError makes the call return false, instead of crashing, when
            // the Gson classes are not on the runtime classpath.
            metaJson = GsonUtil.getGson().toJson(dataDeleteBean);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HiAILog.e(TAG, "NoClassDefFoundError, you need implementation gson");
            return false;
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                metaJson);
        Response response = null;
        try {
            // The delete request goes out with an empty header map, unlike uploadData, which adds
            // the token header.
            response = HttpUtil.getInstance(context).post(deleteUrl, requestBody, new HashMap<>());
            // Returning from inside try still runs the finally block, so the response is closed
            // only after isUploadSuccess has read its body.
            return isUploadSuccess(response);
        } catch (IOException e) {
            HiAILog.e(TAG, "deleteCloudData occur IOException");
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Succeeds only when the body parses as JSON with "code" equal to "200". A missing key, a
     * non-JSON body or an IO error leaves resultCodeValue null, and the result is false.
     */
    private static boolean isUploadSuccess(Response response) {
        if (response == null || response.body() == null) {
            HiAILog.e(TAG, "response is invalid");
            return false;
        }

        String resultCodeValue = null;
        try {
            // The body can be read only once, so it is kept in bodyStr for both logging and
            // parsing.
            String bodyStr = response.body().string();
            HiAILog.i(TAG, "response body is:" + bodyStr);
            JSONObject jsonObject = new JSONObject(bodyStr);
            resultCodeValue = jsonObject.getString(KEY_RESULT_CODE);
        } catch (IOException ioException) {
            HiAILog.e(TAG, "isUploadSuccess occur IOException");
        } catch (JSONException jsonException) {
            HiAILog.e(TAG, "isUploadSuccess occur JSONException");
        }
        // The constant goes first so that a null resultCodeValue yields false instead of a
        // NullPointerException.
        return VALUE_RESULT_CODE_SUCCESS.equals(resultCodeValue);
    }

    /**
     * 具体的上传过程
     *
     * @param context 上下文信息
     * @param uploadUrl 实现上传功能的接口地址
     * @param token 上传鉴权票据
     * @param dataUploadBean 上传的请求主体信息，包含上传的数据压缩包
     * @return boolean 返回上传是否成功，成功为true
     */
    public static boolean uploadData(Context context, String uploadUrl, String token, DataUploadBean dataUploadBean) {
        HiAILog.i(TAG, "uploadData");
        if (context == null || TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(token)) {
            HiAILog.e(TAG, "input params is invalid");
            return false;
        }

        // An empty zip payload is rejected before any request body is built.
        if (dataUploadBean == null || dataUploadBean.getDataValue().length == 0) {
            HiAILog.e(TAG, "dataUploadBean or dataValue is invalid");
            return false;
        }

        // A multipart/mixed body with a fixed boundary string, holding two parts: the meta JSON
        // first, then the zip.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(
                "hivoice-boundary").setType(MultipartBody.MIXED);
        String metaJson;
        try {
            // Uses getExposeGson rather than the getGson used for deletion, so that instance
            // decides which bean fields reach the meta part.
            metaJson = GsonUtil.getExposeGson().toJson(dataUploadBean);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HiAILog.e(TAG, "NoClassDefFoundError, you need implementation gson");
            return false;
        }

        RequestBody metaRequestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                metaJson);
        // The "meta" part carries the serialized bean as JSON.
        multipartBuilder.addPart(Headers.of("Content-Disposition",
                "form-data; name=\"" + META_NAME + "\""),
                metaRequestBody);

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/x-zip-compressed"),
                dataUploadBean.getDataValue());
        // The "images" part carries the raw zip bytes from getDataValue.
        multipartBuilder.addPart(
                Headers.of("Content-Disposition",
                        "form-data; name=\"" + IMAGE_NAME + "\"" + MULTIPART_FILE_NAME), fileBody);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", TOKEN_PREFIX + token);
        Response response = null;
        try {
            // An IOException falls through to the return false after the finally block.
            response = HttpUtil.getInstance(context).post(uploadUrl, multipartBuilder.build(), headerMap);
            return isUploadSuccess(response);
        } catch (IOException e) {
            HiAILog.e(TAG, "uploadData occur IOException");
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return false;
    }
}
