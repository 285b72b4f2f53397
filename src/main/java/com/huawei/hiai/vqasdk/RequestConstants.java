package com.huawei.hiai.vqasdk;

/**
 * Request Constants.
 *
 */
public class RequestConstants {

    /**
     * Image.
     */
    public static final String IMAGE = "image";

    /**
     * intention type.
     */
    public static final String INTENTION_TYPE = "intentionType";

    /**
     * Response description.
     */
    public static final String DESCRIPTION = "description";

    /**
     * Business type.
     */
    public static final String BUSINESS_TYPE = "businessType";

    /**
     * Response request ID.
     */
    public static final String REQUEST_ID = "requestId";

    /**
     * Response result status code.
     */
    public static final String STATUS_CODE = "statusCode";

    /**
     * Cloud Response result success.
     */
    public static final String SUCCESS = "0000000000";

    /**
     * Time.
     */
    public static final String TIME = "time";

    /**
     * Time zone.
     */
    public static final String TIMEZONE = "timeZone";

    /**
     * Language.
     */
    public static final String LANGUAGE = "language";

    /**
     * Content source.
     */
    public static final String CONTENT_SOURCE = "contentSource";

    /**
     * Question.
     */
    public static final String QUESTION = "question";

    /**
     * Device id.
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * Content.
     */
    public static final String CONTENT = "content";

    /**
     * Not instantiable. These strings are the JSON keys of the request body and the cloud
     * response. SUCCESS is compared as an exact ten-character string with the response statusCode,
     * so any other status, including "0", fails.
     */
    private RequestConstants() {
    }

}
