package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * Each constant's JSON name matches its value string, so both serialize the same way.
 */
public enum AbsShift {

    @JsonFieldName("up")
    UP("up"),
    @JsonFieldName("down")
    DOWN("down"),


    ;

    String value;

    AbsShift(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
