/*
 * Plain bean with six private fields and a getter and setter for each, holding a status code, a
 * request id, an answer, grounding, a description and an ext string. Unlike VqaDetectResult, it
 * adds requestId and ext, and its grounding has no default value.
 */
package com.huawei.hiai.vqasdk.model;

import java.util.List;

public class VqaResponse {
    private String statusCode;
    private String requestId;
    private String answer;
    /**
     * Has no initial value, so getGrounding returns null until a list is set, and callers must
     * handle that case.
     */
    private List<List<Float>> grounding;
    private String description;
    /**
     * Kept as a plain string; nothing here parses it or checks it.
     */
    private String ext;

    public String getStatusCode() {
        return this.statusCode;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getAnswer() {
        return this.answer;
    }

    public List<List<Float>> getGrounding() {
        return this.grounding;
    }

    public String getDescription() {
        return this.description;
    }

    public String getExt() {
        return this.ext;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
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

    public void setExt(String ext) {
        this.ext = ext;
    }
}
