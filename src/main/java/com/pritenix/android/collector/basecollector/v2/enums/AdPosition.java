package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * Ad placement values. For each constant, the JSON name and getValue() return the same lowercase
 * string.
 */
public enum AdPosition {

    @JsonFieldName("pre")
    PRE("pre"),
    @JsonFieldName("mid")
    MID("mid"),
    @JsonFieldName("post")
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
