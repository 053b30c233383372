/*
 * Holds one reply read from the socket as four strings that Gson fills by the keys in the
 * annotations; a key absent from the reply leaves its field null, and the status code stays text,
 * so it is compared as a string.
 */
package com.pritenix.android.collector.basecollector.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Used for receiving response message from Socket
 */
public class MessageFromSocketModel {
    @SerializedName("error_status")
    @Expose
    private String errorStatus;

    /**
     * Gson matches keys case-sensitively, so only a key spelled response_Msg fills this field.
     */
    @SerializedName("response_Msg")
    @Expose
    private String responseMsg;

    @SerializedName("retry_msg")
    @Expose
    private String retryMsg;

    @SerializedName("status_code")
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
