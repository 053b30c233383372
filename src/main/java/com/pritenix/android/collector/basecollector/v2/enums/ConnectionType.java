/*
 * Network kind, "WiFi" or "Mobile"; MetadataUtils.getConnectionType returns these strings and
 * falls back to Mobile.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum ConnectionType {

    @SerializedName("WiFi")
    WIFI("WiFi"),
    @SerializedName("Mobile")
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
