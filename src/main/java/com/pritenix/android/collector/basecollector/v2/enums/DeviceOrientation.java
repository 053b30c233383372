package com.pritenix.android.collector.basecollector.v2.enums;

import serialization.JsonFieldName;

/**
 * MetadataUtils.getOrientation reports PORTRAIT for any configuration that is not landscape.
 */
public enum DeviceOrientation {

    @JsonFieldName("landscape")
    LANDSCAPE("landscape"),
    @JsonFieldName("portrait")
    PORTRAIT("portrait"),

    ;
    String value;

    DeviceOrientation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
