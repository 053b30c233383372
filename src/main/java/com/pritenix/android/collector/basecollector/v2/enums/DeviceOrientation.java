/*
 * Screen orientation as "landscape" or "portrait"; the Gson names match getValue, which
 * MetadataUtils.getOrientation returns.
 */
package com.pritenix.android.collector.basecollector.v2.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviceOrientation {

    @SerializedName("landscape")
    LANDSCAPE("landscape"),
    @SerializedName("portrait")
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
