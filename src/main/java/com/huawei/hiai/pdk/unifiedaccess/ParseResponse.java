package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.LineIterator;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.internal.http2.StreamResetException;

/**
 * Used for parse response.
 */
public class ParseResponse {
    private static final String TAG = "ParseResponse";

    /**
     * The size of buffer.
     */
    private static final int BUFFER_SIZE = 160 * 1024;

    /**
     * The variate used for convert seconds to milliseconds.
     */
    private static final int SECONDS_TO_MILLISECONDS = 1000;

    /**
     * Used for obtain a single instance.
     *
     * @return The instance of ParseResponse.
     */
    public static ParseResponse getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Parse authentication token information from response.
     *
     * @param httpResponse Input response message.
     * @param cmdKey       The unique job ID.
     * @return Optional, A token object.
     */
    Optional<AuthTokenInfo> parseAuthTokenFromResponse(Response httpResponse, String cmdKey) {
        HiAILog.i(TAG, "parseAuthTokenFromResponse");
        String responseBody = parseResponse(httpResponse, cmdKey, null);
        try {
            JSONObject responseJson = new JSONObject(responseBody);
            // A missing errorCode, expireTime or accessToken makes the get methods throw
            // JSONException, which yields an empty Optional, as does an empty body.
            if (responseJson.getInt("errorCode") == 0) {
                HiAILog.i(TAG, "get token success");
                AuthTokenInfo tokenInfo = new AuthTokenInfo();
                // Multiply as long so a large expireTime in seconds cannot overflow int; e.g. 3600
                // gives now + 3,600,000 ms.
                long expiredTime =
                    System.currentTimeMillis() + responseJson.getInt("expireTime") * (long) SECONDS_TO_MILLISECONDS;
                tokenInfo.setExpiredTime(expiredTime);
                String tokenBytes = responseJson.getString("accessToken");
                tokenInfo.setToken(tokenBytes);
                return Optional.of(tokenInfo);
            }
            return Optional.empty();
        } catch (JSONException e) {
            HiAILog.e(TAG, "JSONException");
            return Optional.empty();
        }
    }

    /**
     * Parse data from response, including JSON and audio data.
     *
     * @param response       Input response message.
     * @param cmdKey         The unique job ID.
     * @param iAccessCallback Asynchronous callback.
     * @return The JSON string.
     */
    public String parseResponse(Response response, String cmdKey, IAccessCallback iAccessCallback) {
        HiAILog.d(TAG, "futureAccessThread parseResponse");

        String jsonResult = "";
        if (response == null) {
            return jsonResult;
        }
        String boundary = getBoundary(response);
        if (boundary == null || boundary.isEmpty()) {
            HiAILog.d(TAG, "return empty string");
            return "";
        }
        MultipartStream multipartStream = new MultipartStream(
            response.body().byteStream(), boundary.getBytes(StandardCharsets.UTF_8), BUFFER_SIZE, null);
        try {
            // Parse data from response.
            boolean nextPart = multipartStream.skipPreamble();
            // Each part overwrites jsonResult, so only the last part counts; a trailing audio part
            // or a part without headers leaves an empty string.
            while (nextPart) {
                jsonResult = handlePart(multipartStream, cmdKey, iAccessCallback);
                nextPart = multipartStream.readBoundary();
            }
        } catch (StreamResetException | JSONException e) {
            HiAILog.e(TAG, "streamResetException or json exception");
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
        }
        return jsonResult;
    }

    /**
     * Get boundary data from response, the data before the actual data.
     *
     * @param response Input response to read boundary.
     * @return The boundary value, or an empty string if none is found.
     */
    private String getBoundary(Response response) {
        String value = response.header("content-type");
        return getHeaderParameter(value, "boundary");
    }

    /**
     * Obtain parameters from the header.
     *
     * @param attributeValue The value of header attribute.
     * @param paramName      The value of parameter.
     * @return The result of parameter parsing.
     */
    private String getHeaderParameter(String attributeValue, String paramName) {
        if (attributeValue == null || paramName == null) {
            return "";
        }
        String result = "";
        String[] parts = attributeValue.split(";");
        for (String part : parts) {
            part = part.trim();
            // Prefix match, so the first part starting with paramName wins; with no match the
            // result is an empty string.
            if (part.startsWith(paramName)) {
                // Skips the name plus the one separator character after it, e.g. boundary="abc"
                // gives "abc" with quotes before line 145.
                result = part.substring(paramName.length() + 1);
                // Strips one leading and one trailing double quote only.
                result = result.replaceAll("(^\")|(\"$)", "");
                result = result.trim();
                break;
            }
        }
        return result;
    }

