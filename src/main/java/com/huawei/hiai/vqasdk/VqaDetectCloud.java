/*
 * Sends a question and an image to a visual question answering cloud endpoint and copies the reply
 * into a VqaDetectResult. vqaDetectCloudRequest checks its inputs and trims the question.
 * getPostMessage then builds the JSON metadata, adds the image as Base64 JPEG (downscaled first
 * when its pixel data exceeds 512,000 bytes) and posts it through sendPostRequest. It keeps the
 * reply only when the echoed request ID matches and the status code is the success code.
 * getObjects parses the kept reply with Gson into the result and returns a Constants code.
 */
package com.huawei.hiai.vqasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hiai.vqasdk.model.VqaDetectResult;
import com.huawei.hiai.vqasdk.model.VqaResponse;
import com.huawei.hiai.vqasdk.utils.DeviceIdUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vqa detect cloud.
 */
public class VqaDetectCloud extends CloudAccessBase {
    private static final String SERVER_PREFIX_URL = "https://";
    private static final String SERVER_HOST_URL = "vqa-cloud.example";
    private static final String SERVER_POSTFIX_URL = "/hiai/api/cv/v1/";
    private static final String SERVER_URL_TAIL = "visual";

    private static final String TAG = VqaDetectCloud.class.getSimpleName();

    /**
     * 500 * 1024 = 512,000 bytes. This is compared with the bitmap's in-memory pixel size, not
     * with the encoded JPEG size.
     */
    private static final int MAX_SIZE = 500 * 1024;
    private static final int QUALITY = 100;

    /**
     * Scale factor from the latest resizeBitmap call. It is overwritten on each resize and is only
     * logged.
     */
    private float compressSize = 1.0f;

    /**
     * Vqa Detect cloud constructor.
     *
     * @param context Context.
     */
    public VqaDetectCloud(Context context) {
        mContext = context;
    }

    /**
     * The question and the image share one nested content object under the CONTENT key of the
     * request body.
     */
    private void addImageContentToBody(JsonObject bodyJson, String question, Bitmap bitmap) {
        boolean imageCompress = false;
        Bitmap compressedBitmap = null;
        String imageContent;
        Log.i(TAG, "vqaDetector image prepare");
        JsonObject contentJson = new JsonObject();
        contentJson.addProperty(RequestConstants.QUESTION, question);
        if (bitmap == null || bitmap.isRecycled()) {
            contentJson.addProperty(RequestConstants.IMAGE, "");
        } else {
            // getByteCount is width × height × bytes per pixel. For example, 1000×1000 ARGB_8888
            // gives 4,000,000 bytes, which is over the limit.
            int bitmapByteCount = bitmap.getByteCount();
            // If the image is larger than 500 * 1024 bytes, compress the picture.
            if (bitmapByteCount > MAX_SIZE) {
                Log.i(TAG, "vqaDetector image need to be compressed");
                imageCompress = true;
                Optional<Bitmap> resizeBitmap = resizeBitmap(bitmap, MAX_SIZE);
                compressedBitmap = resizeBitmap.orElse(null);
            }
            // Encode the image to get picture data
            if (imageCompress) {
                // The scaled copy is recycled as soon as it is encoded. The caller's original
                // bitmap is never recycled here, so it stays owned by the caller.
                imageContent = encodeImage(compressedBitmap);
                recyclerBitmap(compressedBitmap);
            } else {
                imageContent = encodeImage(bitmap);
            }
            Log.i(TAG, "vqaDetector image compress successfully");
            contentJson.addProperty(RequestConstants.IMAGE, imageContent);
            bodyJson.add(RequestConstants.CONTENT, contentJson);
        }
    }

