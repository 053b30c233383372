package com.pritenix.android.collector.basecollector.model;

import json.Expose;
import json.JsonFieldName;

/**
 * Used for receiving response message from Socket
 */
public class MessageFromSocketModel {
    /**
     * All four fields are Strings, status_code included, so numeric checks on them need parsing
     * first.
     */
    @JsonFieldName("error_status")
    @Expose
    private String errorStatus;

    /**
     * The key is "response_Msg" with a capital M. The mapping is case-sensitive, so a payload
     * using other casing leaves this field null.
     */
    @JsonFieldName("response_Msg")
    @Expose
    private String responseMsg;

    @JsonFieldName("retry_msg")
    @Expose
    private String retryMsg;

    @JsonFieldName("status_code")
    @Expose
    private String statusCode;

    public String getErrorStatus() {
        return errorStatus;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getRetryMsg() {
        return retryMsg;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setErrorStatus(String errorStatus) {
        this.errorStatus = errorStatus;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setRetryMsg(String retryMsg) {
        this.retryMsg = retryMsg;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
