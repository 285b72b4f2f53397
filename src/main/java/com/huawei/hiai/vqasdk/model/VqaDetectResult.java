/*
 * Mutable result holder with a status code, an answer string, a description and grounding given as
 * a list of float lists. Its fields are package-private and its setters do no checks; toString
 * prints all four values.
 */
package com.huawei.hiai.vqasdk.model;

import java.util.ArrayList;
import java.util.List;

public class VqaDetectResult {
    String statusCode;
    String answer;
    /**
     * Starts as an empty list, so getGrounding returns null only after setGrounding(null) has been
     * called.
     */
    List<List<Float>> grounding = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    String description;


    public String getStatusCode() {
        return statusCode;
    }

    public String getAnswer() {
        return answer;
    }

    public List<List<Float>> getGrounding() {
        return grounding;
    }


    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setGrounding(List<List<Float>> grounding) {
        this.grounding = grounding;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Quotes the three string fields, so a null prints as 'null' and an empty string prints as
        // ''.
        return "VqaDetectResult{" +
                "statusCode='" + statusCode + '\'' +
                ", answer='" + answer + '\'' +
                ", grounding=" + grounding +
                ", description='" + description + '\'' +
                '}';
    }
}
