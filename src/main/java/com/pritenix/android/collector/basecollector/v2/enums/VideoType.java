package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * The JSON names and getValue() strings are capitalized: "Ad" and "Content".
 */
public enum VideoType {

    @JsonFieldName("Ad")
    AD("Ad"),
    @JsonFieldName("Content")
    CONTENT("Content");

    String value;

    VideoType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
