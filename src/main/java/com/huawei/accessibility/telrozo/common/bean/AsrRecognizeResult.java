/*
 * Gson model of the recognition JSON that QaUtils.parseResult reads. The top-level "result" array
 * maps to a list of Result entries, and each entry carries a word, an optional translation, timing
 * values and a raw extension object.
 */
package com.huawei.accessibility.telrozo.common.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AsrRecognizeResult {
    /**
     * Only the result list is exposed through a getter. resultType is filled in by Gson but is not
     * read through this class.
     */
    @SerializedName("result")
    private List<Result> results;

    @SerializedName("result_type")
    private String resultType;

    public List<Result> getResult() {
        return results;
    }

    public static class Result {
        /**
         * Underscored JSON names are bound through SerializedName, while translation, word and
         * extension use their field names as JSON keys.
         */
        @SerializedName("end_time")
        private long endTime;

        @SerializedName("start_time")
        private long startTime;
        @SerializedName("ori_word")
        private String oriWord;
        private String translation;
        private String word;
        private JsonObject extension;

        public JsonObject getExtension() {
            return extension;
        }

        public String getTranslation() {
            return translation;
        }

        public String getWord() {
            return word;
        }

        public void setExtension(JsonObject extension) {
            this.extension = extension;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }
}
