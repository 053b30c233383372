/*
 * Ad placement relative to the content: pre, mid or post. Gson writes each constant under the same
 * lowercase string that getValue returns.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum AdPosition {

    @SerializedName("pre")
    PRE("pre"),
    @SerializedName("mid")
    MID("mid"),
    @SerializedName("post")
    POST("post"),


    ;

    String value;

    AdPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
