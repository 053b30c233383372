package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * Serialized in lowercase. getValue() returns the same string as the JSON name.
 */
public enum DeviceType {

    @JsonFieldName("tablet")
    TABLET("tablet"),
    @JsonFieldName("mobile")
    MOBILE("mobile")

    ;
    String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
