package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * Values keep their case, "Live" and "VOD", and are written exactly like that.
 */
public enum  StreamingType {

    @JsonFieldName("Live")
    LIVE("Live"),
    @JsonFieldName("VOD")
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
