package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * Values are case-sensitive, "WiFi" and "Mobile", and are emitted exactly as written.
 */
public enum ConnectionType {

    @JsonFieldName("WiFi")
    WIFI("WiFi"),
    @JsonFieldName("Mobile")
    MOBILE("Mobile"),
    ;

    String value;

    ConnectionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