    /**
     * Parse a variety of data from the response to the HIAI engine.
     *
     * @param multipartStream Input multipartStream.
     * @param cmdKey          The unique job ID.
     * @param iAccessCallback Asynchronous callback.
     * @return If a JSON string is returned, return an empty string if it fails.
     * @throws IOException For read or write exception.
     * @throws JSONException For read json exception.
     */
    private String handlePart(MultipartStream multipartStream, String cmdKey, IAccessCallback iAccessCallback)
            throws IOException, JSONException {
        HiAILog.d(TAG, "handlePart");
        // MultipartStream requires a part's headers to be read before its body.
        Map<String, String> headers = getPartHeaders(multipartStream, cmdKey);
        HiAILog.d(TAG, "headers: " + headers.toString());
        if (headers.isEmpty()) {
            HiAILog.w(TAG, "headers is null or empty");
            return "";
        }
        System.currentTimeMillis();
        byte[] bye = {};
        // A body read error is logged and passed on to the caller, which ends parsing of the
        // response.
        try {
            bye = getPartBytes(multipartStream);
        } catch (IOException e) {
            HiAILog.d(TAG, "handlePart io error");
            throw e;
        }
        if (isPartJson(headers)) {
            String jsonStr = null;
            try {
                jsonStr = new String(bye, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                HiAILog.d(TAG, "handlePart error");
            }
            return handleJsonData(jsonStr, cmdKey, iAccessCallback);
        } else if (isPartAudio(headers)) {
            handleAudioData(bye, cmdKey, iAccessCallback);
        } else {
            HiAILog.e(TAG, "unknown part.");
        }
        return "";
    }

    /**
     * Parse a variety of error data from the response to the HIAI.
     *
     * @param jsonData   Input response message.
     * @param cmdKey     The unique job ID.
     * @param iAccessCallback Asynchronous callback.
     * @return If a JSON string is returned, return an empty string if it fails.
     * @throws JSONException For read json exception.
     */
    private String handleJsonData(String jsonData, String cmdKey, IAccessCallback iAccessCallback)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);
        // The errorCode test is a substring search on the raw text, so the word anywhere routes to
        // the errorCode/errorMsg branch.
        if (cmdKey.contains("ids") && !jsonData.contains("errorCode")) {
            int retCode = jsonObject.getInt("retCode");
            // With a callback the result goes only through it and the caller gets an empty string.
            if (iAccessCallback != null) {
                iAccessCallback.onResultCode(jsonObject.getInt("retCode"), jsonObject.getString("description"));
                iAccessCallback.onResult(jsonData);
                return "";
            } else if (iAccessCallback != null || retCode != 0) {
                HiAILog.e(TAG, "json result error");
            }
            // Re-serialized by JSONObject, so spacing and key order may differ from the received
            // text.
            return jsonObject.toString();
        } else {
            int errorCode = jsonObject.getInt("errorCode");
            HiAILog.d(TAG, "error code : " + errorCode);
            if (iAccessCallback != null) {
                iAccessCallback.onResultCode(jsonObject.getInt("errorCode"), jsonObject.getString("errorMsg"));
                iAccessCallback.onResult(jsonData);
                return "";
            } else if (iAccessCallback != null || errorCode != 0) {
                return "";
            }
            return jsonObject.toString();
        }
    }

    /**
     * Parse a variety of audio data from the response to the HIAI.
     *
     * @param audioData  Input response message.
     * @param cmdKey     The unique job ID.
     * @param iAccessCallback Asynchronous callback.
     * @return Always an empty string.
     */
    private String handleAudioData(byte[] audioData, String cmdKey, IAccessCallback iAccessCallback) {
        if (iAccessCallback != null) {
            // The whole part is wrapped as one stream; without a callback the audio is dropped.
            iAccessCallback.onResult(new ByteArrayInputStream(audioData));
        } else {
            HiAILog.e(TAG, "call back is null");
        }
        return "";
    }

    /**
     * Check whether json data is returned.
     *
     * @param headers Input partHeaders.
     * @return Judge whether JSON data is returned.
     */
    private boolean isPartJson(Map<String, String> headers) {
        String contentType = getMultipartHeaderValue(headers, "content-type");
        HiAILog.d(TAG, "contentType=" + contentType);
        // Substring match, so parameters such as a charset after the type still match; a missing
        // header gives false.
        return contains(contentType, "application/json");
    }

    /**
     * Check is the audio data or not.
     *
     * @param headers Input partHeaders.
     * @return Judge whether audio data is returned.
     */
    private boolean isPartAudio(Map<String, String> headers) {
        String contentType = getMultipartHeaderValue(headers, "content-type");
        // Only the audio/mp3 type is recognized.
        return contains(contentType, "audio/mp3");
    }

    /**
     * Obtain the header information of the response message.
     *
     * @param multipartStream Input multipartStream.
     * @param cmdKey          The unique job ID.
     * @return The key-value pairs of the header.
     * @throws IOException For read exception.
     */
    private Map<String, String> getPartHeaders(MultipartStream multipartStream, String cmdKey) throws IOException {
        String headersString = multipartStream.readHeaders();
        LineIterator lineIterator = new LineIterator(new StringReader(headersString));
        Map<String, String> headers = new HashMap<>(1);
        String header = null;
        try {
            while (lineIterator.hasNext()) {
                header = lineIterator.next().trim();
                // Blank lines and lines without a colon are ignored.
                if (isBlank(header) || !header.contains(":")) {
                    continue;
                }
                // Split at the first colon so values containing colons stay whole.
                int colonIndex = header.indexOf(":");
                String key = header.substring(0, colonIndex).trim();
                String value = header.substring(colonIndex + 1).trim();
                // Keys are lowercased with a fixed locale so lookups ignore case on any device
                // locale; a repeated header keeps its last value.
                headers.put(key.toLowerCase(Locale.ENGLISH), value);
            }
        } finally {
            try {
                lineIterator.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "lineIterator close Exception");
            }
        }
        return headers;
    }

    /**
     * Obtain data from response.
     *
     * @param multipartStream Input multipartStream.
     * @return The byte array of data.
     * @throws IOException For read or write exception.
     */
    private byte[] getPartBytes(MultipartStream multipartStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        multipartStream.readBodyData(byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Get the element value in the matching headers map.
     *
     * @param headers    Input response message.
     * @param headerName The key of headers map .
     * @return The headers map value.
     */
    private String getMultipartHeaderValue(Map<String, String> headers, String headerName) {
        // Lowercased the same way as the stored keys in getPartHeaders.
        String name = headerName.toLowerCase(Locale.ENGLISH);
        return headers.get(name);
    }

    /**
     * If a null, empty or whitespace-only value is entered, true is returned.
     *
     * @param charSequence Input charSequence value.
     * @return Whether the value is blank.
     */
    private boolean isBlank(CharSequence charSequence) {
        if (charSequence == null) {
            return true;
        }
        int length = charSequence.length();
        if (charSequence.length() == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (Character.isWhitespace(charSequence.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Judge whether one charSequence contains another.
     *
     * @param charSequence A charSequence object.
     * @param searchCharSequence A charSequence object.
     * @return The flag of whether the charSequence is contain the searchCharSequence.
     */
    private boolean contains(CharSequence charSequence, CharSequence searchCharSequence) {
        return charSequence != null && searchCharSequence != null
                && indexOf(charSequence, searchCharSequence, 0) >= 0;
    }

    /**
     * Returns the index within this string of the first occurrence of the specified substring.
     *
     * @param charSequence       The charSequence value.
     * @param searchCharSequence The searched charSequence value.
     * @param start              The start index value.
     * @return The returned int value.
     */
    private int indexOf(CharSequence charSequence, CharSequence searchCharSequence, int start) {
        if (charSequence == null || searchCharSequence == null) {
            return -1;
        }
        return charSequence.toString().indexOf(searchCharSequence.toString(), start);
    }

    /**
     * Holder class: the instance is created on first getInstance call, and class initialization
     * makes this thread-safe.
     */
    private static final class InstanceHolder {
        private static final ParseResponse INSTANCE = new ParseResponse();
    }
}
