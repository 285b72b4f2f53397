package com.huawei.hiai.vqasdk;

/**
 * Constants.
 *
 */
class Constants {

    /**
     * No error.
     */
    public static final int AIRESULT_SUCCESS = 0;

    /**
     * It indicates that AI data processing failed.
     */
    public static final int AIRESULT_FAILED = 100 + 1;

    /**
     * It indicates that the input is invalid.
     */
    public static final int AIRESULT_INPUT_ILLEGAL = 100 * 2;

    /**
     * It indicates cloud result failure.
     */
    public static final int AIRESULT_GET_CLOUD_RESULT_FAIL = 3002;

    /**
     * Empty string.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Invalid string.
     */
    public static final String INVALID_STRING = "";

    /**
     * Not instantiable. These are the codes returned by vqaDetectCloudRequest: 0 success, 101
     * failed, 200 illegal input, 3002 no cloud result.
     */
    private Constants() {
    }
}