    private boolean checkValidResult(String params, String requestId) {
        if (params == null || params.isEmpty()) {
            Log.e(TAG, "error:"+ "result null,response is null");
            return false;
        }
        try {
            // getString throws JSONException when any of the three keys is missing. That is caught
            // below and reported as an invalid result.
            JSONObject response = new JSONObject(params);
            String resRequestId = response.getString(RequestConstants.REQUEST_ID);
            String statusCode = response.getString(RequestConstants.STATUS_CODE);
            String description = response.getString(RequestConstants.DESCRIPTION);
            Log.d(TAG, "vqaDetector checkValidResult function: " + "resRequestId=" + resRequestId +
                    ", requestId=" + requestId + ", statusCode=" + statusCode + ", description=" + description);
            // requestId comes from getRequestId, which is never empty, so equals is called on a
            // non-null value.
            if (!requestId.equals(resRequestId)) {
                Log.e(TAG, "vqaDetector response: error , request id error , description: " + description);
                return false;
            }
            if (!RequestConstants.SUCCESS.equals(statusCode)) {
                Log.e(TAG, "vqaDetector response: error , statusCode = " + statusCode + " , description: " + description);
                return false;
            }
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "vqaDetector checkValidResult JSONException.");
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Returns null for a null bitmap, and the empty string when closing the stream throws.
     */
    private String encodeImage(Bitmap bitmap) {
        String result;
        if (bitmap == null) {
            return null;
        }
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            // NO_WRAP keeps the Base64 text on one line with no line breaks, ready to be a JSON
            // string value.
            result = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "encodeImage error:" + e.getMessage());
            return "";
        }
        return result;
    }

    /**
     * content has already passed checkValidResult, so it is well-formed JSON with a matching
     * request ID and a success status.
     */
    private int getObjects(String content, VqaDetectResult vqaDetectResult) {
        Log.d(TAG, "getObjects start");
        if (TextUtils.isEmpty(content)) {
            Log.e(TAG, "invalid resultCloud");
            return Constants.AIRESULT_GET_CLOUD_RESULT_FAIL;
        }
        if (vqaDetectResult == null) {
            Log.e(TAG, "invalid input for vqaDetectResult");
            return Constants.AIRESULT_INPUT_ILLEGAL;
        }
        Gson gson = new Gson();
        VqaResponse vqaResponse = gson.fromJson(content, VqaResponse.class);
        String answer = vqaResponse.getAnswer();
        // An empty answer leaves the result's previous answer in place. The grounding, status code
        // and description are still copied, and success is returned.
        if (TextUtils.isEmpty(answer)) {
            Log.e(TAG, "answer is null");
        } else {
            vqaDetectResult.setAnswer(answer);
        }
        vqaDetectResult.setGrounding(vqaResponse.getGrounding());
        vqaDetectResult.setStatusCode(vqaResponse.getStatusCode());
        vqaDetectResult.setDescription(vqaResponse.getDescription());
        return Constants.AIRESULT_SUCCESS;
    }

    private String getPostMessage(Bitmap bitmap, String question) {
        JsonObject body = new JsonObject();
        // Cached on this instance, so every request from the same VqaDetectCloud sends the same
        // request ID, and the reply check compares against that value.
        String requestId = getRequestId();
        String timeZone = getTimeZone();
        String language = getLanguage();
        String time = getTime();
        String uuid = DeviceIdUtils.getUuid();
        body.addProperty(RequestConstants.CONTENT_SOURCE, "0");
        body.addProperty(RequestConstants.REQUEST_ID, requestId);
        body.addProperty(RequestConstants.TIMEZONE, timeZone);
        body.addProperty(RequestConstants.LANGUAGE, language);
        body.addProperty(RequestConstants.TIME, time);
        body.addProperty(RequestConstants.BUSINESS_TYPE, "3");
        body.addProperty(RequestConstants.INTENTION_TYPE, "0");
        body.addProperty(RequestConstants.DEVICE_ID, uuid);
        // The body is logged before the image is added, so the Base64 data stays out of the log.
        Log.d(TAG, "request json:" + body.toString());
        addImageContentToBody(body, question, bitmap);
        String response = sendPostRequest(body.toString());
        // Any failure (network, empty body, wrong ID or wrong status) becomes an empty string,
        // which vqaDetectCloudRequest reports as AIRESULT_FAILED.
        if (checkValidResult(response, requestId)) {
            Log.d(TAG, "vqaDetector checkValidResult true.");
            return response;
        }
        Log.e(TAG, "vqaDetector checkValidResult failed.");
        return "";
    }

    // Drops the last character unless it is a CJK ideograph.
    private String removeLastCharacter(String question) {
        // The caller has already rejected empty questions. On an empty string, substring(length -
        // 1) would throw.
        String substring = question.substring(question.length() - 1);
        // The range is U+4E00 to U+9FA5. For example, "what?" becomes "what", while a question
        // ending in an ideograph comes back unchanged, because the removed character is appended
        // again.
        if (substring.matches("[\u4e00-\u9fa5]+")) {
            question = question.substring(0, question.length() - 1);
            question += substring;
        } else {
            question = question.substring(0, question.length() - 1);
        }
        return question;
    }

    private Optional<Bitmap> resizeBitmap(Bitmap bitmap, int targetSize) {
        if (bitmap == null) {
            Log.e(TAG, "bitmap is null");
            return Optional.empty();
        }
        int bitmapByteCount = bitmap.getByteCount();
        if (bitmapByteCount <= 0) {
            Log.e(TAG, "bitmap is empty");
            return Optional.empty();
        }
        // The side scale is the square root of the byte ratio, because byte count grows with area.
        // For example, 800×640 ARGB_8888 is 2,048,000 bytes: 512,000 / 2,048,000 = 0.25, and its
        // square root is 0.5, giving 400×320, which is exactly 512,000 bytes.
        compressSize = (float) Math.sqrt((float) targetSize / (float) bitmapByteCount);
        Log.i(TAG, "compressSize = " + compressSize);
        Matrix matrix = new Matrix();
        matrix.postScale(compressSize, compressSize);
        // The last argument, true, turns on filtering, which gives a smoother downscale.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return Optional.ofNullable(resizeBitmap);
    }

    private String sendPostRequest(String params) {
        String strResult;
        long startTime;
        Log.i(TAG, "------" + "vqaDetector start server request" + "-----");
        startTime = System.currentTimeMillis();
        // The setting "vqa_server_url" (scheme, host and port) points the client at another server.
        String server = Settings.Secure.getString(mContext.getContentResolver(), "vqa_server_url");
        strResult = syncPostRequest((TextUtils.isEmpty(server) ? SERVER_PREFIX_URL + SERVER_HOST_URL : server)
                + SERVER_POSTFIX_URL + SERVER_URL_TAIL, params);
        Log.i(TAG, "------" + "vqaDetector end server request in "
                + (System.currentTimeMillis() - startTime) + "ms ------");
        return strResult;
    }

    /**
     * Post question and picture, responding with answer and grounding.
     *
     * @param question       input question
     * @param bitmap         input bitmap
     * @param vqaDetectResult output result
     * @return operation result.
     */
    public int vqaDetectCloudRequest(String question, Bitmap bitmap, VqaDetectResult vqaDetectResult) {
        // bitmap is checked here, but a recycled bitmap still passes this check.
        if (TextUtils.isEmpty(question) || bitmap == null || vqaDetectResult == null) {
            Log.e(TAG, "input param is null");
            return Constants.AIRESULT_INPUT_ILLEGAL;
        }
        Log.d(TAG, "question ori is " + question);
        String questionNew = removeLastCharacter(question);
        Log.d(TAG, "question is " + questionNew);
        String response = getPostMessage(bitmap, questionNew);
        // An empty response means the network call failed or validation rejected it, not that the
        // cloud gave an empty answer.
        if (TextUtils.isEmpty(response)) {
            Log.e(TAG, "invalid response");
            return Constants.AIRESULT_FAILED;
        }
        // Returns AIRESULT_SUCCESS unless content or the result object is empty or null.
        return getObjects(response, vqaDetectResult);
    }
}
