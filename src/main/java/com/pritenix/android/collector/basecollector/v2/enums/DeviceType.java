/*
 * Device class, tablet or mobile, where each constant's Gson serialized name is the same as its
 * getValue string.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviceType {

    @SerializedName("tablet")
    TABLET("tablet"),
    @SerializedName("mobile")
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
