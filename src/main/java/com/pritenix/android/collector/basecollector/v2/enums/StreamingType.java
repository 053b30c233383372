/*
 * Stream kind, Live or VOD, serialized by Gson under the same mixed-case strings that getValue
 * returns.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum  StreamingType {

    @SerializedName("Live")
    LIVE("Live"),
    @SerializedName("VOD")
    VOD("VOD"),


    ;
    String value;

    StreamingType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
